package com.soltetor.unit.focus;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltetor.R;

import lib.widget.banner.ViewPagerBanner;

public class FocusListAdapter$BannerViewHolder_ViewBinding implements Unbinder {
  private FocusListAdapter.BannerViewHolder target;

  public FocusListAdapter$BannerViewHolder_ViewBinding(FocusListAdapter.BannerViewHolder target, View source) {
    this.target = target;

    target.viewPagerBanner = Utils.findRequiredViewAsType(source, R.id.viewpagerbanner, "field 'viewPagerBanner'", ViewPagerBanner.class);
  }

  @Override
  public void unbind() {
    FocusListAdapter.BannerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPagerBanner = null;
  }
}
