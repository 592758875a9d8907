/*
 * Maps ShareSDK platform names to the numeric ids sent to the server: QQ 1, Wechat 2, SinaWeibo 3.
 */
package com.soltetor.unit.welcome;

import android.text.TextUtils;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 *
 * @类描述：三方登陆 平台 工具类
 */
public class PlatformUtil
{

    /**
     * 获取平台id
     *
     * @return int
     */
    public static int getPlatform(String shareSDK_PlatformName)
    {

        // 0 is the result for a null or empty name and for any name other than the three checked.
        int platform = 0;

        if (!TextUtils.isEmpty(shareSDK_PlatformName)) {
            if (shareSDK_PlatformName.equals(QQ.NAME)) {
                platform = 1;
            } else if (shareSDK_PlatformName.equals(Wechat.NAME)) {
                platform = 2;
            } else if (shareSDK_PlatformName.equals(SinaWeibo.NAME)) {
                platform = 3;
            }
        }

        return platform;
    }
}
