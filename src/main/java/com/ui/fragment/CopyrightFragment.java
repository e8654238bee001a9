package com.ui.fragment;

import android.view.LayoutInflater;

import com.app.BaseFragment;
import com.solritec.moviecombine.f.R;

/**
 * Static screen that only sets the toolbar title over its layout.
 */
public class CopyrightFragment extends BaseFragment {

    @Override
    protected void initView(LayoutInflater inflater) {
        super.initView(inflater);
        setUpToolbar(R.string.SETTING_COPYRIGHT_TITLE);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_copyright;
    }
}
