package com.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.listener.FragmentListener;
import com.solritec.moviecombine.FixedAspectFrameLayout;
import com.solritec.moviecombine.f.R;
import com.utils.CommonUtils;

/**
 * Base fragment. onCreateView inflates getLayout(), binds views and runs initView then initEvent.
 * Fragments that show a template keep its frame, logo and lock overlay in the fields here.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected FixedAspectFrameLayout fixed_FL;
    protected ImageView logo;
    protected RelativeLayout viewLock;
    private View mRootView;
    private Unbinder mUnBinder;
    private FragmentListener mFragmentListener;

    protected abstract int getLayout();

    protected void initView(LayoutInflater inflater) {

    }

    protected void initEvent() {

    }

    /**
     * The listener hears when this fragment is attached to and detached from its activity.
     */
    public void setFragmentListener(FragmentListener listener) {
        mFragmentListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (mFragmentListener != null) {
            mFragmentListener.onAttach();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mFragmentListener != null) {
            mFragmentListener.onDetach();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayout(), container, false);
        mUnBinder = ButterKnife.bind(this, mRootView);
        initView(inflater);
        initEvent();
        return mRootView;
    }

    /**
     * Views stay bound until here, because subclasses still use them in onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUnBinder != null) {
            mUnBinder.unbind();
            mUnBinder = null;
        }
    }

    /**
     * Sets the title of the fragment's own toolbar, when its layout has one.
     */
    protected void setUpToolbar(int idTitle) {
        if (mRootView.findViewById(R.id.toolbar) != null)
            ((TextView) mRootView.findViewById(R.id.toolbar_title)).setText(idTitle);
    }

    /**
     * The app logo is shown on the template until the app is upgraded, as on the exported video.
     */
    public void checkLogo() {
        if (logo != null) {
            logo.setVisibility(CommonUtils.isUpgradedWithGMP() ? View.GONE : View.VISIBLE);
        }
    }
}
