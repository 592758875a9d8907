/*
 * Base activity for a two-tab pager under a header, closable by edge swipe. Subclasses supply the
 * fragments and the tab titles. onCreate lets them read the intent first, builds the ViewPager
 * over the fragments, and labels two TextViews that act as tabs. Tapping a tab selects page 0 or
 * 1, and every page change runs switchHeadTitle so that the tabs' selected state follows the
 * pager.
 */
package com.soltetor.app.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.widget.BackHeadView;

import java.util.ArrayList;
import java.util.List;

import lib.widget.swipeback.SwipeBackHelper;

public abstract class BaseTabActivity extends BaseFragmentActivity implements View.OnClickListener {

    private BackHeadView mBackHeadView;

    private ViewPager mViewPager;
    private TextView mOneTextView;
    private TextView mTwoTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFetchIntent(getIntent());
        setContentView(R.layout.tab_activity);

        mBackHeadView = findViewById(R.id.back_headview);
        mBackHeadView.setTitle(getBackHeadViewTitle());

        mOneTextView = findViewById(R.id.one_tv);
        mTwoTextView = findViewById(R.id.two_tv);
        mOneTextView.setOnClickListener(this);
        mTwoTextView.setOnClickListener(this);
        mViewPager = findViewById(R.id.viewpager);
        List<Fragment> fragments = getFragments();
        if (null == fragments) {
            fragments = new ArrayList<>();
        }
        // A limit equal to the page count keeps every fragment alive while switching, instead of
        // recreating distant ones.
        mViewPager.setOffscreenPageLimit(fragments.size());

        mViewPager.setAdapter(new ViewPagerAdapter(getFragmentManager(), fragments));
        // mPageListener is a field initialiser, so it is already set here even though it is
        // declared further down.
        mViewPager.setOnPageChangeListener(mPageListener);
        // 头名称设置
        setTitles(getTabTitles());
        // Syncs the tab highlight with the starting page, since onPageSelected is not called for
        // the initial item.
        switchHeadTitle(mViewPager.getCurrentItem());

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
    public void onClick(View view) {
        // Only two tab views exist, so only pages 0 and 1 can be chosen by tapping.
        if (view.getId() == R.id.one_tv) {
            mViewPager.setCurrentItem(0);
        } else if (view.getId() == R.id.two_tv) {
            mViewPager.setCurrentItem(1);
        }
    }

    private void setTitles(List<String> headTitles) {
        // Fewer than two titles hides both tabs; with more than two, only the first two are shown.
        if (null == headTitles || headTitles.size() < 2) {
            mOneTextView.setVisibility(View.GONE);
            mTwoTextView.setVisibility(View.GONE);
        } else {
            mOneTextView.setVisibility(View.VISIBLE);
            mTwoTextView.setVisibility(View.VISIBLE);
            mOneTextView.setText(headTitles.get(0));
            mTwoTextView.setText(headTitles.get(1));
        }
    }

    private void switchHeadTitle(int which) {
        // 0 and 1 highlight the matching tab, 2 clears both, and any other index leaves the
        // selection unchanged.
        if (which == 0) {
            mOneTextView.setSelected(true);
            mTwoTextView.setSelected(false);
        } else if (which == 1) {
            mOneTextView.setSelected(false);
            mTwoTextView.setSelected(true);
        } else if (which == 2) {
            mOneTextView.setSelected(false);
            mTwoTextView.setSelected(false);
        }
    }

    /**
     * 如需处理传递进来的意图进行操作，重写此方法
     *
     * @param intent
     */
    protected void onFetchIntent(Intent intent) {
    }

    /**
     * Passed straight to setTitle; unlike BackActivity there is no null check, so a subclass
     * returning null reaches BackHeadView as is.
     */
    protected String getBackHeadViewTitle() {
        return "";
    }

    public abstract List<Fragment> getFragments();

    public abstract List<String> getTabTitles();


    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switchHeadTitle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
