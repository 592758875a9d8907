package com.soltetor.unit.comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the flat row list: the hot tag, then each hot comment followed by its subcomments, then
 * the all tag and the all comments in the same way. Example: two hot comments with one reply each,
 * plus one plain comment in the all list, give 7 rows.
 */
public class CommentListBuilder {

    /**
     * Paging cursor holding the id of the last comment in the all list of the last converted
     * response. It is null when that list has no comments.
     */
    public static String lastId;

    static class ItemWrap<T> {
        public int itemType;
        public T itemData;
    }

    public static List<ItemWrap> convert(CommentList commentList) {
        List<ItemWrap> dataList = new ArrayList<>();
        // A cursor left by an earlier response (maybe of another target) must not carry over.
        lastId = null;

        if (commentList != null && commentList.getHotList() != null && !commentList.getHotList().isEmpty()) {
            //add tag item
            ItemWrap<CommentListTag> tagItem = new ItemWrap<>();
            tagItem.itemType = 0;
            tagItem.itemData = new CommentListTag(1);
            dataList.add(tagItem);

            //add comment & subcomment item
            for (Comment comment : commentList.getHotList()) {
                ItemWrap<Comment> commentItem = new ItemWrap<>();
                commentItem.itemType = 1;
                commentItem.itemData = comment;
                dataList.add(commentItem);

                for (Subcomment subcomment : comment.getSubList()) {
                    ItemWrap<Subcomment> subcommentItem = new ItemWrap<>();
                    subcommentItem.itemType = 2;
                    subcommentItem.itemData = subcomment;
                    dataList.add(subcommentItem);
                }
            }
        }

        if (commentList != null && commentList.getAllList() != null && !commentList.getAllList().isEmpty()) {
            //add tag item
            ItemWrap<CommentListTag> tagItem = new ItemWrap<>();
            tagItem.itemType = 0;
            tagItem.itemData = new CommentListTag(2);
            dataList.add(tagItem);

            //add comment & subcomment item
            for (Comment comment : commentList.getAllList()) {
                ItemWrap<Comment> commentItem = new ItemWrap<>();
                commentItem.itemType = 1;
                commentItem.itemData = comment;
                dataList.add(commentItem);

                for (Subcomment subcomment : comment.getSubList()) {
                    ItemWrap<Subcomment> subcommentItem = new ItemWrap<>();
                    subcommentItem.itemType = 2;
                    subcommentItem.itemData = subcomment;
                    dataList.add(subcommentItem);
                }

                // Hot comments never move the cursor; only the all list is paged.
                lastId = comment.getId();
            }
        }

        return dataList;
    }

}
