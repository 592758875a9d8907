package com.soltetor.unit.home;

import android.os.Bundle;
import android.support.v13.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragmentActivity;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.utils.AppUpdateUtils;
import com.soltetor.unit.focus.FocusFragment;
import com.soltetor.unit.moments.MomentsFragment;
import com.soltetor.unit.user.message.NewMsgCount;
import com.soltetor.unit.user.profile.personal.PersonalFragment;

import java.util.HashMap;

import lib.utils.Finder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseFragmentActivity {

    private FragmentTabHost mTabHost = null;
    private View mPersonalReminderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getFragmentManager(), R.id.tabcontent);

        addTabs();

        mTabHost.setCurrentTab(0);
        mTabHost.getTabWidget().setDividerDrawable(null);

        AppUpdateUtils.checkNewVersion(this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTabHost != null && mTabHost.getCurrentTab() != 2) {
            doGetReminder();
        }
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    private View getIndicatorView(String name, int layoutId) {
        View v = getLayoutInflater().inflate(layoutId, null);
        TextView tv = v.findViewById(R.id.tab_titile);
        tv.setText(name);
        return v;
    }

    private void addTabs() {

        // 文选
        mTabHost.addTab(mTabHost.newTabSpec("tab1")
                .setIndicator(getIndicatorView(Finder.findString(R.string.focus), R.layout.tab_1)),
                FocusFragment.class, null);

        // 圈子
        mTabHost.addTab(mTabHost.newTabSpec("tab2")
                .setIndicator(getIndicatorView(Finder.findString(R.string.moments), R.layout.tab_2)),
                MomentsFragment.class, null);

        // 我的
        View personalView = getIndicatorView(Finder.findString(R.string.personal), R.layout.tab_4);
        mPersonalReminderView = Finder.findView(personalView, R.id.little_red_dot_view);
        mPersonalReminderView.setVisibility(View.GONE);
        mTabHost.addTab(mTabHost.newTabSpec("tab4")
                .setIndicator(personalView),
                PersonalFragment.class, null);
    }

    private void doGetReminder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserConfig.getUID());
        params.put("token", UserConfig.getToken());

        if (UserConfig.isSigninSuccess()) {
            VolleyClient.getInstance().doGet(NewMsgCount.class, this, false,
                    "/message/new_count", params, new OnResponseListener<NewMsgCount>() {
                        @Override
                        public void onResponse(NewMsgCount data) {
                            mPersonalReminderView.setVisibility(
                                    (data != null && data.getTotalCount() > 0) ? View.VISIBLE : View.GONE);
                        }
                    }, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewMsgCount data) {
        mPersonalReminderView.setVisibility(
                (data != null && data.getTotalCount() > 0) ? View.VISIBLE : View.GONE);
    }
}
