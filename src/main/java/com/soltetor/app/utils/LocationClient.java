/*
 * Wraps one Baidu location client, created on the first start and reused after that. The Baidu
 * callback is registered once and forwards each fix through BaseApp.mainHandler. stop clears the
 * listener but keeps the client, so a later start only swaps the listener and restarts.
 */
package com.soltetor.app.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

import lib.app.base.BaseApp;

/**
 * Asks the Baidu location client for fixes with address and hands each one to the caller's
 * listener on the main thread. A later start replaces the earlier listener.
 */
public class LocationClient {

    private com.baidu.location.LocationClient mClient;
    private BDLocationListener mListener;

    public void start(BDLocationListener listener) {
        mListener = listener;
        // Client, options and callback are set up only on the first start; later calls skip this
        // block.
        if (mClient == null) {
            mClient = new com.baidu.location.LocationClient(BaseApp.getInstance());
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            mClient.setLocOption(option);
            mClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(final BDLocation location) {
                    BaseApp.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // mListener is read when the posted task runs, not when the fix
                            // arrives, so a fix already queued when stop runs is dropped.
                            if (mListener != null) {
                                mListener.onReceiveLocation(location);
                            }
                        }
                    });
                }
            });
        }
        mClient.start();
    }

    public void stop() {
        mListener = null;
        if (mClient != null) {
            mClient.stop();
        }
    }
}
