/*
 * Adds colour setters to the tab row and, after the children are drawn, paints a bar along the
 * bottom edge under the selected tab. The bar starts in the selected colour but uses its own
 * Paint, so a later setSelectedColor leaves it as it is; only setFooterColor changes it.
 */
package lib.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page titles with a footer line under the selected one, in the colours set.
 */
public class TitlePageIndicator extends TabPageIndicator {
    private final Paint mFooterPaint = new Paint();
    private final int mFooterHeight;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bar height is 2 dp, e.g. 6 px at density 3.
        mFooterHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mFooterPaint.setColor(mSelectedColor);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        // Runs the selection again, so the existing tabs take the new colour at once.
        setCurrentItem(mSelected);
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        setCurrentItem(mSelected);
    }

    public void setFooterColor(int color) {
        mFooterPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = mTabs.getChildAt(mSelected);
        if (tab != null) {
            // Tab positions are relative to mTabs, so its left is added; the rectangle is in the
            // scroll view's content coordinates and moves with the tabs as they scroll.
            canvas.drawRect(mTabs.getLeft() + tab.getLeft(), getHeight() - mFooterHeight,
                    mTabs.getLeft() + tab.getRight(), getHeight(), mFooterPaint);
        }
    }
}
