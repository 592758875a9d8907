/*
 * Application object that records itself as a static singleton only in the app's main process. It
 * exposes init, which MainActivity calls from a worker thread to set up MultiDex, push
 * registration, crash reporting, data reporting and video recording in that order. Each init
 * helper passes sInstance, so init depends on onCreate having run in the main process; in other
 * processes getInstance returns null.
 */
package com.soltetor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.soltetor.app.utils.DataReporter;
import com.soltetor.app.utils.MiPushUtils;
import com.soltetor.unit.video.VideoUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import lib.app.base.BaseApp;
import lib.utils.LogUtils;

public class MainApplication extends BaseApp {

    private static MainApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess()) {
            LogUtils.isDebug = false;
            sInstance = this;
        }
    }

    public static MainApplication getInstance() {
        return sInstance;
    }

    /**
     * True only when a running process entry has this pid and is named exactly the package name; a
     * missing ActivityManager counts as not main.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void initLeakCanary() {
    }

    private void initMultiDex() {
        MultiDex.install(sInstance);
    }

    private void initTalkingData() {
        DataReporter.init(sInstance);
    }

    private void initMiPush() {
        MiPushUtils.register(sInstance);
    }

    /**
     * The debug flag passed here comes from LogUtils.isDebug, which onCreate sets to false in the
     * main process before init can run.
     */
    private void initBugly() {
        // 初始化腾讯bugly
        CrashReport.initCrashReport(sInstance, "YOUR_BUGLY_APP_ID", LogUtils.isDebug);
    }

    private void initVideoRecorder() {
        VideoUtils.init();
    }

    private void initStrictMode() {
    }

    public void init() {
        initMultiDex();
        initMiPush();
        initBugly();
        initTalkingData();
        initVideoRecorder();
        initLeakCanary();
        initStrictMode();
    }

}
