// Stand-in for MiPush's PushMessageReceiver. The app declares its subclass in the manifest for the
// action "com.xiaomi.mipush.RECEIVE_MESSAGE". The intent carries the Serializable extra
// "mipush_message": a MiPushCommandMessage (a command result, from MiPushClient), or a MiPushMessage
// with the String extra "mipush_type": "notification_clicked", "notification_arrived" or
// "pass_through".
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        } else if (message instanceof MiPushMessage) {
            String type = intent.getStringExtra("mipush_type");
            if ("notification_clicked".equals(type)) {
                onNotificationMessageClicked(context, (MiPushMessage) message);
            } else if ("notification_arrived".equals(type)) {
                onNotificationMessageArrived(context, (MiPushMessage) message);
            } else if ("pass_through".equals(type)) {
                onReceivePassThroughMessage(context, (MiPushMessage) message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
