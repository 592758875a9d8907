/*
 * Base activity that puts subclass layouts beneath a header with a back control and makes the page
 * closable by an edge swipe. onCreate first lets subclasses read the intent, then inflates the
 * shell layout through the superclass so the override is bypassed. It wires the header's back
 * click to onBackHeadPressed and sets the title from getBackHeadViewTitle. Later setContentView
 * calls from subclasses land inside the container instead of replacing the shell.
 */
package com.soltetor.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.soltetor.R;
import com.soltetor.app.widget.BackHeadView;

import lib.utils.Finder;
import lib.widget.swipeback.SwipeBackHelper;

public abstract class BackActivity extends BaseFragmentActivity {

    private BackHeadView mBackHeadView;
    private FrameLayout mContentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFetchIntent(getIntent());
        // Must be the superclass version: the override below would silently drop the shell,
        // because the container has not been found yet.
        super.setContentView(R.layout.back_activity);
        mBackHeadView = findViewById(R.id.back_headview);
        mBackHeadView.setOnBackClickListener(new BackHeadView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                onBackHeadPressed();
            }
        });
        mContentContainer = Finder.findView(this, R.id.container);
        // Only a null title is skipped here; BackHeadView.setTitle ignores an empty one.
        setBackHeadViewTitle(getBackHeadViewTitle());

        // SwipeBackHelper is tied to the lifecycle, so this call must stay paired with the
        // onPostCreate and onDestroy calls below.
        SwipeBackHelper.onCreate(this);
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)
                .setSwipeEdgePercent(0.1f)
                .setSwipeSensitivity(0.5f)
                .setClosePercent(0.8f)
                .setSwipeRelateEnable(true)
                .setSwipeRelateOffset(500);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout root's own layout_ attributes are ignored; if
        // called before onCreate finds the container, the view is silently discarded.
        View rootView = LayoutInflater.from(this).inflate(layoutResID, null);
        if (mContentContainer != null) {
            mContentContainer.addView(rootView);
        }
    }

    /**
     * 处理意图
     * @param intent
     */
    protected void onFetchIntent(Intent intent) {}

    protected void setBackHeadViewTitle(String title) {
        if (null != mBackHeadView && null != title) {
            mBackHeadView.setTitle(title);
        }
    }

    protected void setBackHeadViewIcon(int resId) {
        if (null != mBackHeadView) {
            mBackHeadView.setIcon(resId);
        }
    }

    protected String getBackHeadViewTitle() {
        return "";
    }

    protected void dismissHeadView() {
        mBackHeadView.setVisibility(View.GONE);
    }

    /**
     * 点击头部返回按钮时调用，默认关闭页面
     */
    protected void onBackHeadPressed() {
        this.finish();
    }

}
