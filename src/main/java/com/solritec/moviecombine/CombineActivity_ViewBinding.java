/*
 * Attaches CombineActivity's view fields to views found by id under a root view, and wires five of
 * them to activity methods through debounced click listeners. Construction must come first; unbind
 * then nulls every field and detaches the listeners, and may run only once. Each lookup fails with
 * an error naming the field when a view id is absent or of another type.
 */
package com.solritec.moviecombine;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritec.moviecombine.f.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class CombineActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private CombineActivity target;

  /**
   * The clickable views are kept here only so unbind can remove their listeners.
   */
  private View viewTrimming;

  private View viewVolume;

  private View viewPosition;

  private View viewStart;

  private View viewPreview;

  public CombineActivity_ViewBinding(CombineActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be in the
    // window or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public CombineActivity_ViewBinding(final CombineActivity target, View source) {
    this.target = target;

    // The quoted text only names the field and method in the error raised when the view is not
    // found or has the wrong type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.template_vp, "field 'viewPager'", ViewPager.class);
    // Each clickable view is found as a plain View, cast to TextView for the activity field, kept
    // for unbind, then given its click action.
    View viewTrimming = Utils.findRequiredView(source, R.id.tV_triming, "field 'tvTrimming' and method 'trimVideo'");
    target.tvTrimming = Utils.castView(viewTrimming, R.id.tV_triming, "field 'tvTrimming'", TextView.class);
    this.viewTrimming = viewTrimming;
    // The action runs in doClick, not onClick, so the debounce in DebouncingOnClickListener can
    // suppress a tap that comes too soon after another.
    viewTrimming.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trimVideo();
      }
    });
    View viewVolume = Utils.findRequiredView(source, R.id.tV_volume, "field 'tvVolume' and method 'editVolume'");
    target.tvVolume = Utils.castView(viewVolume, R.id.tV_volume, "field 'tvVolume'", TextView.class);
    this.viewVolume = viewVolume;
    viewVolume.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editVolume();
      }
    });
    View viewPosition = Utils.findRequiredView(source, R.id.tV_position, "field 'tvPosition' and method 'editPosition'");
    target.tvPosition = Utils.castView(viewPosition, R.id.tV_position, "field 'tvPosition'", TextView.class);
    this.viewPosition = viewPosition;
    viewPosition.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editPosition();
      }
    });
    // The start view's action is startCovert, called by that name.
    View viewStart = Utils.findRequiredView(source, R.id.menu_start, "field 'menuStart' and method 'startCovert'");
    target.menuStart = Utils.castView(viewStart, R.id.menu_start, "field 'menuStart'", TextView.class);
    this.viewStart = viewStart;
    viewStart.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startCovert();
      }
    });
    View viewPreview = Utils.findRequiredView(source, R.id.menu_preview, "field 'menuPreview' and method 'startPreview'");
    target.menuPreview = Utils.castView(viewPreview, R.id.menu_preview, "field 'menuPreview'", TextView.class);
    this.viewPreview = viewPreview;
    viewPreview.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startPreview();
      }
    });
    // The remaining fields are bound without any click handling.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabDots, "field 'tabLayout'", TabLayout.class);
    target.segmentedGroup = Utils.findRequiredViewAsType(source, R.id.segment_gr, "field 'segmentedGroup'", SegmentedGroup.class);
    target.square = Utils.findRequiredViewAsType(source, R.id.square, "field 'square'", RadioButton.class);
    target.ratio = Utils.findRequiredViewAsType(source, R.id.ratio, "field 'ratio'", RadioButton.class);
    target.portrait = Utils.findRequiredViewAsType(source, R.id.ratio9_16, "field 'portrait'", RadioButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    CombineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind hit the check above and throw.
    this.target = null;

    // Every field set in the constructor is nulled so the activity keeps no view references after
    // unbind.
    target.viewPager = null;
    target.tvTrimming = null;
    target.tvVolume = null;
    target.tvPosition = null;
    target.menuStart = null;
    target.menuPreview = null;
    target.tabLayout = null;
    target.segmentedGroup = null;
    target.square = null;
    target.ratio = null;
    target.portrait = null;
    target.tvTitle = null;

    // Listeners are removed before the references drop; these fields are non-null here only
    // because the constructor set them all.
    viewTrimming.setOnClickListener(null);
    viewTrimming = null;
    viewVolume.setOnClickListener(null);
    viewVolume = null;
    viewPosition.setOnClickListener(null);
    viewPosition = null;
    viewStart.setOnClickListener(null);
    viewStart = null;
    viewPreview.setOnClickListener(null);
    viewPreview = null;
  }
}
