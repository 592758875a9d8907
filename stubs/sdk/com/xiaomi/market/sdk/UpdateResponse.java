// Stand-in for the Xiaomi update agent's answer: the new version's name.
package com.xiaomi.market.sdk;

public class UpdateResponse {
    public String versionName;
}
