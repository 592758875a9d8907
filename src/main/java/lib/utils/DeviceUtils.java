/*
 * Static device helpers: screen metrics read through the application instance's window service, a
 * Jelly Bean level check, and stored latitude and longitude.
 */
package lib.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import lib.app.base.BaseApp;

public class DeviceUtils {

	private static String mAppVersion = "";

	private static double mLatitude;
	private static double mLongitude;

	public static void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public static void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public static DisplayMetrics getDisplayMetrics() {
		// A fresh DisplayMetrics is filled from the default display on every call, so repeated
		// calls never share one object.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) BaseApp.getInstance().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 获取屏幕宽度（px）
	 */
	public static int getScreenWidth() {
		DisplayMetrics dm = getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * Returns true on Jelly Bean and on later levels.
	 */
	public static boolean isOnJellyBean(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

}
