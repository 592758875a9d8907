/*
 * Adds pull-to-refresh to a ScrollView; a pull may start only when it is scrolled fully to the
 * top. Children declared in the layout are sent into the ScrollView.
 */
package lib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPull() {
        // A scrollY of 0 means the top edge of the content is showing.
        return getRefreshableView().getScrollY() == 0;
    }

    /**
     * Children declared inside the widget in XML go into its ScrollView.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The base class adds its header and wrapper through super.addView, so they skip this
        // redirect; a ScrollView holds only one direct child.
        getRefreshableView().addView(child, index, params);
    }
}
