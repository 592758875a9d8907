package lib.widget.swipeback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Sits between the decor view and its content. A drag that starts within the edge percent of the
 * width moves the content right; let go past the close percent, it finishes the activity.
 */
public class SwipeBackPage extends FrameLayout {
    final Activity mActivity;
    private View mContent;
    private boolean mEnable = true;
    private float mEdgePercent = 0.1f;
    private float mClosePercent = 0.5f;
    private boolean mRelateEnable;
    private int mRelateOffset;
    private int mTouchSlop;
    private boolean mTracking;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    SwipeBackPage(Activity activity) {
        super(activity);
        mActivity = activity;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Moves the decor view's content into this page.
     */
    void attach() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent);
        decor.addView(this);
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        mEdgePercent = percent;
        return this;
    }

    /**
     * Lower sensitivity needs a longer move before the drag starts.
     */
    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        mTouchSlop = (int) (ViewConfiguration.get(mActivity).getScaledTouchSlop() / sensitivity);
        return this;
    }

    public SwipeBackPage setClosePercent(float percent) {
        mClosePercent = percent;
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        mRelateEnable = enable;
        return this;
    }

    /**
     * How far left (px) the page below sits when a drag starts; it comes back to 0 as this one
     * moves away.
     */
    public SwipeBackPage setSwipeRelateOffset(int offset) {
        mRelateOffset = offset;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return track(event) || mTracking;
    }

    private boolean track(MotionEvent event) {
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                mTracking = mEnable && mContent != null && mDownX <= getWidth() * mEdgePercent;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging && dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY)) {
                    mDragging = true;
                }
                if (mDragging) {
                    float x = Math.max(0, dx);
                    mContent.setTranslationX(x);
                    relate(-mRelateOffset * (1 - x / getWidth()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    relate(0);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() * mClosePercent) {
                        mActivity.finish();
                        mActivity.overridePendingTransition(0, 0);
                    } else {
                        mContent.setTranslationX(0);
                    }
                }
                mTracking = false;
                mDragging = false;
                break;
        }
        return mDragging;
    }

    /**
     * Moves the page below along (seen only through a translucent window).
     */
    private void relate(float translationX) {
        SwipeBackPage pre = SwipeBackHelper.getPrePage(this);
        if (mRelateEnable && pre != null && pre.mContent != null) {
            pre.mContent.setTranslationX(translationX);
        }
    }
}
