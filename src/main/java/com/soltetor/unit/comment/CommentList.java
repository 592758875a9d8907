package com.soltetor.unit.comment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response body of /comment/list: hot comments, latest comments and the total count.
 */
public class CommentList {
    @SerializedName("hot_list")
    private List<Comment> hotList;

    @SerializedName("all_list")
    private List<Comment> allList;

    @SerializedName("count")
    private int count;

    public List<Comment> getHotList() {
        return hotList;
    }

    public List<Comment> getAllList() {
        return allList;
    }

    public int getCount() {
        return count;
    }
}
