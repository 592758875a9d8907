/*
 * A compound input bar that previews an attached video on a loop and sends the typed text plus the
 * video paths to a listener when the user publishes. The host attaches its text field with
 * setEditText, registers a receiver with setOnListener, and calls play once a video path exists.
 * The video and thumbnail paths saved by play are read by isEmpty, by the publish-button check and
 * by the submit callback. The publish button is enabled when there is a video or non-empty text.
 * Deleting the video asks for confirmation, then pauses playback, calls VideoUtils delete and
 * finishes the hosting Activity 800 ms later.
 */
package com.soltetor.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.soltetor.R;
import com.soltetor.unit.video.VideoUtils;

import lib.utils.Finder;

public class InputSuitNew extends LinearLayout implements View.OnClickListener {

    private VideoView mVideoView;
    private View mVideoDeleteBtn;
    private View mAttachContainer;
    private Button mPublishBtn;
    private View mAttachRedTipView;

    private String mVideoFilePath;
    private String mVideoImageFilePath;
    private EditText mContentEt;
    private Context mContext;

    private OnListener mOnListener;

    public InputSuitNew(Context context) {
        this(context, null);
    }

    public InputSuitNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // and the attachment views below start hidden until play supplies a video.
        View view = LayoutInflater.from(context).inflate(R.layout.input_suit_new, this, true);
        mVideoView = Finder.findView(view, R.id.inputsuit_videoview);
        mAttachContainer = Finder.findView(view, R.id.inputsuit_attach_container);
        mAttachRedTipView = Finder.findView(view, R.id.inputsuit_attach_red_tip_view);
        mAttachRedTipView.setVisibility(GONE);
        mAttachContainer.setVisibility(GONE);
        mVideoDeleteBtn = Finder.findView(view, R.id.inputsuit_video_delete_btn);
        mVideoDeleteBtn.setOnClickListener(this);
        mVideoDeleteBtn.setVisibility(GONE);
        Finder.findView(view, R.id.inputsuit_attach_view).setOnClickListener(this);

        mVideoView.setVisibility(GONE);

        mPublishBtn = Finder.findView(view, R.id.inputsuit_publish_btn);
        mPublishBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inputsuit_video_delete_btn:
                showGiveupVideoDialog();
                break;
            case R.id.inputsuit_attach_view:
                // Toggles the attachment panel: GONE becomes VISIBLE, while VISIBLE or INVISIBLE
                // becomes GONE.
                mAttachContainer.setVisibility(mAttachContainer.getVisibility() == GONE ? VISIBLE : GONE);
                break;
            case R.id.inputsuit_publish_btn:
                if (mOnListener != null) {
                    // The content is "" when no EditText was attached, and both paths are null if
                    // play never accepted a path.
                    mOnListener.onSubmit(mContentEt != null ? mContentEt.getText().toString() : "", mVideoImageFilePath, mVideoFilePath);
                }
                break;
        }
    }

    private void showGiveupVideoDialog() {
        AlertDialog dlg = new AlertDialog.Builder(mContext, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(Finder.findString(R.string.inputsuit_giveiup_video))
                .setPositiveButton(Finder.findString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        giveUpEdit();
                        // An instanceof check is already false for null, so finishing happens only
                        // when the view was inflated with an Activity context.
                        if (mContext != null && mContext instanceof Activity) {
                            // A no-argument Handler binds to the looper of the thread running this
                            // click, which delays the finish by 800 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((Activity) mContext).finish();
                                }
                            }, 800);
                        }
                    }
                })
                .setNegativeButton(Finder.findString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(true)
                .create();
        // Back or an outside tap dismisses the dialog with no action, the same as pressing cancel.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    private void refreshPublishBtnStatus() {
        // Enabled when there is a video or non-empty text. With no video and text "hi" it is
        // enabled; with no video and no EditText it is disabled. It runs only from play and from
        // text changes, so until then the layout's own enabled state applies.
        mPublishBtn.setEnabled(!TextUtils.isEmpty(mVideoFilePath) || (mContentEt != null && !TextUtils.isEmpty(mContentEt.getText().toString())));
    }

    public void play(String videoPath, String videoImageFilePath) {
        // A null or empty path is ignored and keeps the previous video state and visibility.
        if (!TextUtils.isEmpty(videoPath)) {
            mVideoFilePath = videoPath;
            mVideoImageFilePath = videoImageFilePath;
            mVideoView.setVideoPath(videoPath);
            mVideoView.start();
            // Restarting the player on completion makes the preview loop until it is paused.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.start();
                }
            });
            mAttachRedTipView.setVisibility(VISIBLE);
            mAttachContainer.setVisibility(VISIBLE);
            mVideoView.setVisibility(VISIBLE);
            mVideoDeleteBtn.setVisibility(VISIBLE);
            refreshPublishBtnStatus();
        }
    }

    public void onPause() {
        //停止动画声音
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    public boolean isEmpty() {
        // Only the video path counts here, so typed text alone still reports empty.
        return TextUtils.isEmpty(mVideoFilePath);
    }

    public void setEditText(EditText contentEt) {
        mContentEt = contentEt;
        if (mContentEt != null) {
            // Each call adds another watcher, and none is ever removed.
            mContentEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshPublishBtnStatus();
                }
            });
        }
    }

    public void setOnListener(OnListener listener) {
        mOnListener = listener;
    }

    public void giveUpEdit() {
        //停止动画声音
        if (mVideoView.isPlaying()) {
            // The pause happens only while the video is playing, so calling this with no video
            // loaded only runs the delete step.
            mVideoView.pause();
        }
        //删除视频录制信息
        VideoUtils.getInstance().delete();
    }

    public interface OnListener {
        /**
         * The arguments come in the order content, thumbnail path, video path, matching the call
         * in onClick.
         */
        void onSubmit(String content, String imageFilePath, String videoFilePath);
    }
}
