/*
 * Binds the reply row holder's single text field to the view with the subcomment id, and throws if
 * that view is absent. unbind nulls the target first, so calling it twice throws, and then clears
 * the field.
 */
package com.soltetor.unit.comment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltetor.R;

import lib.widget.MultilineTextView;

public class CommentListAdapter$SubcommentViewHolder_ViewBinding implements Unbinder {
  private CommentListAdapter.SubcommentViewHolder target;

  public CommentListAdapter$SubcommentViewHolder_ViewBinding(CommentListAdapter.SubcommentViewHolder target,
      View source) {
    this.target = target;

    target.subcommentTv = Utils.findRequiredViewAsType(source, R.id.subcomment_tv, "field 'subcommentTv'", MultilineTextView.class);
  }

  @Override
  public void unbind() {
    CommentListAdapter.SubcommentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subcommentTv = null;
  }
}
