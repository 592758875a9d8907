// Stand-in for the small-video recorder library's recording settings (the builder keeps its name,
// Buidler); the app's own recorder screen reads them.
package com.mabeijianxi.smallvideorecord2.model;

import java.io.Serializable;

/**
 * The library's class also has getters for width, height, minimum time, frame rate, bitrate and
 * full screen; this stub stores those values but exposes only the maximum record time and the
 * thumbnail time.
 */
public class MediaRecorderConfig implements Serializable {
    private final boolean fullScreen;
    private final int smallVideoWidth;
    private final int smallVideoHeight;
    private final int recordTimeMax;
    private final int recordTimeMin;
    private final int maxFrameRate;
    private final int videoBitrate;
    private final int captureThumbnailsTime;

    private MediaRecorderConfig(Buidler b) {
        fullScreen = b.fullScreen;
        smallVideoWidth = b.smallVideoWidth;
        smallVideoHeight = b.smallVideoHeight;
        recordTimeMax = b.recordTimeMax;
        recordTimeMin = b.recordTimeMin;
        maxFrameRate = b.maxFrameRate;
        videoBitrate = b.videoBitrate;
        captureThumbnailsTime = b.captureThumbnailsTime;
    }

    public int getRecordTimeMax() {
        return recordTimeMax;
    }

    public int getCaptureThumbnailsTime() {
        return captureThumbnailsTime;
    }

    public static class Buidler {
        private boolean fullScreen;
        private int smallVideoWidth;
        private int smallVideoHeight;
        private int recordTimeMax;
        private int recordTimeMin;
        private int maxFrameRate;
        private int videoBitrate;
        private int captureThumbnailsTime;

        public Buidler fullScreen(boolean v) { fullScreen = v; return this; }
        public Buidler smallVideoWidth(int v) { smallVideoWidth = v; return this; }
        public Buidler smallVideoHeight(int v) { smallVideoHeight = v; return this; }
        public Buidler recordTimeMax(int v) { recordTimeMax = v; return this; }
        public Buidler recordTimeMin(int v) { recordTimeMin = v; return this; }
        public Buidler maxFrameRate(int v) { maxFrameRate = v; return this; }
        public Buidler videoBitrate(int v) { videoBitrate = v; return this; }
        public Buidler captureThumbnailsTime(int v) { captureThumbnailsTime = v; return this; }

        public MediaRecorderConfig build() {
            return new MediaRecorderConfig(this);
        }
    }
}
