/*
 * Screen for writing the text of a new tweet to go with a recorded video. The video and thumbnail
 * paths come from the launching intent and go into the input widget, which plays them and reports
 * the text and file paths on submit. While the user types, the location permission is requested
 * and, if granted, a location client fills in a "province city" string. Submitting builds a Tweet
 * from local paths and the location, posts it on the default event bus and closes the screen
 * without any network call here; leaving with unsaved input asks for confirmation first.
 */
package com.soltetor.unit.moments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.event.TweetPublishEvent;
import com.soltetor.app.utils.LocationClient;
import com.soltetor.app.widget.InputSuitNew;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

import lib.utils.Finder;
import lib.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("ALL")
public class TweetPublishActivity extends BackActivity{

    /**
     * Either extra may be missing, in which case these stay null and are still handed to the input
     * widget.
     */
    private String videoPath;
    private String videoThumbnailPath;

    private InputSuitNew mInputSuitNew;
    private EditText mContentEt;

    private LocationClient locationClient;
    /**
     * Stays null until a location with both province and city arrives, so a tweet submitted
     * earlier or without permission carries no location.
     */
    private String mLocation;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tweet_publish_activity);

        if (getIntent() != null) {
            videoPath = getIntent().getStringExtra("video_uri");
            videoThumbnailPath = getIntent().getStringExtra("video_screenshot");
        }

        mInputSuitNew = Finder.findView(this, R.id.moments_publish_inputsuit);
        // Must run before setEditText and setOnListener only in the sense that all three need the
        // widget found first; play starts the preview from the intent paths.
        mInputSuitNew.play(videoPath, videoThumbnailPath);
        mContentEt = Finder.findView(this, R.id.moments_publish_content_et);
        mInputSuitNew.setEditText(mContentEt);
        mInputSuitNew.setOnListener(new InputSuitNew.OnListener() {
            @Override
            public void onSubmit(final String content, final String imageFilePath, final String videoFilePath) {
                // The image and video fields receive the file paths from the widget, not server
                // URLs; whoever handles TweetPublishEvent is left to upload them.
                Tweet tweet = new Tweet();
                tweet.setContent(content);
                tweet.setVideoImageUrl(imageFilePath);
                tweet.setVideoUrl(videoFilePath);
                tweet.setLocation(mLocation);
                // Posted before finish so the event goes out even though this activity is closing.
                EventBus.getDefault().post(new TweetPublishEvent(tweet));
                TweetPublishActivity.this.finish();
            }
        });
        // Started last, after the submit listener is set, so the form is usable while the
        // permission flow runs.
        requestLocation();
    }

    @Override
    protected String getBackHeadViewTitle() {
        return getString(R.string.moments_publish_headtitle);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the widget's video preview along with the activity.
        mInputSuitNew.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when permission was never granted, since the client is only made in doGetLocation.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    public void onBackHeadPressed() {
        onBackAction();
    }

    private void onBackAction() {
        // The screen closes at once only when the text box is empty and the widget reports no
        // content; any typed text or kept media brings up the discard dialog.
        if (TextUtils.isEmpty(mContentEt.getText().toString()) && mInputSuitNew.isEmpty()) {
            finish();
        } else {
            showGiveupEditDialog();
        }
    }

    private void requestLocation() {
        // Request code 100 tags this request so the callback below can tell it apart.
        AndPermission.with(this)
                .requestCode(100)
                .permission(Permission.LOCATION)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(final int requestCode, final List<String> grantPermissions) {
                        switch (requestCode) {
                            case 100:
                                doGetLocation();
                                break;
                        }
                    }

                    @Override
                    public void onFailed(final int requestCode, final List<String> deniedPermissions) {
                        // Only a permanent denial opens the settings dialog; a plain denial does
                        // nothing and the tweet keeps a null location.
                        if (AndPermission.hasAlwaysDeniedPermission(TweetPublishActivity.this, deniedPermissions)) {
                            AndPermission.defaultSettingDialog(TweetPublishActivity.this, 300).show();
                        }
                    }
                }).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(final int requestCode, final Rationale rationale) {
                AndPermission.rationaleDialog(TweetPublishActivity.this, rationale).show();
            }
        }).start();
    }

    private void doGetLocation() {
        // Reused when it already exists, so a second grant does not build another client.
        if (locationClient == null) {
            locationClient = new LocationClient();
        }
        locationClient.start(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation bdLocation) {
                if (bdLocation != null) {
                    // Both names must be non-empty, otherwise mLocation keeps its old value.
                    if (!TextUtils.isEmpty(bdLocation.getProvince()) && !TextUtils.isEmpty(bdLocation.getCity())) {
                        // Drops the final character of each name, so a province "AbcX" and city
                        // "DefY" become "Abc Def".
                        String province = bdLocation.getProvince().substring(0, bdLocation.getProvince().length() - 1);
                        String city = bdLocation.getCity().substring(0, bdLocation.getCity().length() - 1);
                        mLocation = province + " " + city;
                    }

                    // Logs even when the names were empty, showing whatever value mLocation
                    // already held.
                    LogUtils.d(TweetPublishActivity.class.getSimpleName(), "定位：" + mLocation);
                }
            }
        });
    }

    private void showGiveupEditDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(Finder.findString(R.string.inputsuit_giveiup_edit))
                .setPositiveButton(Finder.findString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The widget is told to discard its input first, and the activity finishes
                        // 800 ms later instead of at once.
                        mInputSuitNew.giveUpEdit();
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                finish();
                            }
                        }, 800);
                    }
                }).setNegativeButton(Finder.findString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog and keeps the screen open with its input.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setCancelable(true)
                .create();
        // Tapping outside or pressing back dismisses the dialog the same way as cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
