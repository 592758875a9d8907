/*
 * Shows the user's favorites in a ViewPager that holds a single FavoriteFocusListFragment. That
 * fragment gets the activity's intent extras as its arguments. The title indicator is coloured and
 * bound to the pager, then hidden, so only the one page is visible. The header title comes from
 * getBackHeadViewTitle, and onClick handles no view ids.
 */
package com.soltetor.unit.user.favorites;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;

import java.util.ArrayList;
import java.util.List;

import lib.utils.Finder;
import lib.widget.viewpagerindicator.TitlePageIndicator;

public class FavoriteActivity extends BackActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TitlePageIndicator titlePageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_favorites_activity);

        // getExtras returns null when the intent has no extras, and the fragment then simply has
        // no arguments.
        Bundle bundle = getIntent().getExtras();

        FavoriteFocusListFragment favoriteFocusListFragment = new FavoriteFocusListFragment();
        favoriteFocusListFragment.setArguments(bundle);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(favoriteFocusListFragment);

        FocusPagerAdapter fragmentPagerAdapter = new FocusPagerAdapter(getFragmentManager(), fragmentList);
        viewPager = Finder.findView(this, R.id.viewpager_favorites);
        viewPager.setAdapter(fragmentPagerAdapter);

        titlePageIndicator = Finder.findView(this, R.id.indicator_favorites);
        titlePageIndicator.setTextColor(Finder.findColor(R.color.common_titlepagerindicator_title_unselected));
        titlePageIndicator.setSelectedColor(Finder.findColor(R.color.common_titlepagerindicator_title_selected));
        titlePageIndicator.setFooterColor(Finder.findColor(R.color.common_titlepagerindicator_underline));
        titlePageIndicator.setViewPager(viewPager);
        // The indicator stays bound to the pager while it is hidden, so showing it again needs no
        // further setup.
        titlePageIndicator.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public String getBackHeadViewTitle() {
        return Finder.findString(R.string.my_favorites);
    }

    /**
     * Serves the fragments from a fixed list. A null list counts as zero pages, and a position
     * past the end returns null instead of throwing.
     */
    class FocusPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public FocusPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
            super(fragmentManager);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return null != fragmentList ? fragmentList.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return null != fragmentList && position < fragmentList.size() ? fragmentList.get(position) : null;
        }
    }
}
