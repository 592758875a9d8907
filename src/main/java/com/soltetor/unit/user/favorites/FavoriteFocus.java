/*
 * Gson model of one saved news item as the favourites list gives it: id, cover image, title,
 * creation time and a jump URL, all read-only.
 */
package com.soltetor.unit.user.favorites;

import com.google.gson.annotations.SerializedName;

public class FavoriteFocus {
    @SerializedName("id")
    private String id;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("title")
    private String title;

    @SerializedName("create_time")
    private String createTime;

    /**
     * Unlike Focus, this model has no counts and no content type.
     */
    @SerializedName("jump_url")
    private String jumpUrl;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
