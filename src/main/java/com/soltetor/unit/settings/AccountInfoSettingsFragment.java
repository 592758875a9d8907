/*
 * Shows which email, QQ, WeChat and Sina Weibo accounts are linked to the current user, and lets
 * the user bind or unbind each one. doGetAccountInfo loads the list, and notifyRefresh writes each
 * entry's state into that platform's text view. onClick then chooses an action by comparing that
 * text with the settings, bind or unbind strings. Binding shows a progress dialog and starts an
 * authorization request through OathPerformer; the resulting OathEvent arrives on the main thread
 * and triggers doPostBindAccount. The list reloads after every successful bind or unbind, and
 * after a RefreshEvent carrying the email screen's id.
 */
package com.soltetor.unit.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.event.RefreshEvent;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.widget.EmptyView;
import com.soltetor.app.widget.ProgressDialog;
import com.soltetor.unit.welcome.OathEvent;
import com.soltetor.unit.welcome.OathPerformer;
import com.soltetor.unit.welcome.PlatformUtil;

import java.util.HashMap;
import java.util.List;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountInfoSettingsFragment extends BaseFragment implements View.OnClickListener, EmptyView.OnRetryListener {

    /**
     * These are the status views for each account type. Their current text is both what the user
     * sees and the state that onClick branches on.
     */
    private TextView emailTv, qqBindTv, wechatBindTv, sinaweiboBindTv;
    /**
     * Created in initView. It is shown by requestOath and dismissed by any OathEvent.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fragment is passed as the final argument. It implements EmptyView.OnRetryListener,
        // and its onRetry reloads the list.
        return onCreateView(R.layout.account_info_settings_fragment, container, false, this);
    }

    @Override
    public void initView() {
        Finder.findView(mRootView, R.id.email_item).setOnClickListener(this);
        Finder.findView(mRootView, R.id.qq_item).setOnClickListener(this);
        Finder.findView(mRootView, R.id.wechat_item).setOnClickListener(this);
        Finder.findView(mRootView, R.id.sinaweibo_item).setOnClickListener(this);

        emailTv = Finder.findView(mRootView, R.id.email_tv);
        qqBindTv = Finder.findView(mRootView, R.id.qq_bind_tv);
        wechatBindTv = Finder.findView(mRootView, R.id.wechat_bind_tv);
        sinaweiboBindTv = Finder.findView(mRootView, R.id.sinaweibo_bind_tv);
        
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is loaded once the view is created, since the response writes into the status
        // views.
        doGetAccountInfo();
    }

    public static BaseFragment newInstance() {
        return new AccountInfoSettingsFragment();
    }
    
    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    public void onRetry() {
        doGetAccountInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.email_item:
                // Opens the email screen only while the settings prompt is shown. Once an address
                // is displayed, taps do nothing.
                if (Finder.findString(R.string.click_to_settings).equals(emailTv.getText().toString())) {
                    ActivityUtils.launchActivity(getActivity(), AccountInfoSettingsEmailActivity.class);
                }
                break;
            case R.id.qq_item:
                // The displayed text decides the action. The bind prompt starts authorization, and
                // the unbind prompt posts an unbind with the platform's numeric type from
                // PlatformUtil. Any other text does nothing.
                if (Finder.findString(R.string.click_to_bind).equals(qqBindTv.getText().toString())) {
                    requestOath(QQ.NAME);
                } else if (Finder.findString(R.string.click_to_unbind).equals(qqBindTv.getText().toString())) {
                    doPostUnbindAccount(PlatformUtil.getPlatform(QQ.NAME));
                }
                break;
            case R.id.wechat_item:
                if (Finder.findString(R.string.click_to_bind).equals(wechatBindTv.getText().toString())) {
                    requestOath(Wechat.NAME);
                } else if (Finder.findString(R.string.click_to_unbind).equals(wechatBindTv.getText().toString())) {
                    doPostUnbindAccount(PlatformUtil.getPlatform(Wechat.NAME));
                }
                break;
            case R.id.sinaweibo_item:
                if (Finder.findString(R.string.click_to_bind).equals(sinaweiboBindTv.getText().toString())) {
                    requestOath(SinaWeibo.NAME);
                } else if (Finder.findString(R.string.click_to_unbind).equals(sinaweiboBindTv.getText().toString())) {
                    doPostUnbindAccount(PlatformUtil.getPlatform(SinaWeibo.NAME));
                }
                break;
        }
    }

    /**
     * Does nothing when the user is not signed in. A failed request passes null to notifyRefresh,
     * which shows the retry tip.
     */
    private void doGetAccountInfo() {
        if (UserConfig.isSigninSuccess()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", UserConfig.getUID());
            params.put("token", UserConfig.getToken());

            VolleyClient.getInstance().doGetArray(AccountInfo.class, getActivity(), false, "/user/account/list", params, new OnResponseListener<List<AccountInfo>>() {
                @Override
                public void onResponse(List<AccountInfo> result) {
                    notifyRefresh(result);
                }
            }, new OnErrorListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    notifyRefresh(null);
                }
            });
        }
    }

    /**
     * Posts the account returned by authorization together with its numeric type. On success it
     * shows a toast and reloads the list so the views reflect the new state. On failure it shows
     * the error, falling back to the bind-failed message.
     */
    private void doPostBindAccount(String account, int accountType) {
        if (UserConfig.isSigninSuccess()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", UserConfig.getUID());
            params.put("token", UserConfig.getToken());
            params.put("account", account);
            params.put("account_type", String.valueOf(accountType));

            VolleyClient.getInstance().doPost(Object.class, getActivity(), true, "/user/account/bind", params, new OnResponseListener<Object>() {
                @Override
                public void onResponse(Object result) {
                    ToastUtils.showToast(R.string.bind_account_success);
                    doGetAccountInfo();
                }
            }, new OnErrorListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    ToastUtils.showErrorToast(errorCode, errorMsg, Finder.findString(R.string.bind_account_failed));
                }
            });
        }
    }

    /**
     * Follows the same flow as binding, but only the account type is sent. A failure is reported
     * with the long error toast.
     */
    private void doPostUnbindAccount(int accountType) {
        if (UserConfig.isSigninSuccess()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", UserConfig.getUID());
            params.put("token", UserConfig.getToken());
            params.put("account_type", String.valueOf(accountType));

            VolleyClient.getInstance().doPost(Object.class, getActivity(), true, "/user/account/unbind", params, new OnResponseListener<Object>() {
                @Override
                public void onResponse(Object result) {
                    ToastUtils.showToast(R.string.unbind_account_success);
                    doGetAccountInfo();
                }
            }, new OnErrorListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    ToastUtils.showErrorToastLong(errorCode, errorMsg, Finder.findString(R.string.unbind_account_failed));
                }
            });
        }
    }

    /**
     * Maps each entry by type: 0 is email, 1 is QQ, 2 is WeChat and 3 is Sina Weibo. Status 1
     * shows the settings or bind prompt in the bind colour, and status 2 shows the address or the
     * unbind prompt in the unbind colour. Other types or statuses leave the views unchanged. For
     * example, the list [{type 1, status 2}] changes only the QQ view, setting it to the unbind
     * prompt.
     */
    private void notifyRefresh(List<AccountInfo> accountInfoList) {
        // A null list (from a failed request) and an empty list both lead to the click-to-refresh
        // tip.
        if (accountInfoList != null && !accountInfoList.isEmpty()) {
            for (AccountInfo item : accountInfoList) {
                switch (item.getType()) {
                    case 0:
                        if (item.getStatus() == 1) {
                            emailTv.setText(Finder.findString(R.string.click_to_settings));
                            emailTv.setTextColor(Finder.findColor(R.color.settings_account_bind));
                        } else if (item.getStatus() == 2) {
                            emailTv.setText(item.getAccount());
                            emailTv.setTextColor(Finder.findColor(R.color.settings_account_unbind));
                        }
                        break;
                    case 1:
                        if (item.getStatus() == 1) {
                            qqBindTv.setText(Finder.findString(R.string.click_to_bind));
                            qqBindTv.setTextColor(Finder.findColor(R.color.settings_account_bind));
                        } else if (item.getStatus() == 2) {
                            qqBindTv.setText(Finder.findString(R.string.click_to_unbind));
                            qqBindTv.setTextColor(Finder.findColor(R.color.settings_account_unbind));
                        }
                        break;
                    case 2:
                        if (item.getStatus() == 1) {
                            wechatBindTv.setText(Finder.findString(R.string.click_to_bind));
                            wechatBindTv.setTextColor(Finder.findColor(R.color.settings_account_bind));
                        } else if (item.getStatus() == 2) {
                            wechatBindTv.setText(Finder.findString(R.string.click_to_unbind));
                            wechatBindTv.setTextColor(Finder.findColor(R.color.settings_account_unbind));
                        }
                        break;
                    case 3:
                        if (item.getStatus() == 1) {
                            sinaweiboBindTv.setText(Finder.findString(R.string.click_to_bind));
                            sinaweiboBindTv.setTextColor(Finder.findColor(R.color.settings_account_bind));
                        } else if (item.getStatus() == 2) {
                            sinaweiboBindTv.setText(Finder.findString(R.string.click_to_unbind));
                            sinaweiboBindTv.setTextColor(Finder.findColor(R.color.settings_account_unbind));
                        }
                        break;
                }
            }
            // Once data has arrived, this hides any empty tip left over from an earlier failure.
            dismissEmptyView();
        } else {
            showEmptyTip(Finder.findString(R.string.error_view_click_to_refresh));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OathEvent oathEvent) {
    	// The dialog is dismissed before the event is checked, so the dialog opened by requestOath
    	// closes for every event, not just for action 1.
    	progressDialog.dismiss();
        if (oathEvent != null) {
            switch (oathEvent.action) {
                // Only action 1 starts a bind; every other action just closes the dialog.
                case 1:
                    doPostBindAccount(oathEvent.account, oathEvent.accountType);
                    break;
            }
        }
    }
    
    //刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        // Reloads only for the id last stored by the email screen and ignores other events. The
        // static field starts at 0, so an event with id 0 also matches before any save.
        if (event != null && event.eventId == AccountInfoSettingsEmailActivity.refreshAccountInfoEventId) {
        	doGetAccountInfo();
        }
    }

    /**
     * The progress dialog is shown first and stays open until an OathEvent arrives.
     */
    private void requestOath(String platformName) {
    	progressDialog.show();
        OathPerformer.requestOath(getActivity(), platformName);
    }
}
