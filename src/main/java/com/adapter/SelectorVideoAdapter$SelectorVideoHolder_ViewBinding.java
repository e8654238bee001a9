/*
 * Binds the five child views of a SelectorVideoAdapter.SelectorVideoHolder and releases them
 * again. The constructor finds each view in the item view by resource id and stores it in the
 * matching holder field. Butter Knife's findRequired calls throw if the layout lacks a view or it
 * has the wrong type. unbind clears those fields and forgets the holder.
 */
package com.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritec.moviecombine.f.R;

public class SelectorVideoAdapter$SelectorVideoHolder_ViewBinding implements Unbinder {
  private SelectorVideoAdapter.SelectorVideoHolder target;

  public SelectorVideoAdapter$SelectorVideoHolder_ViewBinding(
      SelectorVideoAdapter.SelectorVideoHolder target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_item_video, "field 'mImageView'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content_video, "field 'content'", RelativeLayout.class);
    target.viewBlur = Utils.findRequiredView(source, R.id.view_blur, "field 'viewBlur'");
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tvCount'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'tvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectorVideoAdapter.SelectorVideoHolder target = this.target;
    // Only the first unbind succeeds, because target is nulled just after this check; a second
    // call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.content = null;
    target.viewBlur = null;
    target.tvCount = null;
    target.tvTime = null;
  }
}
