/*
 * Base activity that hosts subclass layouts in a content container, with a floating back button
 * that finishes the page, plus edge-swipe closing. onCreate installs the shell through the
 * superclass, then setContentView from subclasses adds their layout into the container.
 * showBackButton and hideBackButton let other code, such as a list fragment reacting to scrolling,
 * toggle the button.
 */
package com.soltetor.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.soltetor.R;

import lib.utils.Finder;
import lib.widget.fab.FloatingActionButton;
import lib.widget.swipeback.SwipeBackHelper;

public abstract class BackButtomActivity extends BaseFragmentActivity {

    private FrameLayout mContentContainer;
    protected FloatingActionButton mBackFloatBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.back_bottom_activity);
        mContentContainer = Finder.findView(this, R.id.content_container);
        mBackFloatBtn = Finder.findView(this, R.id.back_fab);
        mBackFloatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must stay paired with the SwipeBackHelper calls in onPostCreate and onDestroy.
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
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        // There is no null check here: a call made before onCreate has found the container throws
        // a NullPointerException, so subclasses must call setContentView after super.onCreate.
        mContentContainer.addView(contentView);
    }

    public void showBackButton(boolean withAnim) {
        mBackFloatBtn.show(withAnim);
    }

    public void hideBackButton(boolean withAnim) {
        mBackFloatBtn.hide(withAnim);
    }

}
