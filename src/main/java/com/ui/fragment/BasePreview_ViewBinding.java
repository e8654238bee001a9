/*
 * Connects a BasePreview's widgets and click handlers to the views of an inflated layout, and
 * later releases them. The constructor looks up each id in source and assigns the typed view to
 * the target's field. For the eight clickable ids it attaches a debouncing listener that forwards
 * the click to a target method, and it keeps each of those views in a field here. unbind reverses
 * this: it nulls the target's fields, detaches the listeners and drops the stored views. The
 * constructor must run before unbind, and unbind may run only once.
 */
package com.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritec.moviecombine.f.R;
import com.ui.customview.ZoomLayout;
import com.widget.FloatSeekBar;

public class BasePreview_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; null means the binding has already been
   * released.
   */
  private BasePreview target;

  /**
   * Each clickable view is kept so unbind can remove its listener; ff, rew, done and zoom have no
   * matching field on the target, so these references are the only handle on them.
   */
  private View viewContainerPreview;

  private View viewPlay;

  private View viewVideoPart;

  private View viewAudioPart;

  private View viewFf;

  private View viewRew;

  private View viewDone;

  private View viewZoom;

  public BasePreview_ViewBinding(final BasePreview target, View source) {
    this.target = target;

    View view;
    // The description string only appears in the error Butterknife raises when the id is missing
    // or the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.container_preview, "field 'm_containerPreview' and method 'showOrHideBoard'");
    target.m_containerPreview = Utils.castView(view, R.id.container_preview, "field 'm_containerPreview'", FrameLayout.class);
    viewContainerPreview = view;
    // Tapping anywhere in the preview container toggles the boards; the listener holds target,
    // which is why unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOrHideBoard();
      }
    });
    // Views without a handler use findRequiredViewAsType, which does the lookup and the cast in
    // one call.
    target.tvStart = Utils.findRequiredViewAsType(source, R.id.cp_player_start, "field 'tvStart'", TextView.class);
    target.tvEnd = Utils.findRequiredViewAsType(source, R.id.cp_player_end, "field 'tvEnd'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.cp_player_seekbar, "field 'seekBar'", FloatSeekBar.class);
    view = Utils.findRequiredView(source, R.id.cp_player_play, "field 'icon_play' and method 'eventPlay'");
    target.icon_play = Utils.castView(view, R.id.cp_player_play, "field 'icon_play'", Button.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventPlay();
      }
    });
    target.seekBarSound = Utils.findRequiredViewAsType(source, R.id.seekBar_sound, "field 'seekBarSound'", SeekBar.class);
    target.zoomLayout = Utils.findRequiredViewAsType(source, R.id.zoom_layout, "field 'zoomLayout'", ZoomLayout.class);
    target.btnZoom = Utils.findRequiredViewAsType(source, R.id.btn_zoom, "field 'btnZoom'", ImageView.class);
    target.topBoard = Utils.findRequiredViewAsType(source, R.id.top_board_preview, "field 'topBoard'", RelativeLayout.class);
    target.bottomBoard = Utils.findRequiredViewAsType(source, R.id.board_preview, "field 'bottomBoard'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.VideoCb, "field 'plyVideoPart' and method 'eventPlayVideoPart'");
    target.plyVideoPart = Utils.castView(view, R.id.VideoCb, "field 'plyVideoPart'", CheckBox.class);
    viewVideoPart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventPlayVideoPart();
      }
    });
    view = Utils.findRequiredView(source, R.id.AudioCB, "field 'plyAudioPart' and method 'eventPlayAudioPart'");
    target.plyAudioPart = Utils.castView(view, R.id.AudioCB, "field 'plyAudioPart'", CheckBox.class);
    viewAudioPart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventPlayAudioPart();
      }
    });
    // Fast-forward, rewind, done and zoom only get handlers, so only the view reference is stored.
    view = Utils.findRequiredView(source, R.id.cp_player_ff, "method 'onFf'");
    viewFf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFf();
      }
    });
    view = Utils.findRequiredView(source, R.id.cp_player_rew, "method 'onRew'");
    viewRew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRew();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'eventDone'");
    viewDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventDone();
      }
    });
    // The zoom handler sits on content_zoom, not on btn_zoom; btnZoom is bound only as a field.
    view = Utils.findRequiredView(source, R.id.content_zoom, "method 'zoom'");
    viewZoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zoom();
      }
    });
  }

  @Override
  public void unbind() {
    BasePreview target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so the guard above trips on any later call.
    this.target = null;

    target.m_containerPreview = null;
    target.tvStart = null;
    target.tvEnd = null;
    target.seekBar = null;
    target.icon_play = null;
    target.seekBarSound = null;
    target.zoomLayout = null;
    target.btnZoom = null;
    target.topBoard = null;
    target.bottomBoard = null;
    target.plyVideoPart = null;
    target.plyAudioPart = null;

    // Each listener is removed before its reference is dropped, since the listener still points at
    // the fragment.
    viewContainerPreview.setOnClickListener(null);
    viewContainerPreview = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewVideoPart.setOnClickListener(null);
    viewVideoPart = null;
    viewAudioPart.setOnClickListener(null);
    viewAudioPart = null;
    viewFf.setOnClickListener(null);
    viewFf = null;
    viewRew.setOnClickListener(null);
    viewRew = null;
    viewDone.setOnClickListener(null);
    viewDone = null;
    viewZoom.setOnClickListener(null);
    viewZoom = null;
  }
}
