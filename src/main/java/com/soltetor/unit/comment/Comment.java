/*
 * Gson model of a comment: author, time, text, like and dislike counts, the current user's like
 * and dislike flags, and its replies. Only the two counts and the two flags have setters, so those
 * are the only fields that can change after parsing.
 */
package com.soltetor.unit.comment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Comment {
    @SerializedName("id")
    private String id;

    @SerializedName("uid")
    private String uid;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar_url")
    private String avatarURL;

    @SerializedName("create_time")
    private String createTime;

    @SerializedName("content")
    private String content;

    /**
     * Counts default to 0 and the flags below to false when their keys are missing from the JSON.
     */
    @SerializedName("likes")
    private int likes;

    @SerializedName("dislikes")
    private int dislikes;

    @SerializedName("is_liked")
    private boolean isLiked;

    @SerializedName("is_disliked")
    private boolean isDisliked;

    /**
     * Null when the JSON has no sub_list; getSubList hides that case from callers.
     */
    @SerializedName("sub_list")
    private List<Subcomment> subList;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isDisliked() {
        return isDisliked;
    }

    public void setIsDisliked(boolean isDisliked) {
        this.isDisliked = isDisliked;
    }

    public List<Subcomment> getSubList() {
        // When the field is null a new empty list is made on each call, so items added to it are
        // not kept; a list that is present is returned as it is.
        return subList == null ? new ArrayList<Subcomment>() : subList;
    }
}
