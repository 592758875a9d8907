/*
 * Arranges up to four pictures as a random collage inside a square whose side is the screen width.
 * One picture fills the square; with more, the first becomes a large tile and the rest stack in an
 * inner strip, and the outer orientation and the large tile's side are both drawn at random on
 * each setPics call. Clicks report the picture's index in the given list to an optional listener,
 * read at click time so it may be set before or after setPics.
 */
package lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Random;

public class PuzzlePicsView extends LinearLayout {
    /**
     * Holds the orientation drawn in the last setPics call; setPics reads it to size the large
     * tile and turn the strip.
     */
    int orientation = HORIZONTAL;
    private int width;
    private int height;

    public PuzzlePicsView(Context context) {
        this(context, null);
    }

    public PuzzlePicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor sets width and height to a square of screen width.
        width = Utils.getScreenWidth(getContext());
        height = width;
    }

    public PuzzlePicsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        width = Utils.getScreenWidth(getContext());
        height = width;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PuzzlePicsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        width = Utils.getScreenWidth(getContext());
        height = width;
    }

    public void setPics(List<String> picsList) {
        if (picsList == null || picsList.size() <= 0) {
            return;
        }
        // Each call clears earlier children, so repeated calls replace rather than add pictures.
        if (getChildCount() != 0) {
            removeAllViews();
        }

        orientation = Utils.isRandomHorizontal() ? HORIZONTAL : VERTICAL;
        setOrientation(orientation);
        int size = picsList.size();
        // Only the first four pictures are used, leaving at most three in the strip.
        if (picsList.size() > 4) {
            size = 4;
        }
        // With one picture no strip is built; the picture alone takes the square size and reports
        // index 0.
        if (size == 1) {
            final LoadImageView imageView = genImageView();
            imageView.load(picsList.get(0));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(0);
                    }
                }
            });
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            llp.weight = 1;
            llp.width = width;
            llp.height = height;
            addView(imageView, llp);
        } else {
            LinearLayout linearLayout = new LinearLayout(getContext());
            // The strip always runs across the outer orientation.
            linearLayout.setOrientation(orientation == HORIZONTAL ? VERTICAL : HORIZONTAL);
            // Weight sum equals the strip's picture count and each weight is 1, so the strip's
            // pictures share its length equally; three pictures each get a third.
            linearLayout.setWeightSum(size - 1);
            for (int index = 0; index < size - 1; index++) {
                final LoadImageView imageView = genImageView();
                // The strip holds list entries 1 to size-1; entry 0 is kept for the large tile.
                imageView.load(picsList.get(index + 1));
                // Copied into a final local because the anonymous listener cannot capture the
                // changing loop variable; each picture thus reports its own list index, such as 1,
                // 2 or 3.
                final int idx = index + 1;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(idx);
                        }
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                // Each strip picture has 2 dp on all sides, so neighbouring pictures sit 4 dp
                // apart.
                lp.topMargin = Utils.dip2px(getContext(), 2);
                lp.leftMargin = Utils.dip2px(getContext(), 2);
                lp.rightMargin = Utils.dip2px(getContext(), 2);
                lp.bottomMargin = Utils.dip2px(getContext(), 2);
                linearLayout.addView(imageView, lp);
            }
            final LoadImageView imageView = genImageView();
            imageView.load(picsList.get(0));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(0);
                    }
                }
            });
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            llp.weight = 1;
            // VERTICAL gives the large picture full width and half height, otherwise half width and
            // full height. For example, 1080 gives 1080x540 or 540x1080.
            llp.width = orientation == VERTICAL ? width : width / 2;
            llp.height = orientation == VERTICAL ? height / 2 : height;
            llp.topMargin = Utils.dip2px(getContext(), 2);
            llp.leftMargin = Utils.dip2px(getContext(), 2);
            llp.rightMargin = Utils.dip2px(getContext(), 2);
            llp.bottomMargin = Utils.dip2px(getContext(), 2);
            // A coin flip puts the large tile first or last; both children are added with the same
            // llp object, so the strip gets the large tile's size and margins.
            if (Utils.randomBoolean()) {
                addView(imageView, llp);
                addView(linearLayout, llp);
            } else {
                addView(linearLayout, llp);
                addView(imageView, llp);
            }
        }
    }

    private LoadImageView genImageView() {
        // Every picture view uses centre crop so differing aspect ratios fill their tile.
        LoadImageView imageView = new LoadImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Package-private, so only code in this package can implement it for setOnItemClickListener.
     */
    interface OnItemClickListener {
        /**
         * 点击
         *
         * @param index -- 点中第几个
         */
        void onItemClick(int index);
    }

    static class Utils {
        public static int dip2px(Context context, int dipValue) {
            // Converts dp to px rounding to nearest: 2 dp at density 2.75 gives 5.5 + 0.5 = 6 px.
            return (int) (dipValue * getDensity(context) + 0.5);
        }

        public static float getDensity(Context context) {
            return context.getResources().getDisplayMetrics().density;
        }

        public static int getScreenWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        public static boolean isRandomHorizontal() {
            // Each call creates a new Random, so orientation and side are independent draws on
            // every setPics.
            Random random = new Random();
            return random.nextBoolean();
        }

        public static boolean randomBoolean() {
            Random random = new Random();
            return random.nextBoolean();
        }
    }
}
