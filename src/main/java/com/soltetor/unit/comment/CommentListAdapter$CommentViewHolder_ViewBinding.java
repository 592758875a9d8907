/*
 * Wires the comment row holder's seven view fields to the views with matching ids in the inflated
 * row, and can release them again. The constructor looks each view up in the given source view; a
 * missing id or a view of the wrong type makes the lookup throw. unbind clears the target
 * reference first, so a second call throws, and then sets every field back to null.
 */
package com.soltetor.unit.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltetor.R;

public class CommentListAdapter$CommentViewHolder_ViewBinding implements Unbinder {
  private CommentListAdapter.CommentViewHolder target;

  public CommentListAdapter$CommentViewHolder_ViewBinding(CommentListAdapter.CommentViewHolder target, View source) {
    this.target = target;

    // The quoted field name is only used in the error text when the view is absent or has the
    // wrong type.
    target.avatarIv = Utils.findRequiredViewAsType(source, R.id.avatar_iv, "field 'avatarIv'", ImageView.class);
    target.nicknameTv = Utils.findRequiredViewAsType(source, R.id.nickname_tv, "field 'nicknameTv'", TextView.class);
    target.createtimeTv = Utils.findRequiredViewAsType(source, R.id.createtime_tv, "field 'createtimeTv'", TextView.class);
    target.likesTv = Utils.findRequiredViewAsType(source, R.id.likes_tv, "field 'likesTv'", TextView.class);
    target.dislikesTv = Utils.findRequiredViewAsType(source, R.id.dislikes_tv, "field 'dislikesTv'", TextView.class);
    target.likeGroup = Utils.findRequiredViewAsType(source, R.id.like_group, "field 'likeGroup'", LinearLayout.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'contentTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentListAdapter.CommentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarIv = null;
    target.nicknameTv = null;
    target.createtimeTv = null;
    target.likesTv = null;
    target.dislikesTv = null;
    target.likeGroup = null;
    target.contentTv = null;
  }
}
