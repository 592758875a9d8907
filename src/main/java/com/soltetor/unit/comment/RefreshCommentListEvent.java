package com.soltetor.unit.comment;

/**
 * 刷新评论列表消息事件
 */
public class RefreshCommentListEvent {
}
