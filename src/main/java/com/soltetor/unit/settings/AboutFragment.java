/*
 * Shows the app version, a button for a manual update check, a button for opening the app market,
 * and a reminder view for a new release. The reminder starts hidden in initView. It is then
 * toggled by the Xiaomi update agent's callback, which checkUpdate registers from onCreate before
 * asking the agent to check.
 */
package com.soltetor.unit.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.utils.AppUpdateUtils;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import lib.utils.Finder;
import lib.utils.Tools;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The reminder is written both by initView and by the update agent's callback. Only status 0
     * from the agent makes it visible.
     */
    private View newVersionReminderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(R.layout.about_fragment, container, false);
    }

    @Override
    public void initView() {
        Finder.findView(mRootView, R.id.check_update).setOnClickListener(this);
        Finder.findView(mRootView, R.id.open_app_market).setOnClickListener(this);

        newVersionReminderView = Finder.findView(mRootView, R.id.new_version_reminder_view);
        // It stays hidden until an update result says otherwise.
        newVersionReminderView.setVisibility(View.GONE);

        TextView versionTV = Finder.findView(mRootView, R.id.version_tv);
        versionTV.setText(Tools.getVersionName());
    }

    public static BaseFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_update:
                AppUpdateUtils.checkNewVersion(getActivity(), true, true);
                break;
            case R.id.open_app_market:
                Tools.openAppMarket(getActivity());
                break;
        }
    }

    /**
     * The listener is registered before update is called so the result reaches it. Auto popup is
     * turned off, so the only visible effect of this check is the reminder view.
     */
    private void checkUpdate() {
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 0 shows the reminder and status 1 hides it. Any other status leaves its
                // visibility unchanged.
                switch (updateStatus) {
                    // 0: a new version is available
                    case 0:
                        newVersionReminderView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        newVersionReminderView.setVisibility(View.GONE);
                        break;
                }
            }
        });
        XiaomiUpdateAgent.update(getActivity());
    }
}
