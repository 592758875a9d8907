/*
 * Lays out up to three pictures side by side from a list or a semicolon-separated URL string, each
 * loaded by Glide with centre crop, placeholder and error drawables. The string form splits into a
 * list and hands it to the list form, which rebuilds all children on each call. Each cell gets an
 * equal share of screen width and a 4:7 height, with 2 dp gaps between neighbours.
 */
package lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import lib.base.R;

public class HorizontalPicsView extends LinearLayout {
    public HorizontalPicsView(Context context) {
        super(context, null);
    }

    public HorizontalPicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalPicsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalPicsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPics(String url) {
        if (TextUtils.isEmpty(url))
            return;
        List<String> picsList = new ArrayList<>();
        // A string like "a;b;c" yields three entries; split drops trailing empty parts, so "a;b;"
        // gives two, while an empty part in the middle stays as an empty URL.
        if (url.contains(";")) {
            String[] urlArray = url.split(";");
            if (urlArray != null && urlArray.length > 0) {
                for (int i = 0, size = urlArray.length; i < size; i++) {
                    picsList.add(i, urlArray[i]);
                }
            }
        } else {
            picsList.add(0, url);
        }
        setPics(picsList);
    }

    public void setPics(List<String> picsList) {
        if (picsList == null || picsList.size() <= 0) {
            return;
        }
        if (getChildCount() != 0) {
            removeAllViews();
        }
        setOrientation(HORIZONTAL);
        int size = picsList.size();
        // Lists longer than three show only the first three; the rest are ignored.
        if (picsList.size() > 3) {
            size = 3;
        }
        setWeightSum(size);
        for (int index = 0; index < size; index++) {
            ImageView imageView = new ImageView(getContext());
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.bg_default_placeholder)
                    .error(R.drawable.bg_default_error)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext()).load(picsList.get(index)).apply(options).into(imageView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            // With several cells the first gets a right margin, the last a left margin and middle
            // ones both, so each gap is 4 dp; a single cell gets none.
            if (size > 1 && index == 0) {
                lp.rightMargin = Utils.dip2px(getContext(), 2);
            } else if (size > 1 && (index + 1) == size) {
                lp.leftMargin = Utils.dip2px(getContext(), 2);
            } else if (size > 1) {
                lp.leftMargin = Utils.dip2px(getContext(), 2);
                lp.rightMargin = Utils.dip2px(getContext(), 2);
            }
            // Width divides the full screen width by the count, so 1080 px and three pictures give
            // 360 wide and 360 / 7 * 4 = 204 high, integer division rounding down first.
            lp.width = Utils.getScreenWidth(getContext()) / size;
            lp.height = lp.width / 7 * 4;
            addView(imageView, lp);
        }
    }

    static class Utils {
        public static int dip2px(Context context, int dipValue) {
            return (int) (dipValue * getDensity(context) + 0.5);
        }

        public static float getDensity(Context context) {
            return context.getResources().getDisplayMetrics().density;
        }

        public static int getScreenWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
    }
}
