package lib.app.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Application base: the app instance as a Context for the lib utilities, and a main-thread Handler.
 */
public class BaseApp extends Application {

    private static BaseApp sInstance;

    public static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in every process, unlike MainApplication's own instance.
        sInstance = this;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BaseApp getInstance() {
        return sInstance;
    }
}
