/*
 * Shows a swiping image banner. init turns a list of Banner items into one ImageView page each,
 * loads each page's first image address with Glide and builds a row of indicator dots. The
 * ViewPager reports page changes to onPageSelected, which moves the selected dot and sets the
 * title; mBannerList, mBannerViews and mDotsArray share positions. startLoop posts a LoopRunnable
 * on a Handler that moves one page ahead every 5000 ms and wraps to the first, touches pause it,
 * and stopLoop cancels it. configPlaceholderImage and configErrorImage are read inside init, so
 * they only affect banners built after they are called.
 */
package lib.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib.base.R;

/**
 * 轮播图
 */
public class ViewPagerBanner extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private Context mContext;
    private BannersAdapter mViewPagerAdapter;
    private ImageView[] mDotsArray;
    private LinearLayout mDotsGroup;
    /**
     * Position whose dot is currently shown selected; setCurrentDot reads it to re-enable the
     * previous dot before moving it, and init resets it to 0.
     */
    private int mCurrentIndex;
    private List<ImageView> mBannerViews;
    private List<Banner> mBannerList;
    private Handler mHandler;
    private LoopRunnable mRunnable;
    /**
     * Set true by startLoop and false by stopLoop; the touch listener reads it on release to
     * decide whether auto-advance resumes.
     */
    private boolean mIsLoop = false;
    private ViewPager mViewPager;
    private TextView mTitleTv;
    /**
     * Zero means nothing configured, and init then uses the library's default placeholder;
     * errorImageResId follows the same rule.
     */
    private int placeholderImageResId;
    private int errorImageResId;
    private OnListener mListener;

    public ViewPagerBanner(Context context) {
        this(context, null);
    }

    /**
     * 初始化view
     *
     * @param context
     * @param attrs
     */
    public ViewPagerBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attaching the inflated layout to this view makes its children ours, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.viewpager_banner, this, true);
        mDotsGroup = findViewById(R.id.dots_group);
        mViewPager = findViewById(R.id.viewpager);
        mTitleTv = findViewById(R.id.title_tv);

        mViewPagerAdapter = new BannersAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);
        // Page selections from the pager reach onPageSelected, which keeps the dots and title in
        // step with the visible page.
        mViewPager.addOnPageChangeListener(this);

        mCurrentIndex = 0;

        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Pauses only; mIsLoop keeps whether the banner loops.
                        if (mHandler != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // After stopLoop, mIsLoop is false, so a touch only pauses and never
                        // restarts the loop.
                        if (mIsLoop) {
                            startLoop();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the ViewPager still handle the swipe. A touch pauses
                // auto-advance; lifting the finger, or a cancelled touch (CANCEL), restarts it
                // with a full 5000 ms delay when the banner loops.
                return false;
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The same position indexes mDotsArray, mBannerViews and mBannerList because init fills
        // all three from one list in one order.
        setCurrentDot(position);                //小圆点
        setCurrentTitle(position);
    }

    /**
     * 设置选中的dot
     *
     * @param position
     */
    private void setCurrentDot(int position) {
        // Out-of-range positions are ignored, and so is reselecting the current page, which would
        // otherwise re-enable the dot that was just disabled.
        if (position < 0 || position > mBannerViews.size() - 1 || mCurrentIndex == position) {
            return;
        }

        // A disabled dot marks the selection: the new page's dot is disabled and the old one
        // enabled again, as init does for dot 0.
        mDotsArray[position].setEnabled(false);
        mDotsArray[mCurrentIndex].setEnabled(true);
        mCurrentIndex = position;
    }


    /**
     * 根据viewpager当前的位置设置对应的文字标题
     *
     * @param position
     */
    private void setCurrentTitle(int position) {
        if (position < 0 || position > mBannerViews.size() - 1) {
            return;
        }
        mTitleTv.setText(mBannerList.get(position).getTitle());
    }


    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0, 6 dp gives
        // 12.5 and becomes 12; at density 3.0, 2.5 dp gives 8.0 and becomes 8.
        return (int) (dpValue * scale + 0.5f);
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics;
    }

    private float getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Each page is an ImageView from the list given to refresh, and that view is also the key
     * returned by instantiateItem, so isViewFromObject only needs an identity check.
     */
    private class BannersAdapter extends PagerAdapter {

        /**
         * After refresh this is the same list object as mBannerViews, so clearing and refilling it
         * in init changes what the adapter sees even before notifyDataSetChanged.
         */
        private List<ImageView> bannersList;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A position past the current list, left over from a longer earlier list, is skipped
            // instead of indexing out of bounds.
            if (position < bannersList.size()) {
                container.removeView(bannersList.get(position));
            }

        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            return bannersList != null ? bannersList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Object returnObject = null;
            // Positions outside the list add nothing and return null.
            if (bannersList != null && bannersList.size() > 0 && position < bannersList.size()) {
                container.addView(bannersList.get(position));
                returnObject = bannersList.get(position);
            }
            return returnObject;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged,
            // so a new list from init replaces all old views.
            return POSITION_NONE;
        }

        public void refresh(List<ImageView> bannersList) {
            this.bannersList = bannersList;
            this.notifyDataSetChanged();
        }
    }

    /*
     * 取以";"分隔的图片地址中的第一个，为空时返回空字符串
     */
    public String filterImageUrls(String picsUrls) {
        // Returns the part before the first ";": "a.jpg;b.jpg" gives "a.jpg", and ";b.jpg" gives
        // "" because split keeps the leading empty part.
        String tempUrl = "";
        if (TextUtils.isEmpty(picsUrls)) {
            return tempUrl;
        }
        List<String> picsList = new ArrayList<String>();
        if (picsUrls.contains(";")) {
            String[] picsArray = picsUrls.split(";");
            if (picsArray.length > 0) {
                for (int i = 0; i < picsArray.length; i++) {
                    picsList.add(i, picsArray[i]);
                }
            }
        } else {
            picsList.add(0, picsUrls);
        }

        // Only separators, e.g. ";;", leave no address.
        return picsList.isEmpty() ? tempUrl : picsList.get(0);

    }

    /**
     * 初始化banner列表
     *
     * @param bannerList
     * @param isLoop        是否循环轮换
     */
    public void init(List<Banner> bannerList, boolean isLoop) {
        // A null or empty list hides the whole banner and returns before dots, pages or the loop
        // are touched.
        if (bannerList != null && bannerList.size() > 0) {
            ViewPagerBanner.this.setVisibility(View.VISIBLE);
        } else {
            ViewPagerBanner.this.setVisibility(View.GONE);
            return;
        }

        //初始化dot
        mCurrentIndex = 0;
        mDotsGroup.removeAllViews();
        // A weight sum equal to the dot count; each dot still gets a fixed 6 dp size with 2.5 dp
        // margins on both sides.
        mDotsGroup.setWeightSum(bannerList.size());
        mDotsArray = new ImageView[bannerList.size()];
        for (int i = 0; i < bannerList.size(); i++) {
            mDotsArray[i] = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(mContext, 6),
                    dip2px(mContext, 6));
            //设置小圆点左右之间的间隔
            params.setMargins(dip2px(mContext, 2.5f), 0, dip2px(mContext, 2.5f), 0);

            mDotsArray[i].setImageResource(R.drawable.selector_dot_viewpagerbanner);
            mDotsGroup.addView(mDotsArray[i], params);
        }
        mDotsArray[mCurrentIndex].setEnabled(false);
        // One banner needs no indicator, so dots show only for two or more.
        if(bannerList.size() > 1){
            mDotsGroup.setVisibility(View.VISIBLE);
        }else{
            mDotsGroup.setVisibility(View.GONE);
        }

        // Old page views are taken off the pager before the lists are rebuilt.
        mViewPager.removeAllViews();
        if (mBannerViews == null) {
            mBannerViews = new ArrayList<ImageView>();
        } else {
            mBannerViews.clear();
        }

        // mBannerList and mBannerViews stay index-aligned, so one position serves both the title
        // and the dot.
        mBannerList = bannerList;
        ImageView[] bannersArray = new ImageView[mBannerList.size()];
        for (int i = 0; i < mBannerList.size(); i++) {
            bannersArray[i] = new ImageView(mContext);
            bannersArray[i].setScaleType(ImageView.ScaleType.FIT_XY);
            mBannerViews.add(bannersArray[i]);

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(placeholderImageResId == 0? R.drawable.bg_default_placeholder:placeholderImageResId)
                    .error(errorImageResId == 0? R.drawable.bg_default_error:errorImageResId)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // Only the first address of a ";"-separated imageUrl is loaded; an empty result shows
            // the error image.
            Glide.with(mContext).load(filterImageUrls(mBannerList.get(i).getImageUrl())).apply(options).into(bannersArray[i]);

            // The loop variable is copied to a final local so each click listener reports its own
            // page index.
            final int bannerIndex = i;
            bannersArray[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.onBannerClick(bannerIndex);
                    }
                }
            });
        }
        // The title is set directly because setCurrentItem(0) on a pager already at 0 may not call
        // onPageSelected.
        mTitleTv.setText(mBannerList.get(0).getTitle());
        mViewPagerAdapter.refresh(mBannerViews);
        mViewPager.setCurrentItem(mCurrentIndex);

        // Looping needs at least two pages; otherwise any pending advance from an earlier init is
        // cancelled.
        if (isLoop && bannerList.size() > 1) {
            startLoop();
        } else {
            stopLoop();
        }
    }

    /**
     * 配置轮播图相对于屏幕宽度的比例
     *
     * @param imgWidth
     * @param imgHeight
     */
    public void configWidthHeight(int imgWidth, int imgHeight) {
        // Scales the height by screen width over image width: a 1080-pixel screen and a 750 x 300
        // image give ratio 1.44 and a height of 432.
        float ratio = getScreenWidth() / imgWidth;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Without layout params, as before the view is added to a parent, nothing changes.
        if (layoutParams != null) {
            layoutParams.width = (int) getScreenWidth();
            layoutParams.height = (int) (imgHeight * ratio);
        }
    }

    /**
     * 配置占位图
     * @param placeholderImageResId 占位图的id
     */
    public void configPlaceholderImage(int placeholderImageResId) {
        this.placeholderImageResId = placeholderImageResId;
    }

    /**
     * 配置onError的时候的图片
     * @param errorImageResId error图片的id
     */
    public void configErrorImage(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    public void setOnListener(OnListener listener) {
        mListener = listener;
    }

    public interface OnListener {
        void onBannerClick(final int position);
    }

    /**
     * Holds the pager and adapter only through weak references, so a pending post does not keep
     * them reachable; once the pager is gone, run returns without posting again and the loop ends.
     */
    private static class LoopRunnable implements Runnable {
        private WeakReference<ViewPager> viewPagerWeakReference;
        private boolean isLoop;
        private Handler handler;
        private WeakReference<BannersAdapter> adapterWeakReference;

        private LoopRunnable(ViewPager viewPager, boolean isLoop, Handler handler, BannersAdapter adapter) {
            this.viewPagerWeakReference = new WeakReference<ViewPager>(viewPager);
            // mRunnable is created only inside startLoop after mIsLoop is set true, so this flag
            // is true there.
            this.isLoop = isLoop;
            this.handler = handler;
            this.adapterWeakReference = new WeakReference<BannersAdapter>(adapter);
        }

        @Override
        public void run() {
            if (viewPagerWeakReference == null || viewPagerWeakReference.get() == null) {
                return;
            }
            int currentItem = viewPagerWeakReference.get().getCurrentItem();
            // On the last page it wraps to the first: with three pages the order is 0, 1, 2, 0.
            if (adapterWeakReference != null && adapterWeakReference.get() != null && currentItem == adapterWeakReference.get().getCount() - 1) {
                viewPagerWeakReference.get().setCurrentItem(0);
            } else {
                viewPagerWeakReference.get().setCurrentItem(currentItem + 1);
            }
            if (isLoop) {
                // Each run posts itself again, and stopLoop or a touch ends the chain by removing
                // the pending callback.
                handler.postDelayed(this, 5000);
            }
        }
    }

    /**
     * 开始轮播
     */
    public void startLoop() {
        mIsLoop = true;
        if (mHandler == null) {
            // A Handler built this way uses the calling thread's Looper, so startLoop must first
            // be called on a thread that has one, such as the main thread.
            mHandler = new Handler();
        }
        if (mRunnable == null) {
            // The runnable is made once and reused, so removeCallbacks in stopLoop and in the
            // touch listener always targets the one that was posted.
            mRunnable = new LoopRunnable(mViewPager, mIsLoop, mHandler, mViewPagerAdapter);
        }
        // Removing first keeps one pending callback, since startLoop runs on every ACTION_UP or
        // ACTION_CANCEL of a looping banner and on each init.
        mHandler.removeCallbacks(mRunnable);
        // The first advance comes a full 5000 ms after starting, not at once.
        mHandler.postDelayed(mRunnable, 5000);
    }

    /**
     * 停止轮播
     */
    public void stopLoop() {
        mIsLoop = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
