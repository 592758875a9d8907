/*
 * A horizontally scrolling row of TextView tabs kept in step with a ViewPager both ways. A tab
 * click sets the pager's page; the pager's page-selected callback calls setCurrentItem, which
 * recolours the tabs and scrolls the chosen tab towards the centre. setViewPager must come first
 * and the pager must already have its adapter, since notifyDataSetChanged reads both. Call
 * notifyDataSetChanged again whenever the page count or titles change.
 */
package lib.widget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page titled by getPageTitle. A tap selects its page, and the selected tab
 * follows the pager.
 */
public class TabPageIndicator extends HorizontalScrollView {
    /**
     * The only child of the scroll view; each tab's index in it equals its page position.
     */
    protected final LinearLayout mTabs;
    protected int mTextColor = 0xFF666666;
    protected int mSelectedColor = 0xFFE53935;
    /**
     * The last position passed to setCurrentItem, kept for recolouring and for subclass drawing.
     */
    protected int mSelected;
    private ViewPager mViewPager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Added beside the app's own listener rather than replacing it.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // 16 dp of horizontal padding on each side, e.g. 48 px at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener keeps its own page number.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is not set here: the pager's page-selected callback sets it,
                    // so the tabs always follow the pager.
                    mViewPager.setCurrentItem(page);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Applies the selection and colours to the tabs just built.
        setCurrentItem(mViewPager.getCurrentItem());
    }

    protected void setCurrentItem(int position) {
        mSelected = position;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            // Every tab is reset here, so at most one ends up selected and coloured.
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? mSelectedColor : mTextColor);
        }
        // E.g. a 200 px tab at left 500 in a 600 px wide strip scrolls to 500 - (600 - 200) / 2 =
        // 300, which puts the tab in the middle.
        View tab = mTabs.getChildAt(position);
        // Null when the position has no tab, e.g. with an empty adapter; the colours are still
        // reset but nothing scrolls.
        if (tab != null) {
            // Scrolls the selected tab towards the middle.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // Redraws so drawing that reads mSelected in dispatchDraw picks up the new tab.
        invalidate();
    }
}
