/*
 * Shows the settings menu: account management (available only when signed in), the about screen,
 * and sign-out. onResume shows or hides the sign-out group from the sign-in state each time the
 * screen returns. signout asks the server to end the session, then signs out locally and returns
 * to HomeActivity whatever the server's answer.
 */
package com.soltetor.unit.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.unit.home.HomeActivity;

import java.util.HashMap;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private View signoutGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(R.layout.settings_fragment, container, false);
    }

    @Override
    public void initView() {
        Finder.findView(mRootView, R.id.account_manager).setOnClickListener(this);
        Finder.findView(mRootView, R.id.about).setOnClickListener(this);

        signoutGroup = Finder.findView(mRootView, R.id.signout_group);
        Finder.findView(mRootView, R.id.signout).setOnClickListener(this);
    }

    public static BaseFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is checked again on every resume, so the group hides after the user signs out
        // elsewhere and reappears after they sign in.
        signoutGroup.setVisibility(UserConfig.isSigninSuccess() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_manager:
                // A signed-out user gets a toast asking them to sign in instead of the account
                // screen.
                if (UserConfig.isSigninSuccess()) {
                    ActivityUtils.launchActivity(getActivity(), AccountInfoSettingsActivity.class);
                } else {
                    ToastUtils.showToast(R.string.tip_signin_first);
                }
                break;
            case R.id.about:
                ActivityUtils.launchActivity(getActivity(), AboutActivity.class);
                break;
            case R.id.signout:
                signout();
                break;
        }
    }

    private void signout() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", UserConfig.getUID());
        params.put("token", UserConfig.getToken());

        // Both the success and the error callback call onSignout, so a failed server request still
        // signs the user out locally.
        VolleyClient.getInstance().doGet(Object.class, getActivity(), true, "/user/signout", params, new OnResponseListener<Object>() {
            @Override
            public void onResponse(Object result) {
                onSignout();
            }
        }, new OnErrorListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                onSignout();
            }
        });
    }

    private void onSignout() {
        // Local sign-out runs before navigating. FLAG_ACTIVITY_CLEAR_TOP then finishes any
        // activities above an existing HomeActivity in the task and brings that instance forward.
        UserConfig.signout(getActivity());
        ActivityUtils.launchActivity(getActivity(), HomeActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
