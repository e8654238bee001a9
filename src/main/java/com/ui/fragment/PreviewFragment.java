/*
 * Preview screen that reuses the shared preview behaviour with its own video layout and, once the
 * drawing surface is created, shows the showcase view if needed.
 */
package com.ui.fragment;

import com.solritec.moviecombine.f.R;

public class PreviewFragment extends BasePreview {

    public PreviewFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected void onCreateSurface() {
        super.onCreateSurface();
        ShowCaseViewIfNeed();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_preview_video;
    }
}
