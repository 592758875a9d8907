/*
 * Lets a signed-in user set an email account and password. The confirm button trims both fields
 * and passes them to confirmSettings, which validates them and posts the email with an MD5 hash of
 * the password. On success it stores a new event id in the static field and posts a RefreshEvent
 * carrying that id before finishing, so the account list screen reloads.
 */
package com.soltetor.unit.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.event.RefreshEvent;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.utils.StringUtils;

import java.util.HashMap;

import lib.utils.Finder;
import lib.utils.SecurityUtils;
import lib.utils.SoftInputUtils;
import lib.utils.ToastUtils;
import lib.widget.ClearEditText;

import org.greenrobot.eventbus.EventBus;

public class AccountInfoSettingsEmailActivity extends BackActivity {
    
    /**
     * Holds the id of the latest refresh this screen posted. AccountInfoSettingsFragment compares
     * incoming RefreshEvent ids with it, so it must be set before the event is posted. It stays 0
     * until the first successful save.
     */
    public static long refreshAccountInfoEventId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info_settings_email_activity);

        final ClearEditText accountEdit = findViewById(R.id.account_edittext);
        final ClearEditText pwdEdit     = findViewById(R.id.pwd_edittext);
        final Button confirmSettingsBtn = findViewById(R.id.confirm_settings_btn);

        CheckBox switchPwdCheckbox = findViewById(R.id.switch_pwd_checkbox);
        // The box starts unchecked, so the password field begins masked. Checking it switches to a
        // visible-password input type, and unchecking masks the field again.
        switchPwdCheckbox.setChecked(false);
        switchPwdCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        confirmSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString().trim();
                String password = pwdEdit.getText().toString().trim();

                confirmSettings(account, password);
            }
        });

        // Opens the soft keyboard on the account field so typing can start at once.
        SoftInputUtils.popupSoftInput(accountEdit);
    }

    @Override
    protected String getBackHeadViewTitle() {
        return Finder.findString(R.string.settings_email_accunt);
    }

    private boolean isDataRight(String account, String pwd) {
        return StringUtils.isDataFormatRight(account, pwd);
    }

    private void confirmSettings(String account, String pwd) {
        // When validation fails, no request is sent from here.
        if (isDataRight(account, pwd)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", UserConfig.getUID());
            params.put("token", UserConfig.getToken());
            params.put("email", account);
            // Only the MD5 hash of the trimmed password goes into the parameters; the plain text
            // is not sent.
            params.put("pwd", SecurityUtils.getMD5Str(pwd));

            VolleyClient.getInstance().doPost(Object.class, this, true, "/user/account/email/settings", params, new OnResponseListener<Object>() {
                @Override
                public void onResponse(Object result) {
                    ToastUtils.showToast(R.string.settings_email_accunt_success);
                    
                    //通知刷新
                    refreshAccountInfoEventId = System.currentTimeMillis();
                    EventBus.getDefault().post(new RefreshEvent(refreshAccountInfoEventId));

                    finish();
                }
            }, new OnErrorListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A failure only shows the server message, and the screen stays open for
                    // another attempt.
                    ToastUtils.showToast(errorMsg);
                }
            });
        }
    }
}
