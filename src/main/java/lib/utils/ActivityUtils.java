/*
 * Static helpers that start an activity from a context with optional extras and intent flags, and
 * finish an activity after a short delay.
 */
package lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 页面相关的工具类
 */
public class ActivityUtils {
	// launchActivity
	public static void launchActivity(Context from, Class<?> to, Bundle b, int flag) {
		if (from == null || to == null)
			return;
		Intent intent = new Intent(from, to);
		// A flag of -1, which the shorter overloads pass, means single-top; any other value
		// replaces all flags on the intent.
		intent.setFlags(flag == -1 ? Intent.FLAG_ACTIVITY_SINGLE_TOP : flag);
		if (b != null && b.size() > 0) {
			intent.putExtras(b);
		}
		from.startActivity(intent);
	}

	public static void launchActivity(Context from, Class<?> to, Bundle b) {
		launchActivity(from, to, b, -1);
	}

	public static void launchActivity(Context from, Class<?> to, int flag) {
		launchActivity(from, to, null, flag);
	}

	public static void launchActivity(Context from, Class<?> to) {
		launchActivity(from, to, null);
	}
	
	public static void finishDelay(final Activity activity) {
		// The Handler binds to the calling thread's looper, so call this from a looper thread;
		// finish runs 500 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		}, 500);
	}
}
