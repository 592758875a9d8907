/*
 * Shows the focus list with banners in the same adapter. A fetch first requests the banner list.
 * On success the banners go into the adapter and are saved to cache; on failure the cached banners
 * are read instead. Either way, doGetFocusList runs afterwards.
 */
package com.soltetor.unit.focus;

import android.widget.BaseAdapter;

import com.soltetor.MainApplication;
import com.soltetor.app.cache.CacheClient;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.widget.banner.Banner;

/**
 * 现实头条列表视图（带头条）
 */
public class BannerFocusListFragment extends FocusListFragment{

    @Override
    protected BaseAdapter getAdapter() {
        // The adapter is kept in the inherited mAdapter, so the banner callbacks below update the
        // same instance the list displays.
        mAdapter = new FocusListAdapter(getActivity(),2);
        return mAdapter;
    }

    /**
     * 读取头条缓存
     */
    public void readBannerCache() {
        CacheClient.getInstance().readCache(MainApplication.getInstance(), getBannerCacheKey(), new CacheClient.OnReadCacheListener() {
            @Override
            public void onReadFinish(Serializable serializable) {
                // A missing or non-list cache entry is skipped, but the focus list is still
                // fetched.
                if (serializable != null && serializable instanceof ArrayList) {
                    mAdapter.addBanner((ArrayList<Banner>) serializable);
                    mAdapter.notifyDataSetChanged();
                }
                doGetFocusList();
            }
        });
    }

    @Override
    public void onFetchNew(boolean refreshOnly) {
        // refreshOnly is not passed on; every fetch requests the banners first and then the focus
        // list.
        doGetBanners();
    }

    /**
     * 获取头条缓存key
     * @return
     */
    private String getBannerCacheKey(){
        // Gives "com.soltetor.unit.focus.BannerFocusListFragment_banner". It is the same key for
        // reading and saving.
        return BannerFocusListFragment.class.getName() + "_banner";
    }

    /**
     * 获取头条列表数据
     */
    private void doGetBanners() {
        VolleyClient.getInstance().doGetArray(Banner.class, getActivity(), false, "/focus/banner/list", null, new OnResponseListener<List<Banner>>() {
            @Override
            public void onResponse(List<Banner> banners) {
                mAdapter.addBanner(banners);
                CacheClient.getInstance().saveCache(MainApplication.getInstance(), (ArrayList)banners, getBannerCacheKey());
                mAdapter.notifyDataSetChanged();
                doGetFocusList();
            }
        }, new OnErrorListener() {
            @Override
            public void onError(int errcode, String errmsg) {
                // Falls back to the cache, whose callback then requests the focus list.
                readBannerCache();
            }
        });
    }
}
