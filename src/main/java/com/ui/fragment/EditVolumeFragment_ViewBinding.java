/*
 * Binds the title label and the row container of EditVolumeFragment from the inflated view after
 * the base class binds its own fields, and clears both again on unbind.
 */
package com.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solritec.moviecombine.f.R;

public class EditVolumeFragment_ViewBinding extends BasePreview_ViewBinding {
    private EditVolumeFragment target;

    public EditVolumeFragment_ViewBinding(EditVolumeFragment target, View source) {
        super(target, source);

        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.tV_title, "field 'title'", TextView.class);
        target.boardEditVolume = Utils.findRequiredViewAsType(source, R.id.board_edit_volume, "field 'boardEditVolume'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        EditVolumeFragment target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.boardEditVolume = null;

        // Base-class fields are released after this class's own.
        super.unbind();
    }
}
