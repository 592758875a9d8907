/*
 * Gson model of one message, read-only after parsing. It holds who acted (uid, nickname, avatar),
 * when, a digest and link of the original content, and the reply text.
 */
package com.soltetor.unit.user.message;

import com.google.gson.annotations.SerializedName;

/**
 * A like or a reply by another user (uid, nickname) on the content at originalUrl.
 */
public class Message {
    @SerializedName("id")
    private String id;

    @SerializedName("uid")
    private String uid;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar_url")
    private String avatarUrl;

    @SerializedName("create_time")
    private String createTime;

    @SerializedName("original_digest")
    private String originalDigest;

    @SerializedName("original_url")
    private String originalUrl;

    /**
     * Null when the JSON has no reply key.
     */
    @SerializedName("reply")
    private String reply;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOriginalDigest() {
        return originalDigest;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getReply() {
        return reply;
    }
}
