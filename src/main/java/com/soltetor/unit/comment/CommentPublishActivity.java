/*
 * Collects a comment or a reply from an InputSuit and posts it to the server. The launch extras
 * pick the mode. The three-argument launcher stores one target id under its own key, while the
 * four-argument launcher stores comment_id, nickname and b_uid. onSubmit then sends
 * /comment/publish when comment_id is empty and /comment/reply otherwise. Either success posts a
 * RefreshCommentListEvent on the default EventBus, shows a toast and closes the screen, while a
 * failure shows an error toast and leaves the input open.
 */
package com.soltetor.unit.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragmentActivity;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.widget.InputSuit;

import java.util.HashMap;
import java.util.Map;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.SoftInputUtils;
import lib.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 评论/话题 回复 发表界面
 */
public class CommentPublishActivity extends BaseFragmentActivity implements View.OnClickListener, InputSuit.Listener {
    /**
     * Read from the focus_id extra; publishing sends it as type 1.
     */
    private String focusId;

    /**
     * Read from the equip_id extra; publishing sends it as type 2.
     */
    private String equipId;

    /**
     * Read from the tweet_id extra; publishing sends it as type 3, and it is checked last.
     */
    private String tweetId;

    /**
     * Any non-empty value switches onSubmit from publishing to replying.
     */
    private String commentId;

    /**
     * Sent as b_uid with a reply, but only when non-empty.
     */
    private String bUid;

    /**
     * When non-empty it replaces the default input hint.
     */
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras every id stays null, which TextUtils treats as empty, so a submit takes
        // the publish path with no type.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            focusId = bundle.getString("focus_id");
            equipId = bundle.getString("equip_id");
            tweetId = bundle.getString("tweet_id");
            commentId = bundle.getString("comment_id");
            bUid = bundle.getString("b_uid");
            nickname = bundle.getString("nickname");
        }
        setContentView(R.layout.comment_publish_activity);
        View bgView = Finder.findView(this, R.id.bg_view);
        bgView.setOnClickListener(this);
        InputSuit inputSuit = Finder.findView(this, R.id.inputsuit);
        inputSuit.init(this, null, this);
        inputSuit.setEditHint(TextUtils.isEmpty(nickname) ? Finder.findString(R.string.default_input_hint) : nickname, !TextUtils.isEmpty(nickname));
        // The keyboard opens on the edit text at once, so the user can type without tapping the
        // field first.
        SoftInputUtils.popupSoftInput(inputSuit.getEditText());
        inputSuit.getEditText().requestFocus();
    }

    @Override
    public void onSubmit(String emotionPath, String fileName, int audioLength, String content) {
        // An empty or null commentId means a new comment on the target; any comment id makes the
        // submit a reply.
        if (TextUtils.isEmpty(commentId)) {
            doPublishComment(content, fileName, audioLength);
        } else {
            doReplyComment(content, fileName, audioLength);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // A tap on the background view closes the screen without sending anything.
            case R.id.bg_view:
                finish();
                break;
        }
    }



    /**
     * 发表评论
     *
     * @param content
     * @param fileName
     * @param audioLength
     */
    private void doPublishComment(String content, String fileName, int audioLength) {
        // When not signed in, no request is sent and nothing is shown.
        if (UserConfig.isSigninSuccess()) {
            Map<String, String> params = new HashMap<>();
            // The three ids write the same two keys in turn, so a later one overwrites an earlier
            // one: with focusId and tweetId both set, type becomes 3 and type_id becomes the tweet
            // id.
            if (!TextUtils.isEmpty(focusId)) {
                params.put("type", String.valueOf(1));
                params.put("type_id", focusId);
            }
            if (!TextUtils.isEmpty(equipId)) {
                params.put("type", String.valueOf(2));
                params.put("type_id", equipId);
            }
            if (!TextUtils.isEmpty(tweetId)) {
                params.put("type", String.valueOf(3));
                params.put("type_id", tweetId);
            }
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }
            // The audio length is sent only together with a file name.
            if (!TextUtils.isEmpty(fileName)) {
                params.put("audio_url", fileName);
                params.put("audio_len", String.valueOf(audioLength));
            }
            params.put("uid", UserConfig.getUID());
            params.put("token", UserConfig.getToken());
            VolleyClient.getInstance().doPost(Object.class, this, true, "/comment/publish", params, new OnResponseListener<Object>() {
                @Override
                public void onResponse(Object response) {
                    // Subscribers refresh their comment lists before this screen finishes.
                    EventBus.getDefault().post(new RefreshCommentListEvent());
                    ToastUtils.showToast(R.string.publish_comment_success);
                    finish();
                }
            }, new OnErrorListener() {
                @Override
                public void onError(int errcode, String errmsg) {
                    ToastUtils.showErrorToast(errcode, errmsg, Finder.findString(R.string.publish_comment_failed));
                }
            });
        }
    }

    /**
     * 回复评论
     *
     * @param content
     * @param fileName
     * @param audioLength
     */
    private void doReplyComment(String content, String fileName, int audioLength) {
        if (UserConfig.isSigninSuccess()) {
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(commentId)) {
                params.put("comment_id", commentId);
            }
            if (!TextUtils.isEmpty(bUid)) {
                params.put("b_uid", bUid);
            }
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }
            if (!TextUtils.isEmpty(fileName)) {
                params.put("audio_url", fileName);
                params.put("audio_len", String.valueOf(audioLength));
            }
            params.put("uid", UserConfig.getUID());
            params.put("token", UserConfig.getToken());
            VolleyClient.getInstance().doPost(Object.class, this, true, "/comment/reply", params, new OnResponseListener<Object>() {
                @Override
                public void onResponse(Object response) {
                    EventBus.getDefault().post(new RefreshCommentListEvent());
                    ToastUtils.showToast(Finder.findString(R.string.reply_comment_success));
                    finish();
                }
            }, new OnErrorListener() {
                @Override
                public void onError(int errcode, String errmsg) {
                    ToastUtils.showErrorToast(errcode, errmsg, Finder.findString(R.string.reply_comment_failed));
                }
            });
        }
    }


    /**
     * Opens reply mode: nickname becomes the hint and bUID is sent as b_uid.
     */
    public static void launchActivity(Context context, String commentId, String nickname, String bUID) {
        Bundle bundle = new Bundle();
        bundle.putString("comment_id", commentId);
        bundle.putString("nickname", nickname);
        bundle.putString("b_uid", bUID);
        ActivityUtils.launchActivity(context, CommentPublishActivity.class, bundle);
    }

    /**
     * type is used as the extras key, for example focus_id; onCreate reads back only focus_id,
     * equip_id and tweet_id.
     */
    public static void launchActivity(Context context, String type, String typeId) {
        Bundle bundle = new Bundle();
        bundle.putString(type, typeId);
        ActivityUtils.launchActivity(context, CommentPublishActivity.class, bundle);
    }

}
