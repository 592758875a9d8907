/*
 * Thin wrapper over the TCAgent analytics library: init starts it with a channel name, and
 * onResume and onPause forward activity lifecycle events.
 */
package com.soltetor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mcxiaoke.packer.helper.PackerNg;
import com.tendcloud.tenddata.TCAgent;

public class DataReporter {

    /** 初始化TalkingData统计 **/
    public static void init(Context context) {
        // The manifest default channel is passed as the fallback for PackerNg's market lookup.
        TCAgent.init(context, "YOUR_TALKINGDATA_APP_ID", PackerNg.getMarket(context, getDefaultMarketChannel(context)));
    }

    public static void onResume(Activity activity) {
        TCAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        TCAgent.onPause(activity);
    }

    private static String getDefaultMarketChannel(Context context) {
        // This value is kept only if the package lookup throws; otherwise the meta-data value
        // replaces it, even when that key is missing and the value is null.
        String channel = "Official";
        try {
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = appinfo.metaData.getString("TD_CHANNEL_ID_DEFAULT");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }
}
