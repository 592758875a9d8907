// Stand-in for the Xiaomi update agent's listener: status 0 = update available, 1 = latest.
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
