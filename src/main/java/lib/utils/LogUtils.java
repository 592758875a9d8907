package lib.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs through android.util.Log only while isDebug is set.
 */
public class LogUtils {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, msg);
    }

    /**
     * Pretty-prints a JSON object or array; anything else is logged as it is.
     */
    public static void json(String tag, String json) {
        if (!isDebug) return;
        try {
            String s = json.trim();
            d(tag, s.startsWith("[") ? new JSONArray(s).toString(4) : new JSONObject(s).toString(4));
        } catch (JSONException e) {
            d(tag, json);
        }
    }
}
