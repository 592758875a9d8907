/*
 * Has no layout of its own. onCreate asks the camera app straight away to record into a new .mp4
 * in the recorder's cache folder. On success, onActivityResult writes a JPEG cover next to it with
 * the same base name and starts the target screen with both paths. It finishes in every case. The
 * caller's settings travel as extras set in goSmallVideoRecorder and are read back in both steps,
 * and mVideoFile must still point to the file when the result arrives.
 */
package com.soltetor.unit.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a short clip through the camera app into the recorder's cache folder, makes its cover
 * image and hands both paths to the activity named by "over_activity_name".
 */
public class MediaRecorderActivity extends Activity {

    private static final int REQUEST_VIDEO = 1;

    private File mVideoFile;

    public static void goSmallVideoRecorder(Activity activity, String overActivityName, MediaRecorderConfig config) {
        Intent intent = new Intent(activity, MediaRecorderActivity.class);
        intent.putExtra("over_activity_name", overActivityName);
        // 最大录制时长（秒）和封面截取位置（秒）
        intent.putExtra("duration_limit", config.getRecordTimeMax() / 1000);
        // Passed on unchanged; saveCover later reads it as seconds.
        intent.putExtra("thumbnails_time", config.getCaptureThumbnailsTime());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(JianXiCamera.getVideoCachePath());
        // The result is ignored; if the folder already exists nothing changes.
        dir.mkdirs();
        // The current time in milliseconds names the file, so separate recordings get different
        // names.
        mVideoFile = new File(dir, System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra("duration_limit", 0));
        // The camera app writes through a content URI of the manifest's FileProvider
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mVideoFile));
        // Gives the camera app write access to the content URI, so it can save the video to that
        // file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancel, skips the hand-off but still reaches finish below.
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK) {
            String videoPath = mVideoFile.getPath();
            // Drops the 4-character ".mp4" so the cover sits beside the video, e.g. ".../123.mp4"
            // gives ".../123.jpg".
            String screenshotPath = videoPath.substring(0, videoPath.length() - 4) + ".jpg";
            // The cover is written before the next screen starts; if writing fails, the path is
            // still passed on but points to no file.
            saveCover(videoPath, screenshotPath);
            Intent intent = new Intent();
            // The target is given as a class name string, so a wrong name fails only here, when
            // startActivity runs.
            intent.setClassName(this, getIntent().getStringExtra("over_activity_name"));
            intent.putExtra("video_uri", videoPath);
            intent.putExtra("video_screenshot", screenshotPath);
            startActivity(intent);
        }
        // Finishing here on every path removes this screen, which has no layout, from the back
        // stack.
        finish();
    }

    /**
     * Writes the frame at the configured second as a JPEG; nothing is written when no frame can
     * be read.
     */
    private void saveCover(String videoPath, String screenshotPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Seconds are turned into the microseconds getFrameAtTime expects, e.g. 2 becomes
            // 2000000; the long literal keeps large values from overflowing int.
            Bitmap frame = retriever.getFrameAtTime(getIntent().getIntExtra("thumbnails_time", 0) * 1000000L);
            if (frame != null) {
                try (FileOutputStream out = new FileOutputStream(screenshotPath)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
