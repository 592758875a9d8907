/*
 * Pull-to-refresh web view that compares each over-scroll Y position with the previous one and
 * tells a listener whether the content moved down or up.
 */
package lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import lib.widget.pulltorefresh.PullToRefreshWebView;

public class CustomWebView extends PullToRefreshWebView {
	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts at 30, so a first over-scroll with Y above 30 counts as down and below 30 as up.
	 */
	private int lastScrollY = 30;

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

		Log.d(CustomWebView.class.getSimpleName(), "" + scrollX + ", " + scrollY + ", " + clampedX + ", " + clampedY + (onScrollChangeListener != null));
		// Equal positions fire nothing; the position is stored even without a listener so
		// comparisons stay current once one is set.
		if (lastScrollY < scrollY && onScrollChangeListener != null) {
			Log.d(CustomWebView.class.getSimpleName(), "向下滑");
			onScrollChangeListener.onScrollDown();
		} else if (lastScrollY > scrollY && onScrollChangeListener != null) {
			Log.d(CustomWebView.class.getSimpleName(), "向上滑");
			onScrollChangeListener.onScrollUp();
		}
		lastScrollY = scrollY;
	}

	private OnScrollChangeListener onScrollChangeListener;

	public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
		this.onScrollChangeListener = onScrollChangeListener;
	}

	public interface OnScrollChangeListener {
		/**
		 * 向下滑
		 */
	    void onScrollDown();

		/**
		 * 向上滑
		 */
		void onScrollUp();
	}

}
