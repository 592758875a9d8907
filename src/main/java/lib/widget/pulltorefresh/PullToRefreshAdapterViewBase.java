/*
 * Adds list and grid behaviour on top of PullToRefreshBase. Its own scroll listener on the
 * AbsListView records after each scroll whether the last item is on screen. When scrolling comes
 * to rest it fires the last-item listener, and it forwards both callbacks to the listener given to
 * setOnScrollListener. A pull may start only when the first item sits at the top. The other
 * methods pass straight through to the refreshable view.
 */
package lib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh for list and grid: passes adapter, empty view and item clicks to the view, and
 * calls onLastItemVisible when scrolling stops with the last item shown.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    private boolean mLastItemVisible;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed only here; callers should use this widget's setOnScrollListener, because
        // setting a scroll listener on the view itself replaces this one and ends last-item
        // detection.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on every change to idle while the end is showing, so each repeated fling
                // at the bottom calls it again.
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // E.g. 20 items with first visible 17 and 3 visible: 17 + 3 >= 20 is true. An
                // empty adapter (total 0) never counts as being at the end.
                mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    protected boolean isReadyForPull() {
        T view = getRefreshableView();
        // The first child's top at or below the top padding means nothing is scrolled off above; a
        // view with no children counts as being at its top.
        return view.getFirstVisiblePosition() == 0
                && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= view.getPaddingTop());
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /**
     * Called alongside the internal listener that detects the last item.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * The empty view goes over the list, which AdapterView hides while the adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        // The empty view shares the wrapper frame with the list and is added above it; a view that
        // already has a parent cannot be added here.
        mWrapper.addView(emptyView);
        getRefreshableView().setEmptyView(emptyView);
    }
}
