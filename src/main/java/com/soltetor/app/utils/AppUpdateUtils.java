/*
 * Asks the update agent whether a newer version exists and reacts to its answer. checkNewVersion
 * can show a progress dialog, turns off the agent's own popup, registers an AppUpdateListener and
 * then starts the check. The listener later shows a toast or this class's own dialog, whose
 * confirm button calls the agent's arrange(), and then dismisses the progress dialog. The listener
 * holds the activity and the dialog only weakly, so a finished activity can be collected while the
 * check runs.
 */
package com.soltetor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.soltetor.R;
import com.soltetor.app.widget.ProgressDialog;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.lang.ref.WeakReference;

import lib.utils.Finder;
import lib.utils.LogUtils;
import lib.utils.ToastUtils;

public class AppUpdateUtils {

    public static void checkNewVersion(Activity activity, boolean isLoading) {
        // By default there is no toast when the installed version is already the latest.
        checkNewVersion(activity, isLoading, false);
    }

    public static void checkNewVersion(Activity activity, boolean isLoading, boolean isTip) {
        try {
            // The dialog is created even when isLoading is false; it is then never shown, and the
            // listener skips dismissing it.
            ProgressDialog progressDialog = new ProgressDialog(activity);
            if (isLoading) {
                progressDialog.show();
            }
            // The automatic popup is off so that showUpdateDialog presents the result instead.
            XiaomiUpdateAgent.setUpdateAutoPopup(false);
            XiaomiUpdateAgent.setUpdateListener(new AppUpdateListener(activity, isTip, isLoading, progressDialog));
            XiaomiUpdateAgent.update(activity);
        } catch (Exception e) {
            // Any failure while starting the check is only logged and is not shown to the user.
            LogUtils.e(AppUpdateUtils.class.getSimpleName(), e.toString());
        }
    }

    private static void showUpdateDialog(final Context context, final String title, final String content) {
        // Both buttons and a touch outside close the dialog; only the confirm button calls arrange
        // on the agent.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(Finder.findString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XiaomiUpdateAgent.arrange();
                    }
                })
                .setNegativeButton(Finder.findString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(true)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static class AppUpdateListener implements XiaomiUpdateListener {
        /**
         * Weak so this listener does not keep the activity from being collected; get() may return
         * null by the time the callback runs.
         */
        WeakReference<Context> contextWeakReference = null;
        WeakReference<ProgressDialog> progressDialogWeakReference = null;
        boolean isTip;
        boolean isLoading;

        AppUpdateListener(Context context, boolean isTip, boolean isLoading, ProgressDialog progressDialog) {
            contextWeakReference = new WeakReference<>(context);
            this.isTip = isTip;
            this.isLoading = isLoading;
            progressDialogWeakReference = new WeakReference<>(progressDialog);
        }

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            switch (updateStatus) {
                case 1: // 已是最新版本
                    if (isTip) {
                        ToastUtils.showToast(Finder.findString(R.string.current_version_is_latest));
                    }
                    break;
                case 0: // 有可用更新
                    if (contextWeakReference != null && contextWeakReference.get() != null) {
                        showUpdateDialog(contextWeakReference.get(), Finder.findString(R.string.update_dialog_title), String.format(Finder.findString(R.string.update_dialog_message), updateInfo.versionName));
                    }
                    break;
                default:
                    break;
            }

            // Dismissal runs for every status, including the ones the switch ignores.
            if (isLoading && progressDialogWeakReference != null && progressDialogWeakReference.get() != null) {
                progressDialogWeakReference.get().dismiss();
            }
        }
    }
}
