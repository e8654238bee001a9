/*
 * Binds an EditPositionFragment to its layout: the container_edit_position FrameLayout goes into
 * the fragment's container field, and clicks on done_edit call doneEdit through a debouncing
 * listener. unbind clears the field and the listener.
 */
package com.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritec.moviecombine.f.R;

public class EditPositionFragment_ViewBinding implements Unbinder {
  private EditPositionFragment target;

  private View viewDoneEdit;

  public EditPositionFragment_ViewBinding(final EditPositionFragment target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.container_edit_position, "field 'container'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.done_edit, "method 'doneEdit'");
    viewDoneEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneEdit();
      }
    });
  }

  @Override
  public void unbind() {
    EditPositionFragment target = this.target;
    // target is nulled before the views are cleared, so a repeated unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;

    viewDoneEdit.setOnClickListener(null);
    viewDoneEdit = null;
  }
}
