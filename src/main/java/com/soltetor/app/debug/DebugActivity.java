/*
 * Debug screen that shows three picture strips holding one, two and three sample image URLs, plus
 * a label for the current environment. Its click handler opens the environment settings screen,
 * forces a test crash through Bugly, or opens tweet publishing with an empty bundle. It can also
 * open tweet details for a hand-built sample tweet.
 */
package com.soltetor.app.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.unit.moments.Tweet;
import com.soltetor.unit.moments.TweetDetailsActivity;
import com.soltetor.unit.moments.TweetPublishActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import lib.utils.Finder;
import lib.widget.HorizontalPicsView;

public class DebugActivity extends BackActivity implements View.OnClickListener{
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
        Finder.findView(this, R.id.equip_details_item).setOnClickListener(this);
        HorizontalPicsView horizontalPicsView1 = Finder.findView(this, R.id.horizontalpicsview_1);
        HorizontalPicsView horizontalPicsView2 = Finder.findView(this, R.id.horizontalpicsview_2);
        HorizontalPicsView horizontalPicsView3 = Finder.findView(this, R.id.horizontalpicsview_3);

        // The three lists give the strips one, two and three images, so each picture count can be
        // checked in the layout.
        List<String> picsList1 = new ArrayList<>();
        picsList1.add("http://images.example/news_byte140742byte_7ed5643c0fede8250b86a406778c3602_w640h427.jpg");

        List<String> picsList2 = new ArrayList<>();
        picsList2.add("http://images.example/news_byte145644byte_0d16b072906083df91865d4826601ab4_w640h427.jpg");
        picsList2.add("http://images.example/news_byte140742byte_7ed5643c0fede8250b86a406778c3602_w640h427.jpg");

        List<String> picsList3 = new ArrayList<>();
        picsList3.add("http://images.example/news_byte145644byte_0d16b072906083df91865d4826601ab4_w640h427.jpg");
        picsList3.add("http://images.example/news_byte145644byte_0d16b072906083df91865d4826601ab4_w640h427.jpg");
        picsList3.add("http://images.example/news_byte140742byte_7ed5643c0fede8250b86a406778c3602_w640h427.jpg");


        horizontalPicsView1.setPics(picsList1);
        horizontalPicsView2.setPics(picsList2);
        horizontalPicsView3.setPics(picsList3);


        Finder.findView(this, R.id.test_bugly_item).setOnClickListener(this);
        Finder.findView(this, R.id.enter_publish_item).setOnClickListener(this);
        Finder.findView(this, R.id.environment_settings_item).setOnClickListener(this);
        Finder.findView(this, R.id.video_launcher_item).setOnClickListener(this);
        Finder.findView(this,R.id.tweet_details_item).setOnClickListener(this);
        TextView envirTV = Finder.findView(this, R.id.environment_now_tv);
        // Environment 1 in DebugConfig shows the test label, and any other value shows the
        // production label.
        envirTV.setText(DebugConfig.isDebug() ? "测试环境" : "正式环境");
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.environment_settings_item:
                startActivity(new Intent(this, DebugEnvironmentActivity.class));
                break;
            case R.id.test_bugly_item:
                // Bugly's testJavaCrash throws a Java exception on purpose, so this tap crashes
                // the app to exercise crash reporting.
                CrashReport.testJavaCrash();
                break;
            case R.id.enter_publish_item:
                // The bundle is empty, so the publish screen starts with no extras set.
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, TweetPublishActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tweet_details_item:
            {
                // A hand-built tweet with only an id, a cover image and a video URL, enough to
                // open the details screen.
                Tweet tweet = new Tweet();
                tweet.setId("12123123");
                tweet.setVideoImageUrl("http://video.example/v/4e2ff311-7e0b-455a-9fbf-dd2787e9c714.jpg");
                tweet.setVideoUrl("http://video.example/v/4e2ff311-7e0b-455a-9fbf-dd2787e9c714.mp4");
                TweetDetailsActivity.launch(this, tweet);
                break;
            }
        }
    }
}
