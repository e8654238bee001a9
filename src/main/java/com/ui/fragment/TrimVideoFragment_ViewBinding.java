/*
 * Connects a trim-video fragment to its inflated layout: the constructor first lets the base
 * binding attach its own views, then looks up and casts the title, the trim board and two switches
 * into the fragment's fields. unbind clears these fields before handing off to the base binding's
 * unbind.
 */
package com.ui.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solritec.moviecombine.f.R;

public class TrimVideoFragment_ViewBinding extends BasePreview_ViewBinding {
  private TrimVideoFragment target;

  public TrimVideoFragment_ViewBinding(TrimVideoFragment target, View source) {
    super(target, source);

    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tV_title, "field 'title'", TextView.class);
    target.boardTrimVideo = Utils.findRequiredViewAsType(source, R.id.board_trim_video, "field 'boardTrimVideo'", LinearLayout.class);
    target.switchLength = Utils.findRequiredViewAsType(source, R.id.switch_length, "field 'switchLength'", SwitchCompat.class);
    target.switchIn = Utils.findRequiredViewAsType(source, R.id.switch_in, "field 'switchIn'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    TrimVideoFragment target = this.target;
    // A second unbind call finds target already null and fails instead of running the release
    // steps twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.boardTrimVideo = null;
    target.switchLength = null;
    target.switchIn = null;

    // Called last, so this subclass's fields are cleared before the base binding does its own
    // release.
    super.unbind();
  }
}
