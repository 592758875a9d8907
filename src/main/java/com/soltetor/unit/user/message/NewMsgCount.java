/*
 * Gson-mapped counts of new thumbs-up and replies from /message/new_count, also posted on EventBus
 * as the badge event. Fields absent from the JSON stay 0.
 */
package com.soltetor.unit.user.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewMsgCount implements Serializable {
    @SerializedName("new_thumbup_count")
    private int newThumbupCount;

    @SerializedName("new_reply_count")
    private int newReplyCount;

    public int getNewThumbupCount() {
        return newThumbupCount;
    }

    public void setNewThumbupCount(int newThumbupCount) {
        this.newThumbupCount = newThumbupCount;
    }

    public int getNewReplyCount() {
        return newReplyCount;
    }

    public void setNewReplyCount(int newReplyCount) {
        this.newReplyCount = newReplyCount;
    }

    /**
     * The sum of both counts; for example, 3 thumbs-up and 2 replies give 5.
     */
    public int getTotalCount() {
        return newReplyCount + newThumbupCount;
    }
}
