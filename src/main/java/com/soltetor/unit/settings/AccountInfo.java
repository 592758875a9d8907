package com.soltetor.unit.settings;

import com.google.gson.annotations.SerializedName;

/**
 * type: 0 email, 1 QQ, 2 WeChat, 3 Sina Weibo; status: 1 not set, 2 set.
 */
public class AccountInfo {
    @SerializedName("type")
    private int type;

    @SerializedName("status")
    private int status;

    @SerializedName("account")
    private String account;

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getAccount() {
        return account;
    }
}
