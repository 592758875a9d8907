/*
 * Header row data: type 1 heads the hot section, type 2 the all-comments section.
 */
package com.soltetor.unit.comment;

public class CommentListTag {
    //1. 最热
    //2. 全部
    public int type;

    public CommentListTag(int type) {
        this.type = type;
    }
}
