/*
 * Shows a profile header with avatar, nickname, gender icon, position, age and area for the uid
 * passed in the fragment's bundle. onCreate reads the uid and builds a ProfilePresenter around
 * this fragment. Each onResume, and each refresh() call, asks the presenter to fetch the profile
 * again. A success fills the views and posts a UserEntityEvent carrying the user. An error posts
 * the event with null.
 */
package com.soltetor.unit.user.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.utils.ImageLoader;
import com.soltetor.app.utils.PositionUtils;
import com.soltetor.unit.user.User;
import com.soltetor.unit.user.UserEntityEvent;

import lib.utils.Finder;

import org.greenrobot.eventbus.EventBus;

public class ProfileHeaderFragment extends BaseFragment implements IProfileContract.View {

    private ImageView avatarIV;
    private TextView nicknameTV;
    private ImageView genderIV;
    private TextView positionTV;
    private TextView ageTV;
    private TextView areaTV;

    private String uid;

    private IProfileContract.Presenter profilePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the bundle has no "uid", ProfileModel sends no request, so neither onProfileSuccess
        // nor onProfileError is ever called.
        uid = mBundle.getString("uid");
        profilePresenter = new ProfilePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(R.layout.profile_header_fragment, container, false);
    }

    @Override
    public void initView() {
        avatarIV = Finder.findView(mRootView, R.id.avatar_iv);
        nicknameTV = Finder.findView(mRootView, R.id.nickname_tv);
        genderIV = Finder.findView(mRootView, R.id.gender_iv);
        positionTV = Finder.findView(mRootView, R.id.position_tv);
        ageTV = Finder.findView(mRootView, R.id.age_tv);
        areaTV = Finder.findView(mRootView, R.id.area_tv);

        // These stay hidden until a successful load, which shows only those with non-empty text.
        positionTV.setVisibility(View.GONE);
        ageTV.setVisibility(View.GONE);
        areaTV.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so coming back to the screen reloads the header.
        doGetProfileDetails();
    }

    @Override
    public Context getContext() {
        // The presenter passes this context to the network call, so it is the hosting activity and
        // is null when the fragment is detached.
        return getActivity();
    }

    public static BaseFragment newInstance(Bundle bundle) {
        BaseFragment fragment = new ProfileHeaderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void refresh() {
        doGetProfileDetails();
    }

    private void doGetProfileDetails() {
        profilePresenter.getUserProfileInfoTask();
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public void onProfileSuccess(User user) {
         // A null user leaves the views as they were and posts no event.
         if (user != null) {
             //Necessarily put entity to active Activity
             EventBus.getDefault().post(UserEntityEvent.newInstance(user));

             nicknameTV.setText(user.getNickname());
             // Gender 1 shows the male icon and 2 the female icon; any other value hides the icon.
             if (user.getGender() == 1) {
                 genderIV.setImageResource(R.drawable.ic_gender_male);
                 genderIV.setVisibility(View.VISIBLE);
             } else if (user.getGender() == 2) {
                 genderIV.setImageResource(R.drawable.ic_gender_female);
                 genderIV.setVisibility(View.VISIBLE);
             } else {
                 genderIV.setVisibility(View.GONE);
             }

             ImageLoader.loadAvatar(getActivity(), user.getAvatarUrl(), avatarIV);
             // The visibility depends on whether PositionUtils finds a name for the position code;
             // an empty name hides the view.
             positionTV.setVisibility(TextUtils.isEmpty(PositionUtils.getName(user.getPosition())) ? View.GONE : View.VISIBLE);
             positionTV.setText(PositionUtils.getName(user.getPosition()));

             ageTV.setVisibility(TextUtils.isEmpty(user.getAge()) ? View.GONE : View.VISIBLE);
             ageTV.setText(user.getAge());

             areaTV.setVisibility(TextUtils.isEmpty(user.getArea()) ? View.GONE : View.VISIBLE);
             areaTV.setText(user.getArea());
         }
    }

    @Override
    public void onProfileError(int scode, String msg) {
        //Clear the old entity
        EventBus.getDefault().post(UserEntityEvent.newInstance(null));
    }


}
