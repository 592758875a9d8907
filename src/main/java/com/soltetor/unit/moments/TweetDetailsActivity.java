/*
 * Shows one video tweet in a two-page pager: details first, then its comments. A bottom bar offers
 * favoriting, writing a comment and jumping to the comments page. The Tweet is read from the
 * launch intent and stored in a field, which the count badges, the is-favorited lookup and the
 * favorite request all use. A favorite request that succeeds highlights the icon and broadcasts
 * the incremented count as a RefreshTweetFavCount event.
 */
package com.soltetor.unit.moments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.unit.comment.CommentListFragment;
import com.soltetor.unit.comment.CommentPublishActivity;
import com.soltetor.unit.welcome.SignInActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * describe : 视频动态详情
 */
public class TweetDetailsActivity extends BackActivity implements View.OnClickListener {
    /**
     * May be null if the extras lack a Tweet. Every use below falls back to an empty id or zero
     * count.
     */
    private Tweet tweet;
    private ViewPager viewPager;
    private ImageView favoriteIV;
    private TextView commentCountTV;
    private TextView favoriteCountTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dismissHeadView();
        setContentView(R.layout.tweet_details_activity);
        Bundle bundle = getIntent().getExtras();
        TweetDetailsFragment tweetDetailsFragment = new TweetDetailsFragment();
        tweetDetailsFragment.setArguments(bundle);
        // The key is the Tweet class's simple name, matching launch(). The whole extras bundle is
        // also passed on to the details fragment.
        tweet = (Tweet) bundle.getSerializable(Tweet.class.getSimpleName());
        Bundle commentBundle = new Bundle();
        // The comment list receives type 3 and the tweet id, and falls back to an empty id when
        // there is no tweet.
        commentBundle.putInt("type", 3);
        commentBundle.putString("id", tweet != null ? tweet.getId() : "");
        CommentListFragment commentListFragment = new CommentListFragment();
        commentListFragment.setArguments(commentBundle);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(tweetDetailsFragment);
        fragmentList.add(commentListFragment);

        // Page 0 is the details fragment and page 1 is the comment list, the index
        // jumpToCommentList relies on.
        TweetPagerAdapter fragmentPagerAdapter = new TweetPagerAdapter(getFragmentManager(), fragmentList);
        viewPager = Finder.findView(this, R.id.tweet_details_viewpager);
        viewPager.setAdapter(fragmentPagerAdapter);
        favoriteIV = Finder.findView(this, R.id.favorite_iv);
        favoriteIV.setOnClickListener(this);
        Finder.findView(this, R.id.write_comment_iv).setOnClickListener(this);
        Finder.findView(this, R.id.comment_count_iv).setOnClickListener(this);
        commentCountTV = Finder.findView(this, R.id.comment_count_tv);
        // Both badges start hidden. The calls below show them only when the tweet's counts are
        // positive.
        commentCountTV.setVisibility(View.GONE);
        favoriteCountTV = Finder.findView(this, R.id.favorite_count_tv);
        favoriteCountTV.setVisibility(View.GONE);
        notifyRefreshFavCount(tweet != null ? tweet.getThumbupCount() : 0);
        notifyRefreshCommentCount(tweet != null ? tweet.getCommentCount() : 0);
        doGetIsFav();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite_iv:
                doPostFavoriteTweet();
                break;
            case R.id.write_comment_iv:
                doPublishComment();
                break;
            case R.id.comment_count_iv:
                jumpToCommentList();
                break;
        }
    }

    /**
     * Public, so other components can push a new count. A count of 0 or below hides the badge but
     * still sets its text.
     */
    public void notifyRefreshFavCount(int count) {
        favoriteCountTV.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        favoriteCountTV.setText(String.valueOf(count));
    }

    public void notifyRefreshCommentCount(int count) {
        commentCountTV.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        commentCountTV.setText(String.valueOf(count));
    }

    private void doPublishComment() {
        if (UserConfig.isSigninSuccess()) {
            CommentPublishActivity.launchActivity(this, "tweet_id", tweet != null ? tweet.getId() : "");
        } else {
            ActivityUtils.launchActivity(this, SignInActivity.class);
        }
    }

    private void jumpToCommentList() {
        if (viewPager != null) {
            // Smooth-scrolls to page 1, the comment list.
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Serves a fixed list of pre-built fragments. Positions past the end return null.
     */
    private class TweetPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        TweetPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList != null && position < fragmentList.size() ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList != null ? fragmentList.size() : 0;
        }
    }

    /**
     * Silently does nothing for a null context or tweet. The Tweet is put under the key onCreate
     * reads back.
     */
    public static void launch(Context context, Tweet tweet) {
        if (context == null || tweet == null) {
            return;
        }
        Intent intent = new Intent(context, TweetDetailsActivity.class);
        intent.putExtra(Tweet.class.getSimpleName(), tweet);
        context.startActivity(intent);
    }

    /**
     * Requires a tweet and a signed-in user; otherwise it redirects to sign-in. On error it shows
     * a toast with the favorite-failed fallback text.
     */
    private void doPostFavoriteTweet() {
        if (tweet == null) {
            return;
        }
        if (!UserConfig.isSigninSuccess()) {
            ActivityUtils.launchActivity(this, SignInActivity.class);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("tweet_id", tweet.getId());
        params.put("uid", UserConfig.getUID());
        params.put("token", UserConfig.getToken());
        VolleyClient.getInstance().doPost(Object.class, this, true, "/tweet/fav", params,
                new OnResponseListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        if (tweet == null) return;
                        // The count is derived from the stored tweet, which is not modified. For
                        // example, a count of 7 broadcasts 8, and every later success also
                        // broadcasts 8. The local badge is not updated here.
                        int count = tweet.getThumbupCount() + 1;
                        favoriteIV.setImageResource(R.drawable.favorite_h_ic);
                        EventBus.getDefault().post(new RefreshTweetFavCount(count));
                    }
                }, new OnErrorListener() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        ToastUtils.showErrorToast(errorCode, msg, Finder.findString(R.string.favorite_failed));
                    }
                });
    }

    /**
     * Skipped for users who are not signed in, leaving the layout's default icon. No error
     * listener is passed, so a failed lookup changes nothing.
     */
    private void doGetIsFav() {
        if (!UserConfig.isSigninSuccess()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("tweet_id", tweet != null ? tweet.getId() : "");
        params.put("token", UserConfig.getToken());
        params.put("uid", UserConfig.getUID());
        VolleyClient.getInstance().doGet(IsFav.class, TweetDetailsActivity.this, false, "/tweet/is_fav",
                params, new OnResponseListener<IsFav>() {
                    @Override
                    public void onResponse(IsFav isFav) {
                        // A null response or is_fav false both show the plain icon. Only an
                        // explicit true highlights it.
                        favoriteIV.setImageResource(isFav != null && isFav.isFav() ? R.drawable.favorite_h_ic : R.drawable.favorite_ic);
                    }
                }, null);
    }
}
