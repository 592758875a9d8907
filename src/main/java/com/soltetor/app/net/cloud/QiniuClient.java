/*
 * Uploads an image or video file to cloud storage and reports its public URL, first fetching an
 * upload token from the app server when needed. upload reuses the cached token and bucket domain
 * only if they were fetched for the same data type. Otherwise, or after a 401 from the storage
 * service, doGetToken asks the server for a new token, stores it in the fields and calls upload
 * again. On success the bucket domain is joined with the returned key, failures go to onError, and
 * progress is forwarded on the UI thread only to an OnProgressListener when an Activity was given.
 */
package com.soltetor.app.net.cloud;

import android.app.Activity;
import android.text.TextUtils;

import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.utils.JsonUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;

import lib.utils.LogUtils;

import org.json.JSONObject;

public class QiniuClient {

    /**
     * Prefix of every URL passed to onSuccess; it is set together with uploadToken.
     */
    private String bucketDomain;
    private String uploadToken = null;
    // The data type (1 image, 2 video) that uploadToken and bucketDomain were fetched for.
    private String tokenDataType;
    /**
     * Context for the token request's progress dialog and tag, and the thread used to post
     * progress; when it is null (no-arg constructor), token fetches show no dialog and no progress
     * is reported.
     */
    private Activity activity;

    public QiniuClient(){
    }

    public QiniuClient(Activity activity){
        super();
        this.activity = activity;
    }

    public void uploadImage(final File data, final String dataName, OnResponseListener onResponseListener) {
        // The type string sent as data_type is "1" here and "2" in uploadVideo; it also decides
        // whether the cached token fits.
        upload(data, dataName, String.valueOf(1), onResponseListener);
    }

    public void uploadVideo(final File data, final String dataName, OnResponseListener onResponseListener) {
        upload(data, dataName, String.valueOf(2), onResponseListener);
    }

    private void upload(final File data, final String dataName, final String dataType, final OnResponseListener onResponseListener) {
        // A cached token for the other type counts as missing: after uploadImage, a call to
        // uploadVideo refetches, and tokenDataType then becomes "2".
        if (TextUtils.isEmpty(uploadToken) || !dataType.equals(tokenDataType)) {
            LogUtils.d(QiniuClient.class.getSimpleName(), "upToken为空，正在重新拉取upToken...");
            doGetToken(data, dataName, dataType, onResponseListener);
        } else {
            LogUtils.d(QiniuClient.class.getSimpleName(), "upToken不为空，正在上传资源...");
            UploadManager uploadManager = new UploadManager();
            // This upload's domain, kept should a token for the other type be fetched meanwhile.
            final String domain = bucketDomain;
            // The callbacks below capture data, dataName and dataType, so a retry can resend the
            // same file under the same name.
            uploadManager.put(data, dataName, uploadToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            if (info.isOK()) {
                                LogUtils.d(QiniuClient.class.getSimpleName(), "资源上传成功");
                                LogUtils.json(QiniuClient.class.getSimpleName(), res.toString());
                                if (onResponseListener != null) {
                                    // No separator is added: domain "d/" and key "a.jpg" give
                                    // "d/a.jpg".
                                    onResponseListener.onSuccess(domain + JsonUtils.getString(res, "key"));
                                }
                            } else if (info.statusCode == 401) {
                                LogUtils.d(QiniuClient.class.getSimpleName(), "upToken失效，正在重新拉取upToken...");
                                // A 401 means the stored token was rejected; the refetch
                                // overwrites it and, if that succeeds, upload runs again with the
                                // same file and listener, so the caller sees only the final
                                // outcome.
                                doGetToken(data, dataName, dataType, onResponseListener);
                            } else {
                                // Any other failure is passed on with the SDK's status code and
                                // error text.
                                LogUtils.d(QiniuClient.class.getSimpleName(),
                                        "资源上传失败：code=" + info.statusCode + "|msg=" + info.error);
                                if (onResponseListener != null) {
                                    onResponseListener.onError(info.statusCode, info.error);
                                }
                            }
                        }
                    }, new UploadOptions(null, null, false,
                    new UpProgressHandler() {
                        @Override
                        public void progress(final String key, final double percent) {
                            LogUtils.d(QiniuClient.class.getSimpleName(), key + ": " + percent);
                            // Progress is always logged, but it is delivered only to an
                            // OnProgressListener, and only when an Activity exists to run the call
                            // through runOnUiThread.
                            if (onResponseListener != null && onResponseListener instanceof OnProgressListener
                                    && activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((OnProgressListener)onResponseListener).progress(percent);
                                    }
                                });
                            }
                        }
                    }, null));
        }
    }

    private void doGetToken(final File data, final String dataName, final String dataType, final OnResponseListener onResponseListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data_type", dataType);
        // Goes through VolleyClient.doGet, so a dialog is shown only when activity is set, and
        // failures arrive with the code chosen by VolleyErrorListener.
        VolleyClient.getInstance().doGet(QiniuInfo.class, activity, true, "/qiniu/upload_token", params,
                new com.soltetor.app.net.listener.OnResponseListener<QiniuInfo>() {
                    @Override
                    public void onResponse(QiniuInfo qiniuInfo) {
                        // Without a token, upload would ask for one again and again.
                        if (qiniuInfo != null && !TextUtils.isEmpty(qiniuInfo.getUploadToken())) {
                            // All three fields change together, so a later upload of the same type
                            // can reuse them without another fetch.
                            uploadToken = qiniuInfo.getUploadToken();
                            bucketDomain = qiniuInfo.getBucketDomain();
                            tokenDataType = dataType;
                            LogUtils.d(QiniuClient.class.getSimpleName(),
                                    "upToken拉取成功：" + bucketDomain);
                            upload(data, dataName, dataType, onResponseListener);
                        } else if (onResponseListener != null) {
                            // A reply without a token is reported as code 0 with a null message.
                            onResponseListener.onError(0, null);
                        }
                    }
                }, new OnErrorListener() {
                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.d(QiniuClient.class.getSimpleName(), "upToken拉取失败：code=" + code + "|msg=" + msg);
                        if (onResponseListener != null) {
                            onResponseListener.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Result callback for uploads; it is separate from the OnResponseListener in the net.listener
     * package.
     */
    public interface OnResponseListener {
        void onSuccess(String url);
        void onError(int code, String msg);
    }

    /**
     * Implement this instead to also receive the SDK's percent value as the upload proceeds.
     */
    public interface OnProgressListener extends OnResponseListener {
        void progress(double percent);
    }

    public Activity getContext() {
        return activity;
    }

}
