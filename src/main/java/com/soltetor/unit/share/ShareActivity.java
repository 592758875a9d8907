/*
 * Shows a platform picker and shares a ShareContent to the chosen platform through ShareSDK.
 * launchActivity stores the content as an intent extra keyed by ShareContent's simple class name,
 * and onCreate reads it back under that key. onClick maps the tapped view to a platform name and
 * calls share. It then finishes the activity for every click, so a tap on the background closes
 * the screen without sharing. share builds the ShareParams, varying the text and type by platform,
 * and hands them to the platform if ShareSDK returns one.
 */
package com.soltetor.unit.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragmentActivity;

import lib.utils.Finder;

public class ShareActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ShareContent shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);

        // The key must match the one written in launchActivity. If the extra is absent,
        // shareContent stays null and every share call does nothing.
        shareContent = (ShareContent) getIntent().getSerializableExtra(ShareContent.class.getSimpleName());

        View bgView = Finder.findView(this, R.id.bg_view);
        bgView.setOnClickListener(this);

        findViewById(R.id.wechat_moments_view).setOnClickListener(this);
        findViewById(R.id.wechat_view).setOnClickListener(this);
        findViewById(R.id.qq_view).setOnClickListener(this);
        findViewById(R.id.sina_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_moments_view:
                share(WechatMoments.NAME);
                break;
            case R.id.wechat_view:
                share(Wechat.NAME);
                break;
            case R.id.qq_view:
                share(QQ.NAME);
                break;
            case R.id.sina_view:
                share(SinaWeibo.NAME);
                break;
            default:
                break;
        }

        // finish runs after any click, including bg_view and the default branch, so the picker
        // never stays open after a tap.
        finish();
    }

    /**
     * Returns without sharing when no content was passed. ShareSDK is initialised on each call,
     * just before the platform is looked up.
     */
    private void share(String platformName) {
        if (shareContent != null) {
            ShareSDK.initSDK(this);

            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setTitle(shareContent.title);
            shareParams.setTitleUrl(shareContent.jumpUrl);
            // Weibo gets the text followed by a newline and the jump url, and QQ gets only the
            // jump url. Both WeChat targets get no text here and rely on the title and url.
            if (SinaWeibo.NAME.equals(platformName)) {
                shareParams.setText(shareContent.text + "\n" + shareContent.jumpUrl);
            } else if (QQ.NAME.equals(platformName)) {
                shareParams.setText(shareContent.jumpUrl);
            }
            shareParams.setImageUrl(shareContent.imageUrl);

            shareParams.setSite(getString(R.string.share_site_name));
            shareParams.setSiteUrl(getString(R.string.share_site_url));

            // WeChat shares as a web page pointing at the jump url
            if (Wechat.NAME.equals(platformName) || WechatMoments.NAME.equals(platformName)) {
                shareParams.setShareType(4);
                shareParams.setUrl(shareContent.jumpUrl);
            }

            Platform platform = ShareSDK.getPlatform(platformName);
            // If ShareSDK has no platform under this name, the params are built but nothing is
            // shared and no error is shown.
            if (platform != null) {
                platform.share(shareParams);
            }
        }
    }

    public static void launchActivity(Context context, ShareContent shareContent) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(ShareContent.class.getSimpleName(), shareContent);
        context.startActivity(intent);
    }
}
