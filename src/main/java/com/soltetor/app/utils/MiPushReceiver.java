/*
 * Receives push callbacks. Message arrivals are only logged, while a tap on a notification passes
 * its content to UriJumper.handle. Command results are logged: a successful registration stores
 * the id and at once sets the alias from the user id in UserConfig, and alias commands record the
 * alias. The fields keep only the latest values seen by this receiver instance.
 */
package com.soltetor.app.utils;

import android.content.Context;

import com.soltetor.app.utils.jump.UriJumper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import lib.utils.LogUtils;

public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushReceiver";

    private String mRegId;
    private String mAlias;

    private String mMessage;

    /**
     * 接收透传消息，仅记录日志。
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtils.d(TAG, mMessage);
    }

    /**
     * 通知栏消息到达，仅记录日志。
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtils.d(TAG, mMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtils.d(TAG, mMessage);
        UriJumper.handle(context, mMessage);
    }


    //获取注册、设置/撤销别名等命令的执行结果
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // This is the first command argument, or null when the list is missing or empty; for
        // register it is the id, and for alias commands it is the alias.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // 0 is the success code here; any other value takes the failure branch and logs the
            // reason.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // The alias is set only after registration succeeds, and MiPushUtils skips it when
                // no user id is stored.
                MiPushUtils.setAlias(context);
                LogUtils.d(TAG, "注册成功 | regId = " + mRegId);
            } else {
                LogUtils.d(TAG, "注册失败 | 原因：" + message.getReason());
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                LogUtils.d(TAG, "设置别名成功 | alias = " + mAlias);
            } else {
                LogUtils.d(TAG, "设置别名失败 | 原因：" + message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                LogUtils.d(TAG, "撤销别名成功 | alias = " + mAlias);
            } else {
                LogUtils.d(TAG, "撤销别名失败 | alias = " + mAlias);
            }
        }

    }

    //只记录注册成功后的regId
    @SuppressWarnings("deprecation")
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only the id is stored here; setting the alias is left to onCommandResult.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }
}
