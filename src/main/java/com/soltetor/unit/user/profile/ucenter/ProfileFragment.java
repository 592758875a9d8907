/*
 * Shows a user's profile fields below a header fragment, filling them from UserEntityEvent
 * messages delivered on the main thread. initView binds the text views and attaches the header
 * once, and the event handler then either shows a retry tip or fills every field. A retry from the
 * empty view goes back through the header fragment's refresh, so initView must have run before a
 * retry arrives.
 */
package com.soltetor.unit.user.profile.ucenter;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.widget.EmptyView;
import com.soltetor.unit.user.User;
import com.soltetor.unit.user.UserEntityEvent;
import com.soltetor.unit.user.profile.ProfileHeaderFragment;

import lib.utils.Finder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息
 */
public class ProfileFragment extends BaseFragment implements EmptyView.OnRetryListener {
    private TextView mHeightTV;
    private TextView mWeightTV;
    private TextView mFootSizeTV;
    private TextView mUniformNumberTv;
    private TextView mVerticalBounceTV;
    private TextView mRunupBounceTV;
    private TextView mSlogonTV;
    private TextView mJoinTimeTV;
    private ProfileHeaderFragment headerFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fragment is passed to the base class with the layout, and it is the
        // EmptyView.OnRetryListener that the tip can call back.
        return onCreateView(R.layout.ucenter_profile_fragment, container, false, this);
    }

    @Override
    public void initView() {
        mHeightTV = Finder.findView(mRootView, R.id.height_tv);
        mWeightTV = Finder.findView(mRootView, R.id.weight_tv);
        mFootSizeTV = Finder.findView(mRootView, R.id.foot_size_tv);
        mUniformNumberTv = Finder.findView(mRootView, R.id.uniform_number_tv);
        mVerticalBounceTV = Finder.findView(mRootView, R.id.vertical_bounce_tv);
        mRunupBounceTV = Finder.findView(mRootView, R.id.runup_bounce_tv);
        mSlogonTV = Finder.findView(mRootView, R.id.slogon_tv);
        mJoinTimeTV = Finder.findView(mRootView, R.id.join_time_tv);

        // The header is a child of this layout, so it goes to the child manager, which restores it
        // with this fragment; it is added only when none was restored.
        headerFragment = (ProfileHeaderFragment) getChildFragmentManager().findFragmentById(R.id.container_profile_header);
        if (headerFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // mBundle, held by the base class, is handed on to the header's factory.
            headerFragment = (ProfileHeaderFragment) ProfileHeaderFragment.newInstance(mBundle);//头部
            transaction.add(R.id.container_profile_header, headerFragment);
            // commitAllowingStateLoss lets the add go through even after state has been saved, but
            // the add is then not part of that saved state.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * UserCenterActivity passes its intent extras here, which carry the "uid" string set in its
     * launch method.
     */
    public static Fragment newInstance(Bundle bundle) {

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserEntityEvent event) {
        // A missing event or missing user shows the retry tip and returns before any text view is
        // touched.
        if (event == null || event.user == null) {
            showEmptyTip(Finder.findString(R.string.error_view_click_to_refresh));
            return ;
        }

        // The empty view from an earlier failed event is hidden before fields are filled.
        dismissEmptyView();

        User user = event.user;
        // Each optional field falls back to the not_fill string when null or empty, e.g. height ""
        // shows not_fill while "180" shows "180".
        mHeightTV.setText(TextUtils.isEmpty(user.getHeight()) ? Finder.findString(R.string.not_fill) : user.getHeight());
        mWeightTV.setText(TextUtils.isEmpty(user.getWeight()) ? Finder.findString(R.string.not_fill) : user.getWeight());
        mFootSizeTV.setText(TextUtils.isEmpty(user.getFootSize()) ? Finder.findString(R.string.not_fill) : user.getFootSize());
        mUniformNumberTv.setText(TextUtils.isEmpty(user.getUniformNumber()) ? Finder.findString(R.string.not_fill) : user.getUniformNumber());
        mVerticalBounceTV.setText(TextUtils.isEmpty(user.getVerticalBounce()) ? Finder.findString(R.string.not_fill) : user.getVerticalBounce());
        mRunupBounceTV.setText(TextUtils.isEmpty(user.getRunupBounce()) ? Finder.findString(R.string.not_fill) : user.getRunupBounce());
        mSlogonTV.setText(TextUtils.isEmpty(user.getSlogon()) ? Finder.findString(R.string.not_fill) : user.getSlogon());
        // Join time is shown as given, with no not_fill fallback.
        mJoinTimeTV.setText(user.getJoinTime());
    }

    @Override
    public boolean registerEventBus() {
        // The @Subscribe handler only receives events while the fragment is registered with
        // EventBus, and this answers the base class's query for it.
        return true;
    }

    @Override
    public void onRetry() {
        // Relies on headerFragment, which initView sets either by finding a restored header or by
        // adding a new one.
        headerFragment.refresh();
    }
}
