/*
 * Handles touch in two stages. onInterceptTouchEvent watches a gesture on its way to the child and
 * takes it over once it moves down more than the touch slop while canPull holds. onTouchEvent then
 * slides the header in, and on release either starts a refresh or hides the header. mDownY,
 * mPulling and mRefreshing are shared by both handlers. While mRefreshing is set no new pull can
 * begin, so onRefreshComplete must be called before the next one.
 */
package lib.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a pull header above the refreshable view the subclass creates.
 * Pulling down past THRESHOLD_DP while the view is at its top and letting go shows the
 * refreshing header and calls onRefresh once; onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Distance in dp the finger must move past the down point for a release to refresh; the same
     * distance switches the header text.
     */
    private static final int THRESHOLD_DP = 80;

    public enum Mode {
        PULL_FROM_START, DISABLED
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final LinearLayout mHeader;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    /**
     * Holds the refreshable view, and an empty view where one is set.
     */
    protected final FrameLayout mWrapper;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mThreshold;
    private final int mHeaderHeight;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // E.g. 80 dp at density 2.75 gives 220 px.
        mThreshold = (int) (THRESHOLD_DP * density);

        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeader.addView(mHeaderProgress);
        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(Color.GRAY);
        mHeaderText.setPadding((int) (8 * density), 0, 0, 0);
        mHeader.addView(mHeaderText);
        // Measured once with unspecified specs, so the height is known before the first layout; a
        // pull uses it as the negative top margin that starts the header out of sight.
        mHeader.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mHeaderHeight = mHeader.getMeasuredHeight();
        // GONE takes the header out of layout until a pull or a refresh shows it.
        mHeader.setVisibility(GONE);
        // super.addView: PullToRefreshScrollView's addView sends children into its ScrollView.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Called from this constructor, so a subclass's implementation runs before that subclass's
        // own fields are set and cannot rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        // The view gets the widget's XML attributes but not its id, which stays the widget's.
        mRefreshableView.setId(NO_ID);
        mWrapper = new FrameLayout(context);
        mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 makes the wrapper fill whatever height the header leaves.
        super.addView(mWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True while the refreshable view shows its top, so a pull down can start.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private boolean canPull() {
        // Disabled mode, a refresh in progress or a view not at its top each stop a new pull.
        return mMode != Mode.DISABLED && !mRefreshing && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts here and clears the pull state left by the previous one.
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward motion counts: the difference must be positive and larger than the
                // slop, so an upward drag never starts a pull.
                if (!mPulling && canPull() && event.getY() - mDownY > mTouchSlop) {
                    mPulling = true;
                }
                break;
        }
        // Returning true takes the gesture from the child, which gets ACTION_CANCEL; the later
        // events come to onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Measured from the down point recorded by whichever handler saw ACTION_DOWN.
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty list).
                mDownY = event.getY();
                // Claiming the down only when a pull could start lets the later moves arrive here;
                // otherwise the gesture is not consumed.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && canPull() && dy > mTouchSlop) {
                    mPulling = true;
                }
                // E.g. with a 40 px header, dy 40 gives top margin 20 - 40 = -20, and dy 80 or
                // more gives 0; the min caps the header at its natural place.
                if (mPulling) {
                    mHeader.setVisibility(VISIBLE);
                    // The spinner belongs to the refreshing state; during a pull only the text
                    // shows.
                    mHeaderProgress.setVisibility(GONE);
                    // The text changes at the same distance that ACTION_UP checks before
                    // refreshing.
                    mHeaderText.setText(dy >= mThreshold ? "释放刷新" : "下拉刷新");
                    // The header slides in at half the finger's distance.
                    setHeaderTop((int) Math.min(0, dy / 2 - mHeaderHeight));
                }
                return mPulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never became a pull is not consumed.
                if (!mPulling) return false;
                mPulling = false;
                // The header goes back to its natural position, whether it is about to show the
                // refresh state or be hidden.
                setHeaderTop(0);
                // A cancel never refreshes, even past the threshold; e.g. with a 220 px threshold,
                // release at dy 230 refreshes and release at dy 200 only hides the header.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dy >= mThreshold) {
                    setRefreshing();
                } else {
                    mHeader.setVisibility(GONE);
                }
                return true;
        }
        return false;
    }

    private void setHeaderTop(int top) {
        ((LayoutParams) mHeader.getLayoutParams()).topMargin = top;
        // A new margin takes effect only after a fresh layout pass.
        mHeader.requestLayout();
    }

    private void setRefreshing() {
        // Set before the listener runs, so a listener that calls onRefreshComplete straight away
        // leaves the widget idle.
        mRefreshing = true;
        mHeader.setVisibility(VISIBLE);
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderText.setText("正在刷新…");
        if (mOnRefreshListener != null) {
            // Runs inside onTouchEvent on the UI thread; the refreshing header stays until
            // onRefreshComplete is called.
            mOnRefreshListener.onRefresh(this);
        }
    }
}
