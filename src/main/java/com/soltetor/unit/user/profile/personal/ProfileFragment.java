/*
 * Shows the signed-in user's summary on the profile tab and keeps it current through a
 * ProfilePresenter. On each resume it draws the user stored in UserConfig at once, then, if signed
 * in, asks the presenter for fresh data; pulling down does the same. The presenter answers through
 * onProfileSuccess or onProfileError, and success writes the new user back into UserConfig. Taps
 * on the summary, favorites and settings rows open other screens, with sign-in checks on the first
 * two.
 */
package com.soltetor.unit.user.profile.personal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.debug.DebugActivity;
import com.soltetor.app.utils.ImageLoader;
import com.soltetor.app.utils.PositionUtils;
import com.soltetor.unit.settings.SettingsActivity;
import com.soltetor.unit.user.User;
import com.soltetor.unit.user.favorites.FavoriteActivity;
import com.soltetor.unit.user.profile.IProfileContract;
import com.soltetor.unit.user.profile.ProfilePresenter;
import com.soltetor.unit.welcome.SignInActivity;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;
import lib.widget.pulltorefresh.PullToRefreshBase;
import lib.widget.pulltorefresh.PullToRefreshScrollView;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, IProfileContract.View {

    private PullToRefreshScrollView pullToRefreshScrollView;

    private ImageView avatarIV;
    private TextView nicknameTV;
    private ImageView genderIV;
    private TextView positionTV;
    private TextView ageTV;
    private TextView areaTV;
    private View unsigninedTipView;

    private IProfileContract.Presenter mProfilePresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(R.layout.personal_profile_fragment, container, false);
    }

    /**
     * Hands the presenter the hosting activity, which is null while the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void initView() {

        pullToRefreshScrollView = Finder.findView(mRootView, R.id.ptr_scrollview);

        avatarIV = Finder.findView(mRootView, R.id.avatar_iv); //头像
        nicknameTV = Finder.findView(mRootView, R.id.nickname_tv); //昵称
        genderIV = Finder.findView(mRootView, R.id.gender_iv); //性别
        positionTV = Finder.findView(mRootView, R.id.position_tv); //职位
        ageTV = Finder.findView(mRootView, R.id.age_tv);//年龄
        areaTV = Finder.findView(mRootView, R.id.area_tv); // 地区

        // Pull-down only starts a fetch; the spinner is stopped in onProfileSuccess or
        // onProfileError, so the presenter must call one of them.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                                                         @Override
                                                         public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                                                             doGetProfileDetails();
                                                         }
                                                     });

        Finder.findView(mRootView, R.id.favorite_item).setOnClickListener(this);
        Finder.findView(mRootView, R.id.settings_item).setOnClickListener(this);
        Finder.findView(mRootView, R.id.personal_info_view).setOnClickListener(this);

        unsigninedTipView = Finder.findView(mRootView, R.id.unsignined_tv);
        // The presenter is created after every view is found, since onProfileSuccess writes into
        // them.
        mProfilePresenter = new ProfilePresenter(this);

        initDebug();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull-to-refresh is disabled when signed out, which matches doGetProfileDetails doing
        // nothing in that case.
        pullToRefreshScrollView
                .setMode(UserConfig.isSigninSuccess() ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        // Drawing the stored user first shows data before the network answers; a null user here
        // puts the view in its signed-out state.
        onProfileSuccess(UserConfig.getCurrentUser());
        doGetProfileDetails();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.personal_info_view:
                // A signed-out tap on the summary goes to sign-in instead of the details screen.
                if(UserConfig.isSigninSuccess()){
                    ActivityUtils.launchActivity(getActivity(), ProfileDetailsActivity.class);
                }
                else {
                    ActivityUtils.launchActivity(getActivity(), SignInActivity.class);
                }
                break;
            case R.id.favorite_item:
                // Favorites need a signed-in user, while settings below open either way.
                if(UserConfig.isSigninSuccess()) {
                    ActivityUtils.launchActivity(getActivity(), FavoriteActivity.class);
                } else {
                    ToastUtils.showToast(R.string.tip_signin_first);
                }
                break;
            case R.id.settings_item:
                ActivityUtils.launchActivity(getActivity(), SettingsActivity.class);
                break;
        }
    }

    public static BaseFragment newInstance() {
        return new ProfileFragment();
    }

    private void doGetProfileDetails(){
        // This guards both callers, onResume and pull-down, so no request is sent without a
        // signed-in user.
        if(UserConfig.isSigninSuccess()){
            mProfilePresenter.getUserProfileInfoTask();
        }
    }

    private void initDebug() {
        // The debug group is hidden, so the listener below is only reachable if the group is made
        // visible again.
        Finder.findView(mRootView, R.id.debug_group).setVisibility(View.GONE);
        Finder.findView(mRootView, R.id.debug_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.launchActivity(getActivity(), DebugActivity.class);
                    }
                }
        );
    }

// IProfileContract.View 接口

    @Override
    public String getUID()
    {
        return UserConfig.getUID();
    }

    @Override
    public void onProfileSuccess(User user)
    {
        // Stops the pull spinner on every result, including the draw from onResume when no pull is
        // active.
        pullToRefreshScrollView.onRefreshComplete();

        if(user != null) {
            User oldUser = UserConfig.getCurrentUser();
            // The stored user's token is copied onto the new object before it replaces the stored
            // one, so the saved token survives the swap; with no stored user the token becomes
            // empty. When onResume passes the stored user itself, it copies its own token.
            user.setToken(oldUser != null ? oldUser.getToken() : "");
            UserConfig.setCurrentUser(user);
            nicknameTV.setText(user.getNickname());
            nicknameTV.setVisibility(View.VISIBLE);

            // Gender 1 shows the male icon, 2 the female icon, and any other value hides the icon.
            if(user.getGender() == 1) {
                genderIV.setImageResource(R.drawable.ic_gender_male);
                genderIV.setVisibility(View.VISIBLE);
            }else if(user.getGender() == 2) {
                genderIV.setImageResource(R.drawable.ic_gender_female);
                genderIV.setVisibility(View.VISIBLE);
            }else {
                genderIV.setVisibility(View.GONE);
            }
            ImageLoader.loadAvatar(getActivity(), user.getAvatarUrl(), avatarIV);

            // Position, age and area each hide their view when their text is empty.
            positionTV.setVisibility(TextUtils.isEmpty(PositionUtils.getName(user.getPosition())) ? View.GONE : View.VISIBLE);
            positionTV.setText(PositionUtils.getName(user.getPosition()));

            ageTV.setText(user.getAge());
            ageTV.setVisibility(TextUtils.isEmpty(user.getAge()) ? View.GONE : View.VISIBLE);

            areaTV.setVisibility(TextUtils.isEmpty(user.getArea()) ? View.GONE : View.VISIBLE);
            areaTV.setText(user.getArea());

            unsigninedTipView.setVisibility(View.GONE);
        } else {
            nicknameTV.setText("");
            nicknameTV.setVisibility(View.GONE);
            genderIV.setVisibility(View.GONE);
            avatarIV.setImageResource(R.drawable.avatar_default);
            positionTV.setText("");
            positionTV.setVisibility(View.GONE);
            ageTV.setText("");
            ageTV.setVisibility(View.GONE);
            areaTV.setText("");
            areaTV.setVisibility(View.GONE);

            // A null user while signed in keeps the sign-in tip hidden; the tip shows only when
            // signed out.
            unsigninedTipView.setVisibility(UserConfig.isSigninSuccess() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onProfileError(int errorCode, String errorString)
    {
        // An error only stops the spinner, and the last drawn user stays on screen.
        pullToRefreshScrollView.onRefreshComplete();
    }
}
