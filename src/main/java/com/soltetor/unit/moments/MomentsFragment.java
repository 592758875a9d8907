/*
 * Publishes a recorded video tweet from the moments tab and hosts the tweet list pager. Tapping
 * the publish button checks sign-in, requests camera, storage and microphone access, then opens
 * the small-video recorder. A TweetPublishEvent received on the main thread starts a fixed chain.
 * The video file is uploaded first, then its cover image, then the tweet itself is posted. The
 * tweet and the two uploaded URLs are held in fields between steps. Each step starts only from the
 * previous step's success callback, and any failure ends the chain through publishTweetFailed.
 */
package com.soltetor.unit.moments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.event.RefreshEvent;
import com.soltetor.app.event.TweetPublishEvent;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.cloud.QiniuClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.utils.ImageLoader;
import com.soltetor.unit.video.MediaRecorderActivity;
import com.soltetor.unit.video.VideoUtils;
import com.soltetor.unit.welcome.SignInActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;
import lib.widget.viewpagerindicator.TabPageIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * describe : 动态Fragment
 */
public class MomentsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds a single title, so the pager adapter reports exactly one page.
     */
    private String[] titles = {Finder.findString(R.string.moments_default_title)};
    /**
     * Parallel to titles. Its one slot is never assigned here, so getItem passes whatever it holds
     * at index 0 as the "api" argument.
     */
    private String[] apis = new String[1];
    private ViewStub mPublishProgressVS;
    private ImageView mPublishProgressAvatarIv;
    private TextView mPublishProgressProgressTv;
    private View mPublishProgressView;

    /**
     * Shared state for one publish run. tweet is set by the event handler, and the two URLs are
     * filled by the upload callbacks before startPostTweet reads them.
     */
    private Tweet tweet;
    private String uploadedVideoUrl, uploadedVideoImageUrl;

    /**
     * Static, so it is shared across all instances. It is stamped with the current time on each
     * successful publish, and the same value is carried in the posted RefreshEvent.
     */
    public static long refreshListEventId;

    /**
     * Called to have the fragment instantiate its user interface
     * view. This is optional, and non-graphical fragments
     * can return null (which is the default implementation).
     * This will be called between {@link #onCreate(Bundle)} and
     * {@link #onActivityCreated(Bundle)}.
     * <p>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the moments layout through the base class helper without attaching it to the
        // container.
        return onCreateView(R.layout.moments_fragment, container, false);
    }

    @Override
    public void initView() {
        // The adapter is given the fragment's child fragment manager, so the per-tab list
        // fragments are nested inside this fragment.
        TabIndicatorPagerAdapter fragmentPagerAdapter = new TabIndicatorPagerAdapter(getChildFragmentManager(), titles);
        ViewPager pager = Finder.findView(mRootView, R.id.viewpager_moments);
        pager.setAdapter(fragmentPagerAdapter);
        TabPageIndicator tabPageIndicator = Finder.findView(mRootView, R.id.indicator_moments);
        tabPageIndicator.setViewPager(pager);
        Finder.findView(mRootView, R.id.moments_publish_video_rl).setOnClickListener(this);
        // The stub is only looked up here and is inflated lazily on the first publish.
        mPublishProgressVS = Finder.findView(mRootView, R.id.moments_upload_vs);
    }

    @Override
    public void onClick(View v) {
        // Only the publish button is wired to this listener. Users who are not signed in are sent
        // to sign-in instead of the permission request.
        if (UserConfig.isSigninSuccess()) {
            requestCamera();
        } else {
            ActivityUtils.launchActivity(getActivity(), SignInActivity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 matches the code used in requestCamera. Only the first grant result is
        // checked before opening the recorder with TweetPublishActivity as the target.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MediaRecorderActivity.goSmallVideoRecorder(getActivity(), TweetPublishActivity.class.getName(),
                            VideoUtils.getInstance().defaultConfig());
                } else {
                    Toast.makeText(getActivity(), "请开启相机权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean registerEventBus() {
        // Answers true to the base class query. The @Subscribe handler below needs EventBus
        // registration to be called at all.
        return true;
    }

    private void initPublishProgressVS() {
        // ViewStub.inflate can run only once, because the stub replaces itself in the hierarchy.
        // The null check therefore reuses the inflated view on later publishes.
        if (mPublishProgressView == null) {
            mPublishProgressView = mPublishProgressVS.inflate();
            mPublishProgressAvatarIv = Finder.findView(mPublishProgressView, R.id.moments_upload_avatar_iv);
            mPublishProgressProgressTv = Finder.findView(mPublishProgressView, R.id.moments_upload_progress_tv);
        }
        mPublishProgressView.setVisibility(View.VISIBLE);
        // Resets the progress text to 0% and shows the current user's avatar for each new publish.
        mPublishProgressProgressTv.setText(String.format(
                Finder.findString(R.string.moments_tweet_video_uploading), 0));
        ImageLoader.loadAvatar(getActivity(), UserConfig.getCurrentUser().getAvatarUrl(), mPublishProgressAvatarIv);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TweetPublishEvent event) {
        // Ignores events without a tweet. Otherwise it stores the tweet, shows the progress panel
        // and starts the upload chain.
        if (event != null && event.tweet != null) {
            tweet = event.tweet;
            initPublishProgressVS();
            // The tweet's video and image "URL" values are used here as local file paths for the
            // upload.
            startUploadVideo(event.tweet.getVideoUrl(), event.tweet.getVideoImageUrl());
        }
    }

    private void startPostTweet() {
        mPublishProgressProgressTv.setText(Finder.findString(R.string.moments_tweet_publishing));
        // Reached only after both uploads have succeeded, so uploadedVideoUrl and
        // uploadedVideoImageUrl hold the remote URLs. Content and location come from the stored
        // tweet.
        doPostPublishTweet(uploadedVideoUrl, uploadedVideoImageUrl, tweet.getContent(), tweet.getLocation());
    }

    /**
     * Second step of the chain. On success it records the image URL and moves on to posting, and
     * on error it shows a toast and ends the run.
     */
    private void uploadVideoImage(String videoImageFilePath) {
        QiniuClient imageQiniuClient = new QiniuClient(getActivity());
        imageQiniuClient.uploadImage(new File(videoImageFilePath), null,
                new QiniuClient.OnResponseListener() {
                    @Override
                    public void onSuccess(String url) {
                        uploadedVideoImageUrl = url;
                        startPostTweet();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        ToastUtils.showToast("上传失败");

                        publishTweetFailed();
                    }
                });
    }

    /**
     * First step of the chain. The cover image path is captured as final so the success callback
     * can start the image upload with it.
     */
    private void startUploadVideo(final String videoFilePath, final String videoImageFilePath) {
        QiniuClient videoQiniuClient = new QiniuClient(getActivity());
        videoQiniuClient.uploadVideo(new File(videoFilePath), null,
                new QiniuClient.OnProgressListener() {
                    @Override
                    public void progress(double v) {
                        // Progress arrives as a fraction. For example, v = 0.456 gives (int)(45.6)
                        // = 45, which is truncated, not rounded.
                        mPublishProgressProgressTv.setText(String.format(
                                Finder.findString(R.string.moments_tweet_video_uploading), (int) (100 * v)));
                    }

                    @Override
                    public void onSuccess(String url) {
                        uploadedVideoUrl = url;
                        // The image upload starts only after the video URL is stored, keeping the
                        // steps strictly sequential.
                        uploadVideoImage(videoImageFilePath);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        ToastUtils.showToast("上传失败");
                        publishTweetFailed();
                    }
                });
    }

    private void doPostPublishTweet(String videoUrl, String videoImageUrl, String content, String location) {
        // If the user is not signed in, no request is sent and no callback runs, so the progress
        // text stays at "publishing".
        if (UserConfig.isSigninSuccess()) {
            Map<String, String> params = new HashMap<>();
            // Empty or null fields are left out of the request rather than sent as empty strings.
            // The uid and token are always included.
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                params.put("video_url", videoUrl);
            }
            if (!TextUtils.isEmpty(videoImageUrl)) {
                params.put("video_image_url", videoImageUrl);
            }
            if (!TextUtils.isEmpty(location)) {
                params.put("location", location);
            }
            params.put("uid", UserConfig.getUID());
            params.put("token", UserConfig.getToken());

            // Posts to /tweet/publish and expects no typed body, so the response is parsed as a
            // plain Object.
            VolleyClient.getInstance().doPost(Object.class, getActivity(), true, "/tweet/publish", params,
                    new OnResponseListener<Object>() {
                        @Override
                        public void onResponse(Object o) {
                            mPublishProgressProgressTv.setText(Finder.findString(R.string.moments_tweet_publish_success));
                            // new Handler() binds to the looper of the thread running this
                            // callback. The success text stays visible for 1500 ms before the
                            // panel is hidden.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPublishProgressView.setVisibility(View.GONE);
                                }
                            }, 1500);
                            // The timestamp is kept in the static field and also sent in the
                            // RefreshEvent, so both carry the same id.
                            refreshListEventId = System.currentTimeMillis();
                            EventBus.getDefault().post(new RefreshEvent(refreshListEventId));
                        }
                    }, new OnErrorListener() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            publishTweetFailed();
                        }
                    });
        }
    }

    /**
     * Shared failure path for both uploads and the post. It shows the failure text, then hides the
     * panel after 1500 ms.
     */
    private void publishTweetFailed() {
        mPublishProgressProgressTv.setText(Finder.findString(R.string.moments_tweet_publish_failed));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPublishProgressView.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Builds one TweetsListFragment per title, each given its api string from the matching slot of
     * apis.
     */
    private class TabIndicatorPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;

        TabIndicatorPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Indexes apis with position modulo its length. With one entry, position 0 maps to
            // index 0.
            bundle.putString("api", apis != null ? apis[position % apis.length] : "");
            Fragment fragment = new TweetsListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Wraps the position by the title count in the same way, so an index past the end
            // never throws.
            return titles != null ? titles[position % titles.length] : "";
        }

        @Override
        public int getCount() {
            return titles != null ? titles.length : 0;
        }
    }

    /**
     * Requests camera, storage and microphone together under code 100. On success it opens the
     * same recorder as onRequestPermissionsResult.
     */
    private void requestCamera() {
        AndPermission.with(this)
                .requestCode(100)
                .permission(Permission.CAMERA, Permission.STORAGE, Permission.MICROPHONE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        switch (requestCode) {
                            case 100: {
                                MediaRecorderActivity.goSmallVideoRecorder(getActivity(), TweetPublishActivity.class.getName(),
                                        VideoUtils.getInstance().defaultConfig());
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // Shows the system-settings dialog, with code 300, only when a denied
                        // permission is marked as always denied. Otherwise nothing happens.
                        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                            AndPermission.defaultSettingDialog(getActivity(), 300)
                                    .show();
                        }
                    }
                })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // Shows the library's rationale dialog so the user can continue or cancel
                        // the pending request.
                        AndPermission.rationaleDialog(getActivity(), rationale).show();
                    }
                })
                .start();
    }
}
