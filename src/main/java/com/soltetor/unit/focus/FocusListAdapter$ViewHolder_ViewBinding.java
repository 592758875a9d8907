package com.soltetor.unit.focus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltetor.R;

public class FocusListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FocusListAdapter.ViewHolder target;

  public FocusListAdapter$ViewHolder_ViewBinding(FocusListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.picIv = Utils.findRequiredViewAsType(source, R.id.pic_iv, "field 'picIv'", ImageView.class);
    target.typeIv = Utils.findRequiredViewAsType(source, R.id.type_iv, "field 'typeIv'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.collectionsTv = Utils.findRequiredViewAsType(source, R.id.collections_tv, "field 'collectionsTv'", TextView.class);
    target.commentsTv = Utils.findRequiredViewAsType(source, R.id.comments_tv, "field 'commentsTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    FocusListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picIv = null;
    target.typeIv = null;
    target.titleTv = null;
    target.collectionsTv = null;
    target.commentsTv = null;
    target.timeTv = null;
  }
}
