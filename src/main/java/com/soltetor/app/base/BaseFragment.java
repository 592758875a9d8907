/*
 * Base fragment that normalises its arguments, optionally joins the default EventBus, and offers a
 * cached view-building helper with an optional retry overlay. onCreate hands a never-null Bundle
 * to onFetchBundle. onDestroy unregisters under the same registerEventBus check, so that method
 * must return the same value for the fragment's whole life. Subclasses call the onCreateView
 * helper from their own onCreateView, and the empty-view helpers act only once the overlay exists.
 */
package com.soltetor.app.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltetor.app.widget.EmptyView;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    protected Bundle mBundle;
    protected View mRootView;
    private EmptyView mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        if (null == mBundle) {
            mBundle = new Bundle();
        }

        onFetchBundle(mBundle);

        if (registerEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registerEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void onFetchBundle(Bundle bundle) {}

    /**
     * 设置可否使用事件总线。默认false
     * @return
     */
    protected boolean registerEventBus() {
        return false;
    }

    protected View onCreateView(int layoutId, ViewGroup container, boolean attachToRoot) {
        return onCreateView(layoutId, container, attachToRoot, null);
    }

    /**
     * Returns the cached root on later calls, so the layout is inflated and initView runs only
     * once per fragment instance, even when the view is requested again.
     */
    protected View onCreateView(int layoutId, ViewGroup container, boolean attachToRoot, EmptyView.OnRetryListener onRetryListener) {
        if (null != mRootView) {
            return mRootView;
        }

        View view = LayoutInflater.from(getActivity()).inflate(layoutId, container, attachToRoot);
        if (null != onRetryListener) {
            mEmptyView = getEmptyView();
            mEmptyView.setOnRetryListener(onRetryListener);

            // The EmptyView is added second so that it draws over the content when shown.
            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.addView(view);
            frameLayout.addView(mEmptyView);
            mRootView = frameLayout;
        } else {
            mRootView = view;
        }
        initView();
        return mRootView;
    }

    /**
     * 在onCreateView调用后初始化View操作
     */
    protected void initView() {}

    /**
     * 获取重试界面
     *
     * @return
     */
    protected EmptyView getEmptyView() {
        if (null == mEmptyView) {
            mEmptyView = new EmptyView(getActivity());
        }
        return mEmptyView;
    }

    /**
     * These helpers do nothing until getEmptyView has created the view, for example when no retry
     * listener was given.
     */
    protected void dismissEmptyView() {
        if (null != mEmptyView) {
            mEmptyView.dismiss();
        }
    }

    protected void showEmptyTip(String title) {
        if (null != mEmptyView) {
            mEmptyView.showEmptyTip(title);
        }
    }

    protected void showEmptyTip(String title, int imgResId) {
        if (null != mEmptyView) {
            mEmptyView.showEmptyTip(title, imgResId);
        }
    }
}
