/*
 * Sets up and configures small-video recording through JianXiCamera. The static init points the
 * recorder's cache at a "video" folder under the app root and initializes the library.
 * defaultConfig builds the recording settings, and delete clears files from that same cache
 * folder. The helper is a lazily created singleton.
 */
package com.soltetor.unit.video;

import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.soltetor.app.config.AppConfig;

import java.io.File;

/**
 * 视频录制个性化配置时，初始化和删除可调用的方法
 */

public class VideoUtils {
    private VideoUtils() {
    }

    public void delete(){
        // 删除录制缓存目录中的视频和封面
        File[] files = new File(JianXiCamera.getVideoCachePath()).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct entries are removed, and File.delete returns false rather than
                // throwing for anything it cannot remove, such as a non-empty subfolder.
                file.delete();
            }
        }
    }

    private static VideoUtils instance;
    public static VideoUtils getInstance(){
        if (instance != null) {
            return instance;
        } else {
            // The lock is only taken while no instance exists, and the second check stops two
            // threads that both saw null from each creating one.
            synchronized (VideoUtils.class) {
                if (instance != null) {
                    return instance;
                } else {
                    instance = new VideoUtils();
                    return instance;
                }
            }
        }
    }

    /**
     * Gives a square 720x720 capture of 1500 to 6000 ms, where 1.5 * 1000 is cast to the int 1500,
     * at up to 20 frames per second.
     */
    public MediaRecorderConfig defaultConfig(){
        //构建个性化配置
        return  new MediaRecorderConfig.Buidler()
                .fullScreen(false)                                                                    // 设置全屏，设置此项属性，会忽略屏幕比例设置项
                .smallVideoWidth(720)                                                                 // 分辨率
                .smallVideoHeight(720)
                .recordTimeMax(6 * 1000)                                                              // 最大录制时间
                .recordTimeMin( (int) (1.5 * 1000))                                                   // 最小录制时间
                .maxFrameRate(20)                                                                     // 最大帧率
                .videoBitrate(580000)                                                                 // 得到的码率 = 帧率 * 分辨率(宽height*宽width) * videoBitrate（码率比例）
                .captureThumbnailsTime(1)                                                             // 缩略图的位置
                .build();
    }

    //以下为 video 录制依赖初始化配置，请放在Application中

    public static void init(){
        // Any Throwable from setup is only printed, so callers cannot tell that initialization
        // failed.
        try {
            // For example, a root of "/sdcard/app" gives the cache folder "/sdcard/app/video/".
            JianXiCamera.setVideoCachePath(AppConfig.getRootPath() + "/video/");
            JianXiCamera.initialize(false,null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
