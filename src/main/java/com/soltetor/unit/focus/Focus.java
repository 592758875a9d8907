/*
 * Gson model of a news item. It is Serializable, so it can travel whole in Intent extras or
 * Bundles. Every field is read-only except id, which also has a setter.
 */
package com.soltetor.unit.focus;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A news item of /focus/list and /focus/details; contentType 1 is a video.
 */
public class Focus implements Serializable {
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("h5_url")
    private String h5Url;

    /**
     * The favourite and comment counts are 0 when their keys are missing.
     */
    @SerializedName("favorites")
    private int favorites;

    @SerializedName("comments")
    private int comments;

    /**
     * Only the value 1 has a stated meaning (video); this model does not tell other values apart.
     */
    @SerializedName("content_type")
    private int contentType;

    @SerializedName("create_time")
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public int getFavorites() {
        return favorites;
    }

    public int getComments() {
        return comments;
    }

    public int getContentType() {
        return contentType;
    }

    public String getCreateTime() {
        return createTime;
    }
}
