/*
 * Wraps the platform VideoView and stacks an ImageView above it in the same frame. init loads the
 * cover through Glide and sets the video path. start hides the cover before playing, and nothing
 * shows the cover again until the next init. The host must pass on its lifecycle: onPause notes
 * whether playback was running and pauses, onResume resumes only in that case, and onDestroy stops
 * playback. The autoplay flag is read only in init and the replay flag only on completion, so set
 * each before that point.
 */
package lib.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A cover image over Android's VideoView. The cover shows until playback starts; a tap toggles
 * play and pause; autoplay starts as soon as the video is set, replay plays it again at its end.
 */
public class VideoView extends FrameLayout {
    private final android.widget.VideoView mVideoView;
    private final ImageView mCover;
    private boolean mAutoPlay;
    private boolean mReplay;
    private boolean mPlayingOnPause;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new android.widget.VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added second, so it draws over the video and hides it until start.
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Without replay the player stays stopped at the end, and the cover stays hidden.
                if (mReplay) {
                    mVideoView.start();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the inner view directly, so the cover stays hidden while paused.
                if (isPlaying()) {
                    mVideoView.pause();
                } else {
                    start();
                }
            }
        });
    }

    public void init(String coverImageUrl, String videoUrl) {
        // The cover comes back for each new video, even if an earlier one was playing.
        mCover.setVisibility(VISIBLE);
        Glide.with(getContext()).load(coverImageUrl).into(mCover);
        mVideoView.setVideoPath(videoUrl);
        if (mAutoPlay) {
            // VideoView starts once the player is prepared.
            start();
        }
    }

    private void start() {
        mCover.setVisibility(GONE);
        mVideoView.start();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setReplay(boolean replay) {
        mReplay = replay;
    }

    public void onResume() {
        if (mPlayingOnPause) {
            start();
        }
    }

    public void onPause() {
        // Read before pausing, since isPlaying turns false after the pause.
        mPlayingOnPause = isPlaying();
        mVideoView.pause();
    }

    public void onDestroy() {
        // stopPlayback releases the underlying player.
        mVideoView.stopPlayback();
    }
}
