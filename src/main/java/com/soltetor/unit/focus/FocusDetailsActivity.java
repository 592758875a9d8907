/*
 * Shows one focus item as two ViewPager pages: the details fragment, which receives the launch
 * extras, and a comment list built with type 1 and the item id. A bottom bar writes a comment,
 * favourites the item, jumps to the comment page or shares the item. Comment and favourite open
 * sign-in when the user is not signed in. The Focus from the extras sets the first favourite
 * count, and FocusDetailsFragment can update it through notifyRefreshFavCount once its details
 * request returns.
 */
package com.soltetor.unit.focus;

import android.app.Fragment;
import android.app.FragmentManager;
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
import com.soltetor.app.utils.StringUtils;
import com.soltetor.unit.comment.CommentListFragment;
import com.soltetor.unit.comment.CommentPublishActivity;
import com.soltetor.unit.share.ShareActivity;
import com.soltetor.unit.share.ShareContent;
import com.soltetor.unit.welcome.SignInActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;

/**
 * 资讯详情页面
 */
public class FocusDetailsActivity extends BackActivity implements View.OnClickListener {
    private ViewPager viewPager;

    /**
     * Read from the extras under its simple class name and may be null; the actions check for
     * that.
     */
    private Focus focus;

    private TextView favoriteCountTV;

    private TextView commentCountTV;

    private ImageView favoriteIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dismissHeadView();
        setContentView(R.layout.focus_details_activity);
        Bundle bundle = getIntent().getExtras();

        //资讯详情
        FocusDetailsFragment focusDetailsFragment = new FocusDetailsFragment();
        focusDetailsFragment.setArguments(bundle);
        // This is the same key that FocusDetailsFragment reads, because both receive this bundle.
        focus = (Focus) bundle.getSerializable(Focus.class.getSimpleName());

        //资讯评论
        Bundle focusCommentsBundle = new Bundle();
        // Type 1 with the focus id matches the type 1 that CommentPublishActivity sends for
        // focus_id.
        focusCommentsBundle.putInt("type", 1);
        focusCommentsBundle.putString("id", focus != null ? focus.getId() : "");
        CommentListFragment commentListFragment = new CommentListFragment();
        commentListFragment.setArguments(focusCommentsBundle);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(focusDetailsFragment);
        fragmentList.add(commentListFragment);

        FocusPagerAdapter fragmentPagerAdapter = new FocusPagerAdapter(getFragmentManager(), fragmentList);
        viewPager = Finder.findView(this, R.id.viewpager_focus);
        viewPager.setAdapter(fragmentPagerAdapter);

        Finder.findView(this, R.id.write_comment_iv).setOnClickListener(this);
        Finder.findView(this, R.id.comment_count_iv).setOnClickListener(this);
        Finder.findView(this, R.id.share_iv).setOnClickListener(this);
        favoriteIV = Finder.findView(this, R.id.favorite_iv);
        favoriteIV.setOnClickListener(this);
        favoriteCountTV = Finder.findView(this, R.id.favorite_count_tv);
        // Both counts start hidden. Favourites are shown by the call at the end of onCreate,
        // comments only through notifyRefreshCommentCount.
        favoriteCountTV.setVisibility(View.GONE);
        commentCountTV = Finder.findView(this, R.id.comment_count_tv);
        commentCountTV.setVisibility(View.GONE);
        notifyRefreshFavCount(focus != null ? focus.getFavorites() : 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.write_comment_iv:
                doPublishComment();
                break;
            case R.id.favorite_iv:
                doPostFavoriteFocus();
                break;
            case R.id.comment_count_iv:
                jumpToCommentList();
                break;
            case R.id.share_iv:
                share();
                break;
        }
    }


    /**
     * The label is visible only above zero, but its text is set either way; a count of 0 stays
     * hidden yet holds "0", which the favourite callback later reads.
     */
    public void notifyRefreshFavCount(int count) {
        favoriteCountTV.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        favoriteCountTV.setText(String.valueOf(count));
    }

    public void notifyRefreshCommentCount(int count) {
        commentCountTV.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        commentCountTV.setText(String.valueOf(count));
    }

    /**
     * 发表评论
     */
    private void doPublishComment() {
        if (UserConfig.isSigninSuccess()) {
            // Passes focus_id as the extras key, so the publish screen sends type 1 with this id.
            CommentPublishActivity.launchActivity(this, "focus_id", focus != null ? focus.getId() : "");
        } else {
            ActivityUtils.launchActivity(this, SignInActivity.class);
        }
    }

    /**
     * 收藏资讯
     */
    private void doPostFavoriteFocus() {
        if (focus != null) {
            if (!UserConfig.isSigninSuccess()) {
                ActivityUtils.launchActivity(this, SignInActivity.class);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("focus_id", focus.getId());
                params.put("uid", UserConfig.getUID());
                params.put("token", UserConfig.getToken());
                VolleyClient.getInstance().doPost(Object.class, this, true, "/focus/fav", params, new OnResponseListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        // The count is read back from the label and raised locally without
                        // refetching; for example, a hidden "0" becomes a visible "1", and "3"
                        // becomes "4".
                        favoriteIV.setImageResource(R.drawable.favorite_h_ic);

                        int count = StringUtils.toInt(favoriteCountTV.getText().toString());
                        favoriteCountTV.setText(String.valueOf(count + 1));
                        favoriteCountTV.setVisibility((count + 1) > 0 ? View.VISIBLE : View.GONE);
                    }
                }, new OnErrorListener() {
                    @Override
                    public void onError(int errcode, String errmsg) {
                        ToastUtils.showErrorToast(errcode, errmsg, Finder.findString(R.string.favorite_failed));
                    }
                });
            }
        }
    }

    private void jumpToCommentList() {
        if (viewPager != null) {
            // Page 1 is the comment list, the second fragment added in onCreate.
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * 分享
     */
    private void share() {
        if (focus != null) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = focus.getTitle();
            shareContent.text = focus.getTitle();
            shareContent.imageUrl = focus.getImageUrl();
            // The share target is the item's H5 page, with the title used as both title and text.
            shareContent.jumpUrl = focus.getH5Url();
            ShareActivity.launchActivity(this, shareContent);
        }
    }


    /**
     * 资讯Adapter
     */
    class FocusPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public FocusPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int i) {
            // An index past the list returns null instead of throwing.
            return fragmentList != null && i < fragmentList.size() ? fragmentList.get(i) : null;
        }

        @Override
        public int getCount() {
            return fragmentList != null ? fragmentList.size() : 0;
        }

    }


}
