/*
 * Connects a VideoRecordActivity to its views through ButterKnife's Utils. The constructor looks
 * up each view by id and casts it into the matching field of the target. Thirteen of those views
 * also get a debouncing click listener that calls one of the activity's methods. Several views
 * share a method: three settings icons call goSetting and three camera icons call switch_Camera.
 * The views with listeners are kept in fields here so unbind can detach them. unbind nulls every
 * field set on the target and may run only once.
 */
package com.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritec.moviecombine.f.R;
import com.ui.customview.CountupView;
import com.widget.DrawingView;

/**
 * Binds VideoRecordActivity's view fields and tap handlers to the views of activity_video_record.
 * unbind clears both.
 */
public class VideoRecordActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind uses this to refuse a second call.
   */
  private VideoRecordActivity target;

  /**
   * Each kept view is one that was given a listener. It is held so unbind can remove that listener
   * after the target's own field has been cleared.
   */
  private View imgLastVideoView;

  private View topSettingView;

  private View leftSettingView;

  private View rightSettingView;

  private View topSwicthCameraView;

  private View rightSwitchCameraView;

  private View leftSwitchCameraView;

  private View btnCompositeView;

  private View btnMultipleSelectView;

  private View selectMusicView;

  private View selectVideoView;

  private View downloadVideoView;

  private View recordButtonView;

  /**
   * Binds against the window's decor view, so every bound id must be found inside the activity's
   * window.
   */
  @UiThread
  public VideoRecordActivity_ViewBinding(VideoRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoRecordActivity_ViewBinding(final VideoRecordActivity target, View source) {
    this.target = target;

    View view;
    // The description string is only used in the error raised when the view is missing or is not a
    // RelativeLayout.
    target.leftBoard = Utils.findRequiredViewAsType(source, R.id.leftBoard, "field 'leftBoard'", RelativeLayout.class);
    target.rightBoard = Utils.findRequiredViewAsType(source, R.id.rightBoard, "field 'rightBoard'", RelativeLayout.class);
    target.topBoard = Utils.findRequiredViewAsType(source, R.id.topBoard, "field 'topBoard'", RelativeLayout.class);
    target.bottomBoard = Utils.findRequiredViewAsType(source, R.id.bottomBoard, "field 'bottomBoard'", RelativeLayout.class);
    // Looked up as a plain View first, because the same view needs both the cast field and the
    // click listener; the message names both for errors.
    view = Utils.findRequiredView(source, R.id.imgLastVideo, "field 'imgLastVideo' and method 'startGallary'");
    target.imgLastVideo = Utils.castView(view, R.id.imgLastVideo, "field 'imgLastVideo'", ImageView.class);
    imgLastVideoView = view;
    // DebouncingOnClickListener drops taps that arrive before a runnable it posts to the main
    // thread has run, so a quick double tap calls startGallary once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startGallary();
      }
    });
    // The top, left and right settings icons share one handler, goSetting, but each still needs
    // its own listener and its own kept view.
    view = Utils.findRequiredView(source, R.id.topSetting, "field 'topSetting' and method 'goSetting'");
    target.topSetting = Utils.castView(view, R.id.topSetting, "field 'topSetting'", ImageView.class);
    topSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.leftSetting, "field 'leftSetting' and method 'goSetting'");
    target.leftSetting = Utils.castView(view, R.id.leftSetting, "field 'leftSetting'", ImageView.class);
    leftSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.rightSetting, "field 'rightSetting' and method 'goSetting'");
    target.rightSetting = Utils.castView(view, R.id.rightSetting, "field 'rightSetting'", ImageView.class);
    rightSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSetting();
      }
    });
    // The same pattern applies to switch_Camera: three icons, one handler. The id and field keep
    // the spelling topSwicthCamera, which must match the layout and the activity.
    view = Utils.findRequiredView(source, R.id.topSwicthCamera, "field 'topSwicthCamera' and method 'switch_Camera'");
    target.topSwicthCamera = Utils.castView(view, R.id.topSwicthCamera, "field 'topSwicthCamera'", ImageView.class);
    topSwicthCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switch_Camera();
      }
    });
    view = Utils.findRequiredView(source, R.id.rightSwitchCamera, "field 'rightSwitchCamera' and method 'switch_Camera'");
    target.rightSwitchCamera = Utils.castView(view, R.id.rightSwitchCamera, "field 'rightSwitchCamera'", ImageView.class);
    rightSwitchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switch_Camera();
      }
    });
    view = Utils.findRequiredView(source, R.id.leftSwitchCamera, "field 'leftSwitchCamera' and method 'switch_Camera'");
    target.leftSwitchCamera = Utils.castView(view, R.id.leftSwitchCamera, "field 'leftSwitchCamera'", ImageView.class);
    leftSwitchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switch_Camera();
      }
    });
    // viewOptions, the three timers, iconRecord and the views from drawingView down get no
    // listener, so they are not kept here and unbind only nulls their fields.
    target.viewOptions = Utils.findRequiredViewAsType(source, R.id.viewOptions, "field 'viewOptions'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnComposite, "field 'btnComposite' and method 'openTaskJoinVideo'");
    target.btnComposite = Utils.castView(view, R.id.btnComposite, "field 'btnComposite'", ImageView.class);
    btnCompositeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTaskJoinVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMultipleSelect, "field 'btnMultipleSelect' and method 'openOptions'");
    target.btnMultipleSelect = Utils.castView(view, R.id.btnMultipleSelect, "field 'btnMultipleSelect'", ImageView.class);
    btnMultipleSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openOptions();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectMusic, "field 'selectMusic' and method 'selectMusic'");
    target.selectMusic = Utils.castView(view, R.id.selectMusic, "field 'selectMusic'", ImageView.class);
    selectMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectMusic();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectVideo, "field 'selectVideo' and method 'selectVideo'");
    target.selectVideo = Utils.castView(view, R.id.selectVideo, "field 'selectVideo'", ImageView.class);
    selectVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.downloadVideo, "field 'downloadVideo' and method 'downloadVideo'");
    target.downloadVideo = Utils.castView(view, R.id.downloadVideo, "field 'downloadVideo'", ImageView.class);
    downloadVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadVideo();
      }
    });
    // There are three CountupView fields; the cast fails if the layout uses another view class at
    // these ids.
    target.videoTimeLeft = Utils.findRequiredViewAsType(source, R.id.videoTimeLeft, "field 'videoTimeLeft'", CountupView.class);
    target.videoTimeRight = Utils.findRequiredViewAsType(source, R.id.videoTimeRight, "field 'videoTimeRight'", CountupView.class);
    target.videoTimeTop = Utils.findRequiredViewAsType(source, R.id.videoTimeTop, "field 'videoTimeTop'", CountupView.class);
    target.iconRecord = Utils.findRequiredViewAsType(source, R.id.iconRecord, "field 'iconRecord'", ImageView.class);
    // The record control is a FrameLayout rather than an ImageView, so its cast type differs from
    // the other tap targets.
    view = Utils.findRequiredView(source, R.id.recordButton, "field 'recordButton' and method 'doTaskRecord'");
    target.recordButton = Utils.castView(view, R.id.recordButton, "field 'recordButton'", FrameLayout.class);
    recordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doTaskRecord();
      }
    });
    target.drawingView = Utils.findRequiredViewAsType(source, R.id.drawingView, "field 'drawingView'", DrawingView.class);
    // overlay is bound as a plain View, so no cast is made and any view type at that id is
    // accepted.
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", FrameLayout.class);
    target.tvCountVideo = Utils.findRequiredViewAsType(source, R.id.tvCountVideo, "field 'tvCountVideo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoRecordActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields, so any later call hits the check above
    // even if a later step throws.
    this.target = null;

    // Clearing these fields stops the activity from keeping hold of its views after unbind.
    target.leftBoard = null;
    target.rightBoard = null;
    target.topBoard = null;
    target.bottomBoard = null;
    target.imgLastVideo = null;
    target.topSetting = null;
    target.leftSetting = null;
    target.rightSetting = null;
    target.topSwicthCamera = null;
    target.rightSwitchCamera = null;
    target.leftSwitchCamera = null;
    target.viewOptions = null;
    target.btnComposite = null;
    target.btnMultipleSelect = null;
    target.selectMusic = null;
    target.selectVideo = null;
    target.downloadVideo = null;
    target.videoTimeLeft = null;
    target.videoTimeRight = null;
    target.videoTimeTop = null;
    target.iconRecord = null;
    target.recordButton = null;
    target.drawingView = null;
    target.overlay = null;
    target.preview = null;
    target.tvCountVideo = null;

    // Removing each listener drops the view's reference to the handler and its target; then the
    // kept view itself is released.
    imgLastVideoView.setOnClickListener(null);
    imgLastVideoView = null;
    topSettingView.setOnClickListener(null);
    topSettingView = null;
    leftSettingView.setOnClickListener(null);
    leftSettingView = null;
    rightSettingView.setOnClickListener(null);
    rightSettingView = null;
    topSwicthCameraView.setOnClickListener(null);
    topSwicthCameraView = null;
    rightSwitchCameraView.setOnClickListener(null);
    rightSwitchCameraView = null;
    leftSwitchCameraView.setOnClickListener(null);
    leftSwitchCameraView = null;
    btnCompositeView.setOnClickListener(null);
    btnCompositeView = null;
    btnMultipleSelectView.setOnClickListener(null);
    btnMultipleSelectView = null;
    selectMusicView.setOnClickListener(null);
    selectMusicView = null;
    selectVideoView.setOnClickListener(null);
    selectVideoView = null;
    downloadVideoView.setOnClickListener(null);
    downloadVideoView = null;
    recordButtonView.setOnClickListener(null);
    recordButtonView = null;
  }
}
