package lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import lib.app.base.BaseApp;

public class Tools {
    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName() {
        BaseApp app = BaseApp.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens this package's page in the app market.
     */
    public static void openAppMarket(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
