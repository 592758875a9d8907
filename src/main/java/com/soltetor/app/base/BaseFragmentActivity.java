/*
 * Gives every screen one lifecycle. onCreate may switch the window to fullscreen, adds the
 * activity to ActivitysManager and registers it with EventBus if the subclass opts in. onResume
 * and onPause pass the screen to DataReporter, and onDestroy undoes the EventBus registration and
 * then the tracking. Subclasses pick their behaviour only by overriding the two boolean hooks at
 * the bottom.
 */
package com.soltetor.app.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.soltetor.app.utils.ActivitysManager;
import com.soltetor.app.utils.DataReporter;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every screen: tracked by ActivitysManager, reported to analytics, optionally registered
 * with EventBus for its create-to-destroy span.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!enableStatusBar()) {
            // 全屏，不显示状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ActivitysManager.add(this);
        // registerEventBus is asked again in onDestroy, so it must give the same answer both
        // times, or the register and unregister calls stop matching.
        if (registerEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataReporter.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataReporter.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registerEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Tracking is dropped last, after the screen has stopped receiving events.
        ActivitysManager.remove(this);
    }

    /**
     * 设置可否使用事件总线。默认false
     */
    protected boolean registerEventBus() {
        return false;
    }

    /**
     * 是否显示状态栏。默认true，false为全屏
     */
    public boolean enableStatusBar() {
        return true;
    }
}
