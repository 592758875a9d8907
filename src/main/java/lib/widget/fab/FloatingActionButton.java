/*
 * Round button whose show and hide either snap at once or run a 200 ms scale animation. Each call
 * first cancels any running animation, so the latest call decides the final state. The constructor
 * gives it a translucent dark oval background, a 6 dp shadow and a default icon when the layout
 * supplies none.
 */
package lib.widget.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round floating button that can be shown and hidden, with or without a scale animation.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xCC333333);
        setBackground(circle);
        // Elevation is in pixels: 6 dp times density, e.g. 18 px at density 3.
        setElevation(6 * getResources().getDisplayMetrics().density);
        if (getDrawable() == null) {
            setImageResource(android.R.drawable.ic_menu_revert);
        }
    }

    public void show(boolean animate) {
        // Cancelling also drops a pending hide's end action.
        animate().cancel();
        setVisibility(VISIBLE);
        if (animate) {
            animate().scaleX(1f).scaleY(1f).setDuration(200);
        } else {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    public void hide(boolean animate) {
        animate().cancel();
        if (animate) {
            // Visibility changes to GONE only once the shrink ends, so the button keeps its place
            // in the layout while it animates.
            animate().scaleX(0f).scaleY(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
        } else {
            setVisibility(GONE);
        }
    }
}
