/*
 * Runs a ShareSDK authorization and profile fetch for a named platform and reports the outcome as
 * an OathEvent on the default EventBus. requestOath first drops any still-valid stored
 * authorization, so each call forces a fresh login, then registers a listener and calls showUser.
 * On completion the listener reads the profile from the platform's database, builds the server
 * sign-in parameters and posts a success event via the main looper. Error and cancel both remove
 * the account and post their events straight from the callback. When no platform is found for the
 * name, nothing is posted at all.
 */
package com.soltetor.unit.welcome;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import lib.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * @类描述：第三方登陆 功能操作类
 */
public class OathPerformer {

    public static void requestOath(final Context ctx, final String platformName)
    {
        // The SDK is initialised with this context before the platform is looked up by name.
        ShareSDK.initSDK(ctx);

        final Platform plat = ShareSDK.getPlatform(platformName);

        if (plat != null) {

            // A valid token is removed so the user is asked to authorize again instead of reusing
            // the previous account.
            if (plat.isAuthValid()) {

                plat.removeAccount(true);

            }
            // Re-checked after removal; the flow only starts when no valid authorization remains.
            if (!plat.isAuthValid()) {

                plat.SSOSetting(false);

                plat.setPlatformActionListener(new PlatformActionListener()
                {

                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> res)
                    {

                        // Only the user-info action is handled; completions of any other action
                        // post no event.
                        if (action == Platform.ACTION_USER_INFOR) {

                            PlatformDb platDB = platform.getDb();

                            String platform_name     = platDB.getPlatformNname();
                            int    platform_version  = platDB.getPlatformVersion();
                            String gender            = platDB.getUserGender();
                            String head_portrait_url = platDB.getUserIcon();
                            String uid               = platDB.getUserId();

                            String name = "";
                            // The nickname is URL-encoded as UTF-8; if encoding throws, the empty
                            // string initialised above is sent.
                            try {
                                name = URLEncoder.encode(platDB.getUserName(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {

                                e.printStackTrace();

                            }
                            LogUtils.d(SigninByOathFragment.class.getSimpleName(), "uid:" + uid + "\nname:" + name + "\navatar_url:" + head_portrait_url + "\ngender:" + gender + "\nplatform_name:" + platform_name + "\nplatform_version:" + platform_version);

                            // These keys form the query for /user/signin_by_oath, forwarded
                            // unchanged by the subscriber.
                            final HashMap<String, String> params = new HashMap<String, String>();
                            //platform_name   平台名称  QQ 微信 新浪微博
                            params.put("platform", String.valueOf(PlatformUtil.getPlatform(platform_name)));
                            //uid 用户三方授权登陆 id
                            params.put("uid", uid);
                            //nickname
                            params.put("nickname", name);
                            //头像 链接
                            params.put("avatar_url", head_portrait_url);
                            //性别
                            params.put("gender", gender);

                            // The success event is built and posted on the main looper rather than
                            // on the thread that delivered onComplete.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    //授权登陆成功
                                    OathEvent oathEvent = new OathEvent();

                                    oathEvent.action = 1;
                                    // Same numeric id as the "platform" parameter, 0 for an
                                    // unrecognised name.
                                    oathEvent.accountType = PlatformUtil.getPlatform(platform_name);
                                    oathEvent.account = uid;
                                    oathEvent.param = params;

                                    EventBus.getDefault().post(oathEvent);

                                }
                            });
                        }

                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable throwable)
                    {

                        LogUtils.d(SigninByOathFragment.class.getSimpleName(), "onError|msg:" + throwable.getMessage());

                        // Clears the partial authorization so the next attempt starts from
                        // scratch.
                        platform.removeAccount(true);

                        OathEvent oathEvent = new OathEvent();

                        oathEvent.action = 2;

                        EventBus.getDefault().post(oathEvent);

                    }

                    @Override
                    public void onCancel(Platform platform, int action)
                    {

                        LogUtils.d(SigninByOathFragment.class.getSimpleName(), "onCancel");

                        platform.removeAccount(true);

                        OathEvent oathEvent = new OathEvent();

                        oathEvent.action = 3;

                        EventBus.getDefault().post(oathEvent);

                    }

                });

                // showUser with null authorizes and then fetches the signed-in user's own profile,
                // which arrives in onComplete as ACTION_USER_INFOR.
                plat.showUser(null);

            }

        }
    }
}
