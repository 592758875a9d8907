/*
 * Email-and-password sign-in screen that also hosts the third-party login fragment. The sign-in
 * button trims both fields and calls signin, which MD5-hashes the password and, when StringUtils
 * accepts the format, sends a GET to /user/signin. Success stores the returned user through
 * UserConfig and closes the screen; failure toasts the server's message. The launch extras, from
 * which mMode is read, are handed on unchanged to SigninByOathFragment.
 */
package com.soltetor.unit.welcome;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.utils.StringUtils;
import com.soltetor.unit.user.User;

import java.util.HashMap;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.SecurityUtils;
import lib.utils.ToastUtils;

public class SignInActivity extends BackActivity
{
    /**
     * Read from extras under Mode's simple name, 0 when absent; only stored here.
     */
    private int mMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.signin_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mMode = extras.getInt(Mode.class.getSimpleName(), 0);
        }

        final EditText accountEdit = findViewById(R.id.account_edittext);
        final EditText pwdEdit = findViewById(R.id.pwd_edittext);

        Button signInButton = findViewById(R.id.signin_btn);
        signInButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Trimmed, so a password with only surrounding spaces differs from the typed one
                // before hashing.
                signin(accountEdit.getText().toString().trim(), pwdEdit.getText().toString().trim());
            }
        });

        View jumpToSignupTv = Finder.findView(this, R.id.jump_to_signup_tv);
        jumpToSignupTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Opens sign-up on top of this screen; SignUpActivity removes this activity after
                // a successful registration.
                ActivityUtils.launchActivity(SignInActivity.this, SignUpActivity.class);

            }
        });

        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the add go through even if the activity state has
            // already been saved.
            getFragmentManager().beginTransaction().add(R.id.signin_by_oath_container, SigninByOathFragment.newInstance(extras)).commitAllowingStateLoss();
        }

    }

    @Override
    protected String getBackHeadViewTitle()
    {

        return Finder.findString(R.string.signin);
    }

    private void signin(String account, String pwd)
    {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", account);
        // Only the MD5 digest of the password goes into the request.
        params.put("pwd", SecurityUtils.getMD5Str(pwd));

        // When the format check fails, no request is made and the prepared params are discarded.
        if (StringUtils.isDataFormatRight(account, pwd)) {

            VolleyClient.getInstance().doGet(User.class, this, true, "/user/signin", params, new OnResponseListener<User>()
            {

                @Override
                public void onResponse(User user)
                {

                    // The session is saved through UserConfig before the screen finishes.
                    UserConfig.signin(SignInActivity.this, user);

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
    
}
