/*
 * Tabbed pager base built on BackButtomActivity: its layout goes into that class's content
 * container, and the floating back button hides while the pager is being dragged. onCreate reads
 * tabs through getTabs and pages through getFragments, and both return null by default, so
 * subclasses override them. The adapter tolerates null lists, giving zero pages and empty titles,
 * and the indicator is hidden when there are no tabs.
 */
package com.soltetor.app.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soltetor.R;

import java.io.Serializable;
import java.util.List;

import lib.utils.Finder;
import lib.widget.viewpagerindicator.TabPageIndicator;

/**
 * 带一组TabIndicator的基Activity
 */
public abstract class BaseTabsActivity extends BackButtomActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public TabIndicatorPagerAdapter fragmentPagerAdapter;
    protected TabPageIndicator tabPageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves to BackButtomActivity.setContentView, which adds the layout inside the back
        // button's shell.
        setContentView(R.layout.tabs_activity);
        tabs = getTabs();
        fragmentPagerAdapter = new TabIndicatorPagerAdapter(getFragmentManager(), tabs, getFragments());
        ViewPager viewPager = Finder.findView(this, R.id.viewpager_focus);
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabPageIndicator = Finder.findView(this, R.id.indicator_focus);
        tabPageIndicator.setViewPager(viewPager);
        if (tabs == null) {
            tabPageIndicator.setVisibility(View.GONE);
        }
    }

    protected List<Tab> tabs = null;
    private List<Fragment> fragments = null;

    @Override
    public void onPageSelected(int position) {

    }

    public void onPageScrollStateChanged(int state) {
        // The button hides while dragging and shows when idle or settling.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mBackFloatBtn.hide(true);
        } else {
            mBackFloatBtn.show(true);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 获取tabs按钮文字标签
     */
    public List<Tab> getTabs() {
        return tabs;
    }

    public List<Fragment> getFragments() {
        // Called from onCreate before the adapter exists.
        if (fragmentPagerAdapter != null) {
            fragmentPagerAdapter.notifyDataSetChanged();
        }
        return fragments;
    }


    /**
     * Tab label for the indicator; only name is read, by getPageTitle.
     */
    public class Tab implements Serializable {
        public String name;
    }

    class TabIndicatorPagerAdapter extends FragmentPagerAdapter {

        private List<Tab> tabs;
        private List<Fragment> fragments;

        public TabIndicatorPagerAdapter(FragmentManager fm, List<Tab> t, List<Fragment> f) {
            super(fm);
            tabs = t;
            fragments = f;
        }

        @Override
        public Fragment getItem(int i) {
            // An out-of-range index or a missing list yields null, and a missing tab name yields
            // an empty title.
            return fragments != null && i < fragments.size() ? fragments.get(i) : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs != null && position < tabs.size() ? tabs.get(position).name : "";
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

    }

}
