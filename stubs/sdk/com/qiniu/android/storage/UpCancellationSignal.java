// Stand-in for the Qiniu upload SDK's cancellation signal (the app passes none).
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
