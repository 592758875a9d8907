/*
 * Shows one tweet's author, time, place, video, text and counts in a pull-to-refresh scroll view.
 * The tweet passed in the arguments is drawn as soon as the views are found, and each pull asks
 * the server for that tweet's details and redraws from the reply. Every request path ends in
 * notifyRefresh, which stops the refresh animation whether or not data arrived. A main-thread
 * event bus subscriber updates only the thumb-up count.
 */
package com.soltetor.unit.moments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.utils.ImageLoader;
import com.soltetor.app.utils.PositionUtils;
import com.soltetor.unit.user.profile.ucenter.UserCenterActivity;

import java.util.HashMap;

import lib.utils.Finder;
import lib.widget.pulltorefresh.PullToRefreshBase;
import lib.widget.pulltorefresh.PullToRefreshScrollView;
import lib.widget.video.VideoView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ALL")
public class TweetDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set from the arguments before initView runs; server replies redraw the views but never
     * replace this field, so the id sent on refresh and the avatar click target stay those of the
     * passed tweet.
     */
    private Tweet tweet;

    private ImageView avatarIv;
    private TextView nicknameTv;
    private TextView positionTv;
    private TextView timeTv;
    private TextView locationTv;
    private VideoView videoView;
    private TextView contentTv;
    private TextView thumbupCountTv;
    private TextView commentCountTv;

    private PullToRefreshScrollView momentsTweetDetailsPulltorefreshscrollview;

    public TweetDetailsFragment() {
        super();
    }

    /**
     * The tweet is read under the key of Tweet's simple class name, so the launcher must store it
     * under that same key, or this stays null and refresh sends no request.
     */
    @Override
    public void onFetchBundle(final Bundle bundle) {
        tweet = (Tweet) bundle.getSerializable(Tweet.class.getSimpleName());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return onCreateView(R.layout.tweet_details_fragment, container, false);
    }

    /**
     * The video view follows the fragment's lifecycle; the null check covers a call that arrives
     * before initView has assigned the field.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    @Override
    public void initView() {
        avatarIv = Finder.findView(mRootView, R.id.moments_tweet_details_avatar_iv);
        nicknameTv = Finder.findView(mRootView, R.id.moments_tweet_details_nickname_tv);
        positionTv = Finder.findView(mRootView, R.id.moments_tweet_details_position_tv);
        timeTv = Finder.findView(mRootView, R.id.moments_tweet_details_time_tv);
        locationTv = Finder.findView(mRootView, R.id.moments_tweet_details_location_tv);
        videoView = Finder.findView(mRootView, R.id.moments_tweet_details_videoview_iv);
        contentTv = Finder.findView(mRootView, R.id.moments_tweet_details_content_tv);
        thumbupCountTv = Finder.findView(mRootView, R.id.moments_tweet_details_thumbup_count_tv);
        commentCountTv = Finder.findView(mRootView, R.id.moments_tweet_details_comment_count_tv);

        momentsTweetDetailsPulltorefreshscrollview = Finder.findView(mRootView, R.id.moments_tweet_details_pulltorefreshscrollview);
        // A pull is the only trigger for a server fetch; opening the screen shows the passed tweet
        // without a request.
        momentsTweetDetailsPulltorefreshscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                doGetTweetDetails();
            }
        });

        // Runs after every view field is set, because notifyRefresh writes into all of them.
        notifyRefresh(tweet);
    }

    @Override
    public boolean registerEventBus() {
        return true;
    }

    /**
     * Without a tweet or with an empty id, no request is sent and the refresh just ends.
     */
    private void doGetTweetDetails() {
        if (tweet != null && !TextUtils.isEmpty(tweet.getId())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("tweet_id", tweet.getId());

            VolleyClient.getInstance().doGet(Tweet.class, getActivity(), false, "/tweet/details", params
                    , new OnResponseListener<Tweet>() {
                        @Override
                        public void onResponse(final Tweet tweet) {
                            notifyRefresh(tweet);
                        }
                    }, new OnErrorListener() {
                        @Override
                        public void onError(int code, String msg) {
                            // On failure only the animation stops and the views keep what they
                            // last showed.
                            notifyRefresh(null);
                        }
                    });
        } else {
            notifyRefresh(null);
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // The avatar gets this listener only inside notifyRefresh and only when the tweet has
            // a user, so a tweet without a user never reaches this case.
            case R.id.moments_tweet_details_avatar_iv:
                if (tweet != null && tweet.getUser() != null) {
                    UserCenterActivity.launch(getActivity(), tweet.getUser().getId());
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RefreshTweetFavCount event) {
        // A count of zero or below is ignored, so an event can raise the shown number but can
        // never clear it.
        if (event != null && event.favCount > 0) {
            thumbupCountTv.setText(String.valueOf(event.favCount));
        }
    }

    private void notifyRefresh(final Tweet tweet) {
        // Ended before the null check so a failed or empty fetch still releases the pull gesture.
        momentsTweetDetailsPulltorefreshscrollview.onRefreshComplete();

        // A null tweet leaves every view untouched.
        if (tweet != null) {
            if (tweet.getUser() != null) {
                ImageLoader.loadAvatar(getActivity(), tweet.getUser().getAvatarUrl(), avatarIv);
                avatarIv.setOnClickListener(this);
                nicknameTv.setText(TextUtils.isEmpty(tweet.getUser().getNickname())
                        ? "" : tweet.getUser().getNickname());
                positionTv.setText(PositionUtils.getName(tweet.getUser().getPosition()));
            }
            timeTv.setText(TextUtils.isEmpty(tweet.getCreateTime()) ? "" : tweet.getCreateTime());
            // An empty location shows a fixed fallback text instead of a blank.
            locationTv.setText(TextUtils.isEmpty(tweet.getLocation()) ? "火星" : tweet.getLocation());
            // Skipped while a video is playing so a refresh does not restart it; a stopped video
            // is set up again with auto-play and replay.
            if (!videoView.isPlaying()) {
                videoView.setAutoPlay(true);
                videoView.setReplay(true);
                videoView.init(tweet.getVideoImageUrl(), tweet.getVideoUrl());
            }
            contentTv.setText(TextUtils.isEmpty(tweet.getContent()) ? "" : tweet.getContent());
            // Counts are shown as plain numbers, so 0 appears as "0" rather than blank.
            thumbupCountTv.setText(String.valueOf(tweet.getThumbupCount()));
            commentCountTv.setText(String.valueOf(tweet.getCommentCount()));
        }
    }
}
