package com.soltetor.app.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib.utils.LogUtils;

/**
 * Singleton that runs cache saves and reads on AsyncTasks. They run one at a time in call order
 * (AsyncTask's serial executor), so a later save of a key wins and every read gets its result.
 */
public class CacheClient {
    private static CacheClient instance;

    private CacheClient(){}

    /**
     * The three task lists are created only here on the first call, so every method depends on
     * getInstance() having run first.
     */
    public static CacheClient getInstance(){
        if (instance == null){
            instance = new CacheClient();
            mCacheTaskList = new ArrayList<>();
            mSaveCacheTaskList = new ArrayList<>();
            mReadCacheTaskList = new ArrayList<>();
        }
        return instance;
    }

    private static List<AsyncTask> mCacheTaskList;
    private static List<String> mSaveCacheTaskList;
    private static List<String> mReadCacheTaskList;

    public void saveCache(Context context, Serializable seri, String key) {
        if (seri != null && !TextUtils.isEmpty(key)) {
            // A save for a key that is still being written runs after it, so the newer object is
            // what stays.
            if(mSaveCacheTaskList.contains(key)) {
                LogUtils.d(CacheClient.class.getSimpleName(),"已包含相同的SaveTask");
            }
            SaveCacheTask saveCacheTask = new SaveCacheTask(context,seri,key);
            saveCacheTask.execute();
            mCacheTaskList.add(saveCacheTask);
            mSaveCacheTaskList.add(key);
        }
    }

    // 读取缓存
    public void readCache(Context context,String key, OnReadCacheListener listener){
        if(!TextUtils.isEmpty(key)){
            // A second read of the same key while one runs gets its own task, so its listener is
            // called too.
            if (mReadCacheTaskList.contains(key)){
                LogUtils.d(CacheClient.class.getSimpleName(),"已包含相同的ReadTask");
            }
            ReadCacheTask readCacheTask = new ReadCacheTask(context,key,listener);
            readCacheTask.execute();
            mCacheTaskList.add(readCacheTask);
            mReadCacheTaskList.add(key);
        }
    }

    /**
     * A cancelled task never reaches onPostExecute, so clearing the key lists here is the only
     * thing that frees those keys.
     */
    public void onDestroy(){
        for(AsyncTask task : mCacheTaskList){
            if (task != null) task.cancel(true);
        }
        mCacheTaskList.clear();
        mReadCacheTaskList.clear();
        mSaveCacheTaskList.clear();
    }

    private class SaveCacheTask extends AsyncTask<Void,Void,Void>{
        private WeakReference<Context> mContext;
        private Serializable seri;
        private String key;

        private SaveCacheTask(Context context, Serializable seri, String key){
            mContext = new WeakReference<>(context);
            this.key = key;
            this.seri = seri;
        }

        @Override
        public Void doInBackground(Void... params) {
            LogUtils.d(CacheClient.class.getSimpleName(),"SaveCacheKey : " + key);
            // If the context has been collected, saveObject gets null, nothing is written and it
            // returns false.
            CacheUtils.saveObject(mContext.get(),seri,key);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mSaveCacheTaskList.remove(key);
        }
    }

    private class ReadCacheTask extends AsyncTask<Void,Void,Serializable>{
        private WeakReference<Context> contextWeakReference;
        // Held strongly: callers pass listeners that nothing else holds. Dropped once called.
        private OnReadCacheListener listener;
        private String key;

        private ReadCacheTask(Context context, String key, OnReadCacheListener listener){
            contextWeakReference = new WeakReference<>(context);
            this.key = key;
            this.listener = listener;
        }

        @Override
        public Serializable doInBackground(Void... params) {
            LogUtils.d(CacheClient.class.getSimpleName(),"ReadCacheKey : " + key);
            // A collected context gives null, which the listener cannot tell apart from a missing
            // cache.
            return contextWeakReference.get() != null ? CacheUtils.readObject(contextWeakReference.get(), key) : null;
        }

        @Override
        public void onPostExecute(Serializable o) {
            super.onPostExecute(o);
            // The key is removed either way.
            if (listener != null)
                listener.onReadFinish(o);
            listener = null;
            mReadCacheTaskList.remove(key);
        }
    }

    // 读取缓存数据监听
    public interface OnReadCacheListener{
        /**
         * seri is null when there is no cache file, the read failed, or the context was gone.
         */
        void onReadFinish(Serializable seri);
    }
}
