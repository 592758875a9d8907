/*
 * Binds the section header holder's icon and text fields to the row's tag views, and throws if
 * either is missing. unbind drops the target before clearing both fields, so it works once; a
 * second call throws because the target is already null.
 */
package com.soltetor.unit.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltetor.R;

public class CommentListAdapter$TagViewHolder_ViewBinding implements Unbinder {
  private CommentListAdapter.TagViewHolder target;

  public CommentListAdapter$TagViewHolder_ViewBinding(CommentListAdapter.TagViewHolder target, View source) {
    this.target = target;

    target.tagIv = Utils.findRequiredViewAsType(source, R.id.tag_iv, "field 'tagIv'", ImageView.class);
    target.tagTv = Utils.findRequiredViewAsType(source, R.id.tag_tv, "field 'tagTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentListAdapter.TagViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagIv = null;
    target.tagTv = null;
  }
}
