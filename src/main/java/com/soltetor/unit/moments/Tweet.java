/*
 * Gson model of a moments post: text, an optional video with its cover image, a location, the
 * posting User, thumb-up and comment counts, and the creation time. Being Serializable, it writes
 * its User along with it, which works because User is Serializable too. Only id, content, the two
 * video fields and location have setters; the counts, user and time stay as parsed.
 */
package com.soltetor.unit.moments;

import com.google.gson.annotations.SerializedName;
import com.soltetor.unit.user.User;

import java.io.Serializable;

public class Tweet implements Serializable {
    @SerializedName("id")
    private String id;

    @SerializedName("content")
    private String content;

    @SerializedName("video_url")
    private String videoUrl;

    @SerializedName("video_image_url")
    private String videoImageUrl;

    @SerializedName("location")
    private String location;

    /**
     * Nested JSON object that Gson parses into a User; null when the reply leaves it out.
     */
    @SerializedName("user")
    private User user;

    /**
     * The counts default to 0 when their keys are missing.
     */
    @SerializedName("thumbup_count")
    private int thumbupCount;

    @SerializedName("comment_count")
    private int commentCount;

    @SerializedName("create_time")
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public void setVideoImageUrl(String videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public User getUser() {
        return user;
    }

    public int getThumbupCount() {
        return thumbupCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
