/*
 * Edits either the nickname or the slogan of a user passed in the launch intent, chosen by an int
 * type of 1 or 2. onFetchIntent reads the type and the user. initViews then sets the title, hint,
 * length limit and current text, and the save button posts the change to the profile modify
 * endpoint. On success the stored current user is updated, a ProfileEditEvent announces the new
 * value, and the screen closes.
 */
package com.soltetor.unit.user.profile.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.unit.user.User;

import java.util.HashMap;

import lib.utils.Finder;
import lib.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

// ProfileEditActivity 仅仅用与编辑单条个人信息
public class ProfileEditActivity extends BackActivity implements View.OnClickListener {

    private EditText mContentET;

    private View mSaveBtn;

    private Bundle mBundle;

    private int mType;//区分类型的字段
    private String mContent;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activity);
        initViews();
    }

    @Override
    public void onFetchIntent(Intent intent) {
        // With no extras, mUser stays null and initViews leaves the screen unwired.
        if(null == intent || null == intent.getExtras()) {
            return;
        }
        mBundle = intent.getExtras();
        // A missing type key reads as 0, which matches neither branch in initViews or in save.
        mType = mBundle.getInt("type");
        mUser = (User) mBundle.getSerializable(User.class.getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                save();
                break;
        }
    }

    private void initViews() {
        // Without a user nothing is bound, including the save button's listener, so save can never
        // run.
        if(mUser == null) {
            return;
        }

        mContentET = Finder.findView(this, R.id.content_et);

        String title = null;
        String tip = null;
        // Nickname input is limited to 16 characters and slogan input to 100; for any other type
        // no filter, title or hint is set, and the field starts empty.
        if(mType == 1) {//type为1代表是修改别名
            title = Finder.findString(R.string.modify_nickname);
            tip = Finder.findString(R.string.nickname_eidt_tip);
            mContent = mUser.getNickname();
            mContentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        } else if(mType == 2) {//type为2代表是修改说明
            title = Finder.findString(R.string.modify_slogon);
            tip = Finder.findString(R.string.slogon_eidt_tip);
            mContent = mUser.getSlogon();
            mContentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }

        setBackHeadViewTitle(title);
        mSaveBtn = Finder.findView(this, R.id.save_btn);
        mSaveBtn.setOnClickListener(this);

        TextView tipTV = Finder.findView(this, R.id.tip_tv);

        mContentET.setText(mContent);

        tipTV.setText(tip);
    }

    private void save() {//编辑完成以后的保存
        String content = mContentET.getText().toString();
        // The request is skipped only when the original is non-empty and the text is unchanged.
        // For example, original abc with text abc just closes, while an empty text or a null
        // original always posts, so an empty value can be sent.
        if(TextUtils.isEmpty(content) || TextUtils.isEmpty(mContent) || !content.equals(mContent)) {
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("uid", UserConfig.getUID());
            params.put("token", UserConfig.getToken());

            // Only the field for the current type is added; for any other type the request carries
            // just uid and token.
            if(mType == 1) {
                params.put("nickname", content);
            } else if(mType == 2) {
                params.put("slogon", content);
            }

            VolleyClient.getInstance().doPost(Object.class, this, true, "/user/profile/modify", params, new OnResponseListener<Object>() {
                @Override
                public void onResponse(Object response) {
                    // The event reads the field again at response time and leaves the other field
                    // null, so receivers can tell which one changed.
                    ProfileEditEvent profileEditEvent = new ProfileEditEvent();
                    if(mType == 1) {
                        profileEditEvent.nickname = mContentET.getText().toString();
                        profileEditEvent.slogan = null;
                        UserConfig.getCurrentUser().setNickname(mContentET.getText().toString());
                    }else if(mType == 2) {
                        profileEditEvent.nickname = null;
                        profileEditEvent.slogan = mContentET.getText().toString();
                        UserConfig.getCurrentUser().setSlogon(mContentET.getText().toString());
                    }

                    EventBus.getDefault().post(profileEditEvent);
                    // The activity closes only on success; on error it stays open with the text
                    // kept, so save can be pressed again.
                    finish();
                }
            }, new OnErrorListener() {
                @Override
                public void onError(int errorCode, String errorString) {
                    ToastUtils.showErrorToast(errorCode, errorString, Finder.findString(R.string.modify_profile_failed));
                }
            });
        } else {
            finish();
        }
    }
}
