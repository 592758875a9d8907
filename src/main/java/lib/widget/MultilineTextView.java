package lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Multi-line text (sub-comments); styled text from Html.fromHtml keeps its spans.
 */
public class MultilineTextView extends TextView {

    public MultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(CharSequence text) {
        setText(text);
    }

    public void setUseDefault(boolean useDefault) {
        // TextView's own line layout is the only one here, so there is nothing to switch.
    }
}
