/*
 * Screen that switches the stored environment or edits the debug server address, then restarts the
 * app. It shows the current environment label and address, and the address editor is visible only
 * in the debug environment. The chooser dialog maps the picked row to an environment number.
 * Confirm stores that number only when it differs from the stored one. restartAPP closes all
 * activities and, 500 ms later, launches MainActivity.
 */
package com.soltetor.app.debug;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.MainActivity;
import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.utils.ActivitysManager;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;

public class DebugEnvironmentActivity extends BackActivity implements View.OnClickListener {
    EditText modifyIPEt;
    Button modifyIPSaveBtn;
    View modifyIPItemView;

    /**
     * Read once when the activity is constructed; showChooseIPDialog reads it again before each
     * dialog.
     */
    int envir = DebugConfig.getEnvironment();
    /**
     * Index 0 is the test label and index 1 the production label, matching the dialog's row order.
     */
    private String[] envirArray = new String[]{"测试环境", "正式环境"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_environment_activity);
        Finder.findView(this, R.id.change_ip_item).setOnClickListener(this);

        TextView envirTV = Finder.findView(this, R.id.environment_now_tv);
        envirTV.setText((DebugConfig.isDebug() ? envirArray[0] : envirArray[1]) + "\n" + DebugConfig.getIP());

        modifyIPItemView = Finder.findView(this, R.id.modify_ip_item);
        modifyIPEt = Finder.findView(this, R.id.modify_ip_et);
        modifyIPSaveBtn = Finder.findView(this, R.id.modify_ip_save_btn);

        // The address editor only appears while environment 1 is stored.
        modifyIPItemView.setVisibility(DebugConfig.isDebug() ? View.VISIBLE : View.GONE);
        modifyIPEt.setText(DebugConfig.getIP());
        modifyIPSaveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_ip_item:
                showChooseIPDialog();
                break;
            case R.id.modify_ip_save_btn://修改ip地址
                // Empty input is ignored with no message.
                if (!TextUtils.isEmpty(modifyIPEt.getText().toString())) {
                    // Saving an unchanged address only shows a toast and does not restart.
                    if (!modifyIPEt.getText().toString().equals(DebugConfig.getIP())) {
                        DebugConfig.setIP(modifyIPEt.getText().toString());
                        restartAPP();
                    }else {
                        ToastUtils.showToast("IP未修改");
                    }
                }
                break;
        }
    }

    private void showChooseIPDialog() {
        // Resetting here drops an unconfirmed pick left over from an earlier dialog.
        envir = DebugConfig.getEnvironment();
        AlertDialog dialog = new AlertDialog
                .Builder(DebugEnvironmentActivity.this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("切换环境")
                .setSingleChoiceItems(envirArray, DebugConfig.isDebug() ? 0 : 1, new DialogInterface.OnClickListener() {
                    // Example: tapping the second row gives which 1, so envir becomes 2.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // 1 为测试环境，2 为正式环境
                        envir = which == 0 ? 1 : 2;
                    }
                })
                .setPositiveButton(Finder.findString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming without a new pick compares equal and shows the unchanged
                        // toast.
                        if (envir == DebugConfig.getEnvironment()) {
                            ToastUtils.showToast("环境未切换");
                        } else {
                            DebugConfig.setEnvironment(envir);
                            restartAPP();
                        }
                    }
                })
                .setNegativeButton(Finder.findString(R.string.cancel), null)
                .setCancelable(true)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void restartAPP() {
        // All tracked activities are closed before the relaunch is scheduled.
        ActivitysManager.removeAllActivity();

        // The Handler is created on the calling thread, here the UI thread, so MainActivity starts
        // there after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.launchActivity(DebugEnvironmentActivity.this, MainActivity.class);
            }
        }, 500);
    }
}
