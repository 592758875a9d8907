/*
 * Splash screen that runs application setup off the main thread and then opens HomeActivity.
 * onCreate records the start time and starts a worker thread calling MainApplication.init, which
 * posts message 1 to a main-looper handler when done. The handler jumps at once if more than 2500
 * ms have passed since creation. Otherwise it reveals the skip button and schedules JumpRunnable
 * for the remainder, so the splash stays up for at least about 2500 ms. Skip cancels that runnable
 * and jumps; onDestroy clears all pending handler work.
 */
package com.soltetor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.soltetor.app.base.BaseFragmentActivity;
import com.soltetor.unit.home.HomeActivity;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.LogUtils;

public class MainActivity extends BaseFragmentActivity {
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread only after onCreate
     * returns; skipIv is therefore assigned before it is touched, even if init finishes very fast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The splash was left (back) or destroyed before init finished: no timer, no jump.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Example: init done 800 ms after creation gives 800, so the jump is posted 1700 ms
            // later, about 2500 ms in total; at 3000 ms it jumps immediately and the skip button
            // is never shown.
            long mills = System.currentTimeMillis() - mCreateTime;
            if (mills > 2500) {
                jump();
            } else {
                skipIv.setVisibility(View.VISIBLE);
                jumpRunnable = new JumpRunnable();
                skipIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.removeCallbacks(jumpRunnable);
                        jump();
                    }
                });
                handler.postDelayed(jumpRunnable, 2500 - mills);
            }
        }
    };

    private long mCreateTime;
    private ImageView skipIv;
    private JumpRunnable jumpRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d("MainActivity", "主线程：" + Thread.currentThread().getName());
        mCreateTime = System.currentTimeMillis();

        initApplication();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        skipIv = Finder.findView(this, R.id.skip_iv);
        skipIv.setVisibility(View.GONE);
    }

    private void initApplication() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("MainActivity", "开始初始化, 子线程：" + Thread.currentThread().getName());
                // 初始化
                MainApplication.getInstance().init();
                LogUtils.d("MainActivity", "初始化完成");
                // 通知界面更新
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void jump() {
        // Left by the user while the timed jump was pending.
        if (isFinishing()) {
            return;
        }
        ActivityUtils.launchActivity(MainActivity.this, HomeActivity.class);
        finish();
    }

    private class JumpRunnable implements Runnable {
        @Override
        public void run() {
            jump();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timed jump and init message, which hold this activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean enableStatusBar() {
        return false;
    }
}
