/*
 * Hosts a two-tab pager with the profile fragment as the first page and the message fragment as
 * the second, and a tab indicator above it. initView builds the title and fragment lists, attaches
 * an adapter that reads from those lists, and draws the indicator. Later, NewMsgCount events from
 * the event bus rewrite the second title with the unread total and redraw the indicator. Titles
 * and fragments are matched by index, so both lists must keep the same order.
 */
package com.soltetor.unit.user.profile.personal;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.unit.user.message.MessageFragment;
import com.soltetor.unit.user.message.NewMsgCount;

import java.util.ArrayList;
import java.util.List;

import lib.utils.Finder;
import lib.widget.viewpagerindicator.TabPageIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 个人详情标签页包含个人个人基本详情与消息
public class PersonalFragment extends BaseFragment {

    private TabPageIndicator tabPageIndicator;
    private List<Fragment> fragmentList;
    private List<String> titleList;

    FragmentManager fragmentManager = null;

    Fragment messageFragment = null;//消息的fragment
    Fragment profileFragment = null;//个人详情的fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(R.layout.personal_fragment, container, false);
    }

    @Override
    public void initView() {
        ViewPager viewPager = Finder.findView(mRootView, R.id.viewpager_personal);
        tabPageIndicator = Finder.findView(mRootView, R.id.indicator_personal);

        initTitles();
        initFragments();

        // The adapter is built on the child manager, so the pages are kept and restored with this
        // fragment. Its constructor also stores that manager in fragmentManager.
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabPageIndicator.setViewPager(viewPager);
        // Passing null skips the title update and only redraws the indicator, so it picks up the
        // freshly built titles.
        notifyRefresh(null);
    }

    @Override
    public boolean registerEventBus() {
        return true;
    }

    private void initTitles() {
        if(titleList == null) {
            titleList = new ArrayList<>();
        }
        // Clearing before adding keeps exactly two titles when initView runs again, and drops any
        // unread-count suffix left by an earlier event.
        titleList.clear();

        titleList.add(Finder.findString(R.string.own));
        titleList.add(Finder.findString(R.string.message));
    }

    private void initFragments() {
        if(fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        fragmentList.clear();

        // Page fragments that already exist are reused when the view is rebuilt, so the same
        // instances return at index 0 and 1.
        if(profileFragment == null) {
            profileFragment = ProfileFragment.newInstance();
        }
        fragmentList.add(profileFragment);

        if(messageFragment == null) {
            messageFragment = MessageFragment.newInstance();
        }
        fragmentList.add(messageFragment);
    }
    
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount ties the positions ViewPager asks for to this list's size; a position past
            // the end returns null instead of throwing.
            return position < fragmentList.size() ? fragmentList.get(position) : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList != null && position < titleList.size() ? titleList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList != null ? fragmentList.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as removed whenever the adapter
            // announces a data change, so pages are re-added rather than kept in place.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Last unread total written into the title; it starts at 0, so a first event with a total of 0
     * changes nothing.
     */
    private int lastNewMsgCount;

    private void notifyRefresh(NewMsgCount newMsgCount) {//刷新数字信息 以及滑动条
        // Index 1 is the message tab, and the size check keeps set(1) from throwing before titles
        // exist. For example, totals 0, 3, 3, 0 first leave the title alone, then append (3) to
        // the message string, then leave it, then reset it to the plain string.
        if (newMsgCount != null && titleList != null && titleList.size() > 1) {
            if(lastNewMsgCount != newMsgCount.getTotalCount()) {
                lastNewMsgCount = newMsgCount.getTotalCount();
                if (newMsgCount.getTotalCount() > 0) {//如果大于0 消息标题加上数量
                    titleList.set(1, Finder.findString(R.string.message) + "(" + newMsgCount.getTotalCount() + ")");
                } else {//如果没有就只是消息不加数量
                    titleList.set(1, Finder.findString(R.string.message));
                }
            }
        }
        // This runs even when the title did not change, and it needs initView to have set
        // tabPageIndicator first.
        tabPageIndicator.notifyDataSetChanged();
    }

    /**
     * MAIN mode delivers the event on the UI thread, where the title list and indicator are
     * touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewMsgCount newMsgCount) {
        notifyRefresh(newMsgCount);
    }
}
