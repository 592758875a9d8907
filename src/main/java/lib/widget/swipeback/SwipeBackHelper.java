package lib.widget.swipeback;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe from the left edge to close an activity. Each activity gets a SwipeBackPage in onCreate,
 * wrapped around its window content in onPostCreate, and dropped in onDestroy.
 */
public class SwipeBackHelper {
    /**
     * Pages in the order their activities were created.
     */
    private static final List<SwipeBackPage> sPages = new ArrayList<>();

    public static void onCreate(Activity activity) {
        sPages.add(new SwipeBackPage(activity));
    }

    public static void onPostCreate(Activity activity) {
        getCurrentPage(activity).attach();
    }

    public static void onDestroy(Activity activity) {
        sPages.remove(getCurrentPage(activity));
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        for (SwipeBackPage page : sPages) {
            if (page.mActivity == activity) {
                return page;
            }
        }
        return null;
    }

    /**
     * The page created before the given one, moved along with it when relating is enabled.
     */
    static SwipeBackPage getPrePage(SwipeBackPage page) {
        int index = sPages.indexOf(page);
        return index > 0 ? sPages.get(index - 1) : null;
    }
}
