/*
 * Shortcut lookups: typed view lookup by id within a view or activity, plus layout inflation,
 * strings, string arrays, drawables and colours resolved through the application instance's
 * resources.
 */
package lib.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import lib.app.base.BaseApp;

public class Finder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned, not here.
        return (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static View findLayout(int id) {
        // Inflating with no parent means the root layout params in the XML are not applied.
        return LayoutInflater.from(BaseApp.getInstance()).inflate(id,
                null, false);
    }

    public static String findString(int id) {
        return BaseApp.getInstance().getString(id);
    }

    public static String[] findStringArray(int id) {
        return BaseApp.getInstance().getResources().getStringArray(id);
    }

    public static Drawable findDrawable(int id) {
        return BaseApp.getInstance().getResources().getDrawable(id);
    }

    public static int findColor(int id) {
        return BaseApp.getInstance().getResources().getColor(id);
    }
}
