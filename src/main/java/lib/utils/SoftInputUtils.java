/*
 * Shows the soft keyboard for an edit field after a delay, and hides it for whichever view
 * currently has focus in an activity.
 */
package lib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftInputUtils {
    public static void popupSoftInput(final EditText edittext) {
        if (edittext == null)
            return;
        // Runs 500 ms later on the looper of the calling thread, so the call must come from a
        // looper thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edittext.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edittext, 0);
            }

        }, 500);
    }

    /**
     * 关闭输入法
     */
    public static void hideSoftInput(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = activity.getCurrentFocus();
            // Without a focused view there is no window token to hide from, so nothing happens.
            if (v != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
