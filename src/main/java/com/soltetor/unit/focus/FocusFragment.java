/*
 * Loads the focus columns and shows one tab page for each column. initView connects the adapter to
 * the ViewPager and the TabPageIndicator before it requests /focus/column/list, so refresh can
 * update both. A non-null response is stored under focus_columns. A non-empty response fills the
 * tabs, and an empty one shows the no-data tip. onRetry, called from the empty view, sends the
 * same request again.
 */
package com.soltetor.unit.focus;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.config.AppConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.pojo.Column;
import com.soltetor.app.widget.EmptyView;

import java.util.Arrays;
import java.util.List;

import lib.utils.Finder;
import lib.widget.viewpagerindicator.TabPageIndicator;

/**
 * 资讯分类界面
 */
public class FocusFragment extends BaseFragment implements EmptyView.OnRetryListener{

    private TabIndicatorPagerAdapter fragmentPagerAdapter;

    private TabPageIndicator tabPageIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(R.layout.focus_fragment, container, false, this);
    }

    @Override
    public void initView() {
        // Starts with null columns, so there are no pages until the request returns.
        fragmentPagerAdapter = new TabIndicatorPagerAdapter(getChildFragmentManager(), null);
        ViewPager viewPager = Finder.findView(mRootView, R.id.viewpager_focus);
        viewPager.setAdapter(fragmentPagerAdapter);
        tabPageIndicator = Finder.findView(mRootView, R.id.indicator_focus);
        tabPageIndicator.setViewPager(viewPager);

        doGetFocusColumns();
    }

    @Override
    public void onRetry() {
        doGetFocusColumns();
    }

    /**
     * 获取资讯分类
     */
    private void doGetFocusColumns() {
        VolleyClient.getInstance().doGetArray(Column.class, getActivity(), false, "/focus/column/list", null, new OnResponseListener<List<Column>>() {

            @Override
            public void onResponse(List<Column> columns) {
                if(columns != null){
                    // The list is saved even when empty, replacing earlier columns; a later
                    // network failure then finds length 0 and shows the refresh tip.
                    AppConfig.setColumns(columns.toArray(), "focus_columns");
                }
                if (columns != null && !columns.isEmpty()) {
                    fragmentPagerAdapter.refresh(columns);
                    dismissEmptyView();
                } else {
                    showEmptyTip(Finder.findString(R.string.error_view_no_data));
                }
            }
        }, new OnErrorListener() {
            @Override
            public void onError(int errcode, String errmsg) {
                // Network failure uses the stored columns if any exist. When none or an empty list
                // is stored, it shows the click-to-refresh tip.
                if (AppConfig.getColumns("focus_columns") != null && AppConfig.getColumns("focus_columns").length > 0) {
                    fragmentPagerAdapter.refresh(Arrays.asList(AppConfig.getColumns("focus_columns")));
                    dismissEmptyView();
                } else {
                    showEmptyTip(Finder.findString(R.string.error_view_click_to_refresh));
                }
            }
        });
    }

    /**
     * 资讯列表适配器
     */
    class TabIndicatorPagerAdapter extends FragmentPagerAdapter {

        private List<Column> columns;

        public TabIndicatorPagerAdapter(FragmentManager fm, List<Column> columns) {
            super(fm);
            this.columns = columns;
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            // Because getCount equals the list size, the modulo leaves every valid index
            // unchanged; with 3 columns, page 2 gets the id of column 2.
            bundle.putString("column_id", columns != null ? columns.get(i % columns.size()).getId() : "");
            Fragment fragment;
            // Only the first page is the banner variant; every other page is a plain list.
            if (i == 0) {
                fragment = new BannerFocusListFragment();
            } else {
                fragment = new FocusListFragment();
            }
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return columns != null ? columns.get(position % columns.size()).getName() : "";
        }

        @Override
        public int getCount() {
            return columns != null ? columns.size() : 0;
        }

        /**
         * The pager and the indicator are both notified so the tabs match the new list;
         * tabPageIndicator is set in initView before any request.
         */
        public void refresh(List<Column> columns) {
            this.columns = columns;
            notifyDataSetChanged();
            tabPageIndicator.notifyDataSetChanged();
        }
    }
}
