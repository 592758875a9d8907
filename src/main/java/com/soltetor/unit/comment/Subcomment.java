package com.soltetor.unit.comment;

import com.google.gson.annotations.SerializedName;

/**
 * A reply under a comment: A (the author) replies to B; no B means a reply to the comment itself.
 */
public class Subcomment {
    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("a_uid")
    private String aUid;

    @SerializedName("a_nickname")
    private String aNickname;

    @SerializedName("b_nickname")
    private String bNickname;

    @SerializedName("content")
    private String content;

    public String getParent_id() {
        return parentId;
    }

    public String getA_uid() {
        return aUid;
    }

    public String getA_nickname() {
        return aNickname;
    }

    public String getB_nickname() {
        return bNickname;
    }

    public String getContent() {
        return content;
    }
}
