/*
 * Feeds a grid of tweet cards, binding each tweet's author, location, square video thumbnail, text
 * and counts into a recycled item view. Data only grows through addLast and shrinks through clear;
 * neither calls notifyDataSetChanged, so the caller must do that afterwards. Tapping the avatar
 * opens the author's user center and tapping elsewhere on the card opens the tweet details screen.
 */
package com.soltetor.unit.moments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soltetor.R;
import com.soltetor.app.utils.ImageLoader;
import com.soltetor.app.utils.PositionUtils;
import com.soltetor.app.utils.ViewHolder;
import com.soltetor.unit.user.profile.ucenter.UserCenterActivity;

import java.util.ArrayList;
import java.util.List;

import lib.utils.DeviceUtils;

public class TweetsListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Never null here, as the constructor always creates it, although several methods still check.
     */
    private List<Tweet> tweetList;

    public TweetsListAdapter(final Context context) {
        this.mContext = context;
        tweetList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Also drives BaseAdapter.isEmpty, which the list fragment uses to pick its empty or
        // no-more messages.
        return tweetList != null ? tweetList.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        // Positions at or past the end give null instead of throwing.
        return tweetList != null && position < tweetList.size() ? tweetList.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they change whenever items are cleared or inserted ahead.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Inflated only when no recycled view is offered; otherwise the old view is fully rebound
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tweets_list_item, parent, false);
        }

        // A position past the end, or a null tweet, returns the view unchanged, still showing
        // whatever it held before.
        if (position < tweetList.size()) {
            final Tweet tweet = tweetList.get(position);
            if (tweet != null) {
                ImageView tweetsListItemAvatarIv = ViewHolder.get(convertView, R.id.tweets_list_item_avatar_iv);
                // A fresh listener is set on every bind so a recycled cell opens the author of its
                // current tweet, not the previous one.
                tweetsListItemAvatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (tweet.getUser() != null) {
                            UserCenterActivity.launch(mContext, tweet.getUser().getId());
                        }
                    }
                });
                TextView tweetsListItemNicknameTv = ViewHolder.get(convertView, R.id.tweets_list_item_nickname_tv);
                TextView tweetsListItemPositionTv = ViewHolder.get(convertView, R.id.tweets_list_item_position_tv);
                TextView tweetsListItemLocationTv = ViewHolder.get(convertView, R.id.tweets_list_item_location_tv);
                ImageView tweetsListItemVideoImageIv = ViewHolder.get(convertView, R.id.tweets_list_item_video_image_iv);
                TextView tweetsListItemContentTv = ViewHolder.get(convertView, R.id.tweets_list_item_content_tv);
                TextView tweetsListItemThumbupCountTv = ViewHolder.get(convertView, R.id.tweets_list_item_thumbup_count_tv);
                TextView tweetsListItemCommentCountTv = ViewHolder.get(convertView, R.id.tweets_list_item_comment_count_tv);

                if (tweet.getUser() != null) {
                    ImageLoader.loadAvatar(mContext, tweet.getUser().getAvatarUrl(), tweetsListItemAvatarIv);
                    tweetsListItemNicknameTv.setText(TextUtils.isEmpty(tweet.getUser().getNickname())
                            ? "" : tweet.getUser().getNickname());
                    tweetsListItemPositionTv.setText(PositionUtils.getName(tweet.getUser().getPosition()));
                } else {
                    // Without a user a recycled cell would keep the previous tweet's author.
                    ImageLoader.loadAvatar(mContext, null, tweetsListItemAvatarIv);
                    tweetsListItemNicknameTv.setText("");
                    tweetsListItemPositionTv.setText("");
                }
                tweetsListItemLocationTv.setText(TextUtils.isEmpty(tweet.getLocation())
                        ? "火星" : tweet.getLocation());

                // The thumbnail is a square of half the screen width, so a screen 1080 pixels wide
                // gives 540 by 540; Glide is asked for that size too.
                final int width = DeviceUtils.getScreenWidth() / 2;
                final int height = width;

                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.video_image_placeholder_bg)
                        .override(width, height)
                        .error(R.drawable.video_image_error_bg)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                // A disk-cached high-priority load, with placeholder and error drawables so a
                // recycled cell does not keep showing the previous thumbnail.
                Glide.with(mContext)
                        .load(tweet.getVideoImageUrl())
                        .apply(options)
                        .into(tweetsListItemVideoImageIv);

                // Width is written to both sides so the view stays square and matches the override
                // size.
                tweetsListItemVideoImageIv.getLayoutParams().width = width;
                tweetsListItemVideoImageIv.getLayoutParams().height = width;
                tweetsListItemContentTv.setText(TextUtils.isEmpty(tweet.getContent())
                        ? "" : tweet.getContent());
                tweetsListItemThumbupCountTv.setText(String.valueOf(tweet.getThumbupCount()));
                tweetsListItemCommentCountTv.setText(String.valueOf(tweet.getCommentCount()));

                // Replaced on every bind for the same reason as the avatar listener.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        TweetDetailsActivity.launch(mContext, tweet);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Appends after the existing items, which is how both load-more pages and cached lists are
     * shown.
     */
    public void addLast(final List<Tweet> tweetList) {
        this.tweetList.addAll(tweetList);
    }

    /**
     * Used before a refresh appends its first page, so old and new items are not mixed.
     */
    public void clear() {
        if (tweetList != null) {
            tweetList.clear();
        }
    }
}
