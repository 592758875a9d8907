/*
 * Posts toasts from any thread onto the application's main handler, from a string resource id or a
 * literal message, and builds error texts that fall back to a default tagged with the error code.
 */
package lib.utils;

import android.text.TextUtils;
import android.widget.Toast;

import lib.app.base.BaseApp;

public class ToastUtils {
    // show toast
    public static void showToast(String str) {
        dispatchToast(0, Toast.LENGTH_SHORT, str);
    }

    public static void showToast(int nId) {
        dispatchToast(nId, Toast.LENGTH_SHORT, "");
    }

    public static void showToastLong(String str) {
        dispatchToast(0, Toast.LENGTH_LONG, str);
    }

    public static void showToastLong(int nId) {
        dispatchToast(nId, Toast.LENGTH_LONG, "");
    }

    private static void dispatchToast(final int nId, final int time, final String msg) {
        try {
            // postAtFrontOfQueue puts the toast ahead of pending main-thread messages; an
            // exception while posting is only printed.
            BaseApp.mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    // Id 0 means no resource and an empty message means no text; the public
                    // methods pass one or the other, so one toast shows.
                    if (nId != 0)
                        Toast.makeText(BaseApp.getInstance().getApplicationContext(), nId, time).show();
                    if (!TextUtils.isEmpty(msg))
                        Toast.makeText(BaseApp.getInstance().getApplicationContext(), msg, time).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showErrorToast(int errorCode, String errorMessage,
                                      String defaultMessage) {
        // With an empty message, a default of "Failed" and code 404 give "Failed(404)".
        String info = TextUtils.isEmpty(errorMessage) ? defaultMessage + "(" + errorCode + ")"
                : errorMessage;
        showToast(info);
    }

    public static void showErrorToastLong(int errorCode, String errorMessage,
                                          String defaultMessage) {
        String info = TextUtils.isEmpty(errorMessage) ? defaultMessage + "(" + errorCode + ")"
                : errorMessage;
        showToastLong(info);
    }
}
