// Stand-in for the Qiniu upload SDK's progress callback (percent from 0 to 1, on the upload thread).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
