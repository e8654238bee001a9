/*
 * Connects GalaryVideoActivity's annotated fields and click methods to its layout. The constructor
 * looks up each required view, casts it into the target's field, and attaches a debouncing
 * listener that calls eventDone, timing or eventPlay. unbind reverses all of this, and a binding
 * can be cleared only once.
 */
package com.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritec.moviecombine.f.R;

public class GalaryVideoActivity_ViewBinding implements Unbinder {
  private GalaryVideoActivity target;

  private View btnDoneView;

  private View btnTimingView;

  private View contentPlayView;

  /**
   * Uses the window's decor view as the search root, so every bound id must exist somewhere in the
   * activity's layout.
   */
  public GalaryVideoActivity_ViewBinding(GalaryVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GalaryVideoActivity_ViewBinding(final GalaryVideoActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_selector_video, "field 'mRecyclerView'", RecyclerView.class);
    // The view is kept in its own field so unbind can detach the listener after the target's field
    // has been nulled.
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'eventDone'");
    target.btnDone = Utils.castView(view, R.id.btn_done, "field 'btnDone'", TextView.class);
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventDone();
      }
    });
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'btnPlay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_timing, "field 'btnTiming' and method 'timing'");
    target.btnTiming = Utils.castView(view, R.id.btn_timing, "field 'btnTiming'", TextView.class);
    btnTimingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.timing();
      }
    });
    view = Utils.findRequiredView(source, R.id.content_btn_play, "field 'contentPlay' and method 'eventPlay'");
    target.contentPlay = Utils.castView(view, R.id.content_btn_play, "field 'contentPlay'", RelativeLayout.class);
    contentPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventPlay();
      }
    });
  }

  @Override
  public void unbind() {
    GalaryVideoActivity target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.btnDone = null;
    target.btnPlay = null;
    target.btnTiming = null;
    target.contentPlay = null;

    // Removing the listeners stops the views from holding callbacks into the activity.
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    btnTimingView.setOnClickListener(null);
    btnTimingView = null;
    contentPlayView.setOnClickListener(null);
    contentPlayView = null;
  }
}
