package com.soltetor.unit.focus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltetor.R;
import com.soltetor.app.utils.ImageLoader;
import com.soltetor.app.utils.jump.UriJumper;

import java.util.ArrayList;
import java.util.List;

import lib.widget.banner.Banner;
import lib.widget.banner.ViewPagerBanner;

class FocusListAdapter extends BaseAdapter {

    private List<Focus> mDataList;
    private List<Banner> mBannerDataList;
    private Context mContext;
    private int mViewTypeCount = 1;

    FocusListAdapter(Context context) {
        this(context, 1);
    }

    FocusListAdapter(Context context, int viewTypeCount) {
        mDataList = new ArrayList<>();
        mBannerDataList = new ArrayList<>();
        mContext = context;
        mViewTypeCount = viewTypeCount;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (mViewTypeCount == 2 && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return mViewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // 添加Banner
            BannerViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_banner, parent, false);
                viewHolder = new BannerViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BannerViewHolder) convertView.getTag();
            }

            if (mDataList != null && position < mDataList.size()) {
                if (mBannerDataList != null && !mBannerDataList.isEmpty()) {
                    viewHolder.viewPagerBanner.configWidthHeight(700, 400);
                    viewHolder.viewPagerBanner.configErrorImage(R.drawable.banner_default_bg);
                    viewHolder.viewPagerBanner.configPlaceholderImage(R.drawable.banner_default_bg);
                    viewHolder.viewPagerBanner.init(mBannerDataList, true);
                    viewHolder.viewPagerBanner.setOnListener(new ViewPagerBanner.OnListener() {
                        @Override
                        public void onBannerClick(int position) {
                            Banner b = mBannerDataList.get(position);
                            if (b != null) {
                                UriJumper.handle(mContext, b.getJumpUrl());
                            }
                        }
                    });
                }
            }

        } else if (getItemViewType(position) == 1) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.focus_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (mDataList != null && position < mDataList.size()) {
                Focus focus = mDataList.get(position);
                ImageLoader.loadImage(mContext, focus.getImageUrl(), viewHolder.picIv);

                // 内容类型 1视频
                viewHolder.typeIv.setVisibility(View.GONE);
                if (focus.getContentType() == 1) {
                    viewHolder.typeIv.setBackgroundResource(R.drawable.ic_video_play);
                    viewHolder.typeIv.setVisibility(View.VISIBLE);
                }

                viewHolder.titleTv.setText(focus.getTitle());
                viewHolder.timeTv.setText(focus.getCreateTime());
                viewHolder.commentsTv.setText(String.valueOf(focus.getComments()));
                viewHolder.collectionsTv.setText(String.valueOf(focus.getFavorites()));
            }
        }
        return convertView;
    }

    public void addItemLast(List<Focus> datas) {
        if (datas != null && !datas.isEmpty()) {
            mDataList.addAll(datas);
        }
    }

    public void addBanner(List<Banner> bannerList) {
        mBannerDataList = bannerList;
    }

    public void clear() {
        mDataList.clear();
    }

    @Override
    public boolean isEmpty() {
        return mDataList.isEmpty();
    }

    static class BannerViewHolder {

        @BindView(R.id.viewpagerbanner)
        ViewPagerBanner viewPagerBanner;

        BannerViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class ViewHolder {

        @BindView(R.id.pic_iv)
        ImageView picIv;
        @BindView(R.id.type_iv)
        ImageView typeIv;
        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.collections_tv)
        TextView collectionsTv;
        @BindView(R.id.comments_tv)
        TextView commentsTv;
        @BindView(R.id.time_tv)
        TextView timeTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
