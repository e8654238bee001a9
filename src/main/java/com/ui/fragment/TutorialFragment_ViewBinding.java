/*
 * Binds the tutorial fragment's views from the inflated layout and wires three click listeners
 * that forward to the fragment's start and upgrade handlers. The constructor fills every view
 * field on the target and keeps each clickable view so unbind can detach its listener later.
 * unbind clears the target's fields and listeners and may be called only once.
 */
package com.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritec.moviecombine.f.R;

public class TutorialFragment_ViewBinding implements Unbinder {
  private TutorialFragment target;

  /**
   * Held only so unbind can detach the listeners that the constructor attached.
   */
  private View btnStartClickView;
  private View tvStartUpgradeClickView;
  private View imgStartUpgradeClickView;

  public TutorialFragment_ViewBinding(final TutorialFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener.
    View view;
    target.tvTutorialPageTitle = Utils.findRequiredViewAsType(source, R.id.tutorial_page_title, "field 'tvTutorialPageTitle'", TextView.class);
    target.tvTutorialPageDescription = Utils.findRequiredViewAsType(source, R.id.tutorial_page_description, "field 'tvTutorialPageDescription'", TextView.class);
    target.layoutTopImage = Utils.findRequiredViewAsType(source, R.id.layout_top_image, "field 'layoutTopImage'", RelativeLayout.class);
    target.layoutUnderTopImage = Utils.findRequiredViewAsType(source, R.id.layout_under_top_image, "field 'layoutUnderTopImage'", RelativeLayout.class);
    target.layoutAboveMiddleImage = Utils.findRequiredViewAsType(source, R.id.layout_above_middle_image, "field 'layoutAboveMiddleImage'", RelativeLayout.class);
    target.imgTutorialMiddleImage = Utils.findRequiredViewAsType(source, R.id.tutorial_middle_image, "field 'imgTutorialMiddleImage'", ImageView.class);
    target.layoutBottomImage = Utils.findRequiredViewAsType(source, R.id.layout_bottom_image, "field 'layoutBottomImage'", RelativeLayout.class);
    // A single lookup serves the field, the kept click view and the listener, so all three refer
    // to the same view.
    view = Utils.findRequiredView(source, R.id.button_start, "field 'btnStart' and method 'onClickStart'");
    target.btnStart = Utils.castView(view, R.id.button_start, "field 'btnStart'", Button.class);
    btnStartClickView = view;
    // Butter Knife's DebouncingOnClickListener drops clicks that follow another too quickly, so
    // rapid taps call onClickStart just once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStart();
      }
    });
    // The upgrade text and the bottom image below both forward to onClickStartUpgrade, so either
    // one starts the purchase flow.
    view = Utils.findRequiredView(source, R.id.tv_start_upgrade, "field 'tvStartUpgrade' and method 'onClickStartUpgrade'");
    target.tvStartUpgrade = Utils.castView(view, R.id.tv_start_upgrade, "field 'tvStartUpgrade'", TextView.class);
    tvStartUpgradeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStartUpgrade();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorial_bottom_image, "field 'imgStartUpgrade' and method 'onClickStartUpgrade'");
    target.imgStartUpgrade = Utils.castView(view, R.id.tutorial_bottom_image, "field 'imgStartUpgrade'", ImageView.class);
    imgStartUpgradeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStartUpgrade();
      }
    });
    target.imgTopImage = Utils.findRequiredViewAsType(source, R.id.tutorial_top_image, "field 'imgTopImage'", ImageView.class);
    target.tvTopImage = Utils.findRequiredViewAsType(source, R.id.tv_top_image, "field 'tvTopImage'", TextView.class);
    target.imgUnderTopImage = Utils.findRequiredViewAsType(source, R.id.tutorial_under_top_image, "field 'imgUnderTopImage'", ImageView.class);
    target.tvUnderTopImage = Utils.findRequiredViewAsType(source, R.id.tv_under_top_image, "field 'tvUnderTopImage'", TextView.class);
    target.imgAboveMiddleImage = Utils.findRequiredViewAsType(source, R.id.tutorial_above_middle_image, "field 'imgAboveMiddleImage'", ImageView.class);
    target.tvAboveMiddleImage = Utils.findRequiredViewAsType(source, R.id.tv_above_middle_image, "field 'tvAboveMiddleImage'", TextView.class);
  }

  @Override
  public void unbind() {
    TutorialFragment target = this.target;
    // Guards against a second unbind, which would otherwise hit the already nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTutorialPageTitle = null;
    target.tvTutorialPageDescription = null;
    target.layoutTopImage = null;
    target.layoutUnderTopImage = null;
    target.layoutAboveMiddleImage = null;
    target.imgTutorialMiddleImage = null;
    target.layoutBottomImage = null;
    target.btnStart = null;
    target.tvStartUpgrade = null;
    target.imgStartUpgrade = null;
    target.imgTopImage = null;
    target.tvTopImage = null;
    target.imgUnderTopImage = null;
    target.tvUnderTopImage = null;
    target.imgAboveMiddleImage = null;
    target.tvAboveMiddleImage = null;

    // Detaching the listeners drops the anonymous classes' hold on the target, so the views no
    // longer keep the fragment reachable.
    btnStartClickView.setOnClickListener(null);
    btnStartClickView = null;
    tvStartUpgradeClickView.setOnClickListener(null);
    tvStartUpgradeClickView = null;
    imgStartUpgradeClickView.setOnClickListener(null);
    imgStartUpgradeClickView = null;
  }
}
