/*
 * Registration screen collecting a position, nickname, email and password. The sign-up button maps
 * the checked radio button to position 1 to 5, or 0 when none is checked, trims the text fields
 * and calls signup. signup validates through isDataRight and then POSTs to /user/signup with the
 * password MD5-hashed. On success the new user is signed in locally, SignInActivity is passed to
 * ActivitysManager.remove and this screen finishes. A checkbox switches the password field between
 * hidden and visible text.
 */
package com.soltetor.unit.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.utils.ActivitysManager;
import com.soltetor.app.utils.StringUtils;
import com.soltetor.unit.user.User;

import java.util.HashMap;
import java.util.List;

import lib.utils.Finder;
import lib.utils.LogUtils;
import lib.utils.SecurityUtils;
import lib.utils.ToastUtils;
import lib.widget.ClearEditText;

public class SignUpActivity extends BackActivity implements CompoundButton.OnCheckedChangeListener
{

    /**
     * Read from extras under Mode's simple name, 0 when absent; only stored here.
     */
    private int mMode = 0;

    /**
     * Iterated by onCheckedChanged, which counts how many of these boxes are checked.
     */
    private List<CheckBox> mCBoxList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.signup_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mMode = extras.getInt(Mode.class.getSimpleName(), 0);
        }

        final RadioGroup positionRg = findViewById(R.id.position_rg);

        final ClearEditText nicknameEdit = findViewById(R.id.nickname_edittext);
        final ClearEditText accountEdit = findViewById(R.id.account_edittext);
        final ClearEditText pwdEdit = findViewById(R.id.pwd_edittext);

        Button signUpButton = findViewById(R.id.signup_button);

        CheckBox switchPwdCheckbox = findViewById(R.id.switch_pwd_checkbox);
        // Starts unchecked, matching the hidden-password branch below.
        switchPwdCheckbox.setChecked(false);
        switchPwdCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if (isChecked) {

                    // The variation must be combined with TYPE_CLASS_TEXT; a variation on its own
                    // is not a usable input type.
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);

                } else {

                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // 0 means no position was chosen, which isDataRight rejects.
                int position = 0;

                // Example: with position_rb_3 checked this yields 3; with nothing checked the id
                // is -1, which falls to default and leaves 0.
                switch (positionRg.getCheckedRadioButtonId()) {
                    case R.id.position_rb_1:
                        position = 1;
                        break;

                    case R.id.position_rb_2:
                        position = 2;
                        break;

                    case R.id.position_rb_3:
                        position = 3;
                        break;

                    case R.id.position_rb_4:
                        position = 4;
                        break;

                    case R.id.position_rb_5:
                        position = 5;
                        break;

                    default:
                        break;
                }

                LogUtils.d(SignUpActivity.class.getSimpleName(), "position : " + position);

                String nickname = nicknameEdit.getText().toString().trim();
                String account = accountEdit.getText().toString().trim();
                // The password is trimmed as well, so surrounding spaces never reach the hash.
                String password = pwdEdit.getText().toString().trim();

                signup(position, nickname, account, password);
            }
        });

        View jumpToSigninTv = Finder.findView(this, R.id.jump_to_signin_tv);
        jumpToSigninTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Going to sign-in just finishes this screen, revealing the activity beneath it.
                SignUpActivity.this.finish();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected String getBackHeadViewTitle()
    {

        return Finder.findString(R.string.signup);
    }

    /**
     * Checks run in order: position, nickname, then the account and password format. The first
     * failing check shows its toast and returns false, so only the last check can yield true.
     * Example: position 2 with an empty nickname shows nickname_empty and returns false without
     * checking the email.
     */
    private boolean isDataRight(int position, String nickname, String account, String pwd)
    {

        if (position <= 0) {
            ToastUtils.showToast(R.string.position_empty);
        } else if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToast(R.string.nickname_empty);
        } else {

            return StringUtils.isDataFormatRight(account, pwd);
        }

        return false;
    }

    private void signup(int position, String nickname, String account, String pwd)
    {

        if (isDataRight(position, nickname, account, pwd)) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("position", String.valueOf(position));
            params.put("nickname", nickname);
            params.put("email", account);
            // Hashed with the same MD5 helper as sign-in, so the server can compare the stored
            // digest at login.
            params.put("pwd", SecurityUtils.getMD5Str(pwd));

            VolleyClient.getInstance().doPost(User.class, this, true, "/user/signup", params, new OnResponseListener<User>()
            {

                @Override
                public void onResponse(User user)
                {

                    // A successful sign-up also signs the user in, reusing the sign-in flow's
                    // UserConfig call.
                    UserConfig.signin(SignUpActivity.this, user);

                    // SignInActivity is handed to ActivitysManager.remove before this screen
                    // finishes.
                    ActivitysManager.remove(SignInActivity.class);

                    finish();

                }
            }, new OnErrorListener()
            {

                @Override
                public void onError(int errorCode, String errorMsg)
                {

                    // The server's message is shown as is; errorCode is not used.
                    ToastUtils.showToast(errorMsg);

                }
            });
        }
    }

    /**
     * Counts the checked boxes in mCBoxList and, when more than two are checked, unchecks the one
     * that just changed. Example: checking a third box makes count 3, shows the limit toast and
     * reverts that box. Unchecking it fires this listener again with count 2, which leaves
     * everything alone.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {

        int count = 0;
        for (CheckBox item : mCBoxList) {

            if (item.isChecked()) {

                ++count;

            }
        }

        if (count > 2) {

            ToastUtils.showToast("最多选2个");

            buttonView.setChecked(false);

        }

    }
}
