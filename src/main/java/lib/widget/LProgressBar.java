/*
 * A ProgressBar set to indeterminate after the XML attributes are applied, so it always spins with
 * no progress value.
 */
package lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loading spinner: an indeterminate ProgressBar.
 */
public class LProgressBar extends ProgressBar {

    public LProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
