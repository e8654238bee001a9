/*
 * Base class for the app's screens. onCreate sets the layout from getLayout, binds views with
 * ButterKnife, then runs the hooks init, setUp, getIntentData, initView and initEvent in that
 * order. Each activity is registered with EventBus from onStart until onDestroy, so an EventFinish
 * posted in that time closes every such activity. It is also the BillingService purchase listener:
 * it shows success or error dialogs on the UI thread and posts a sticky CustomMessageEvent after a
 * purchase.
 */
package com.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.Purchase;
import com.model.EventFinish;
import com.solritec.moviecombine.f.R;
import com.service.BillingService;
import com.ui.fragment.CustomMessageEvent;
import com.utils.DialogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements BillingService.LtkPurchaseListener {
    public Activity mContext;
    protected BaseFragment currentFragment;
    private Unbinder mUnBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks the views up in
        // it; the hooks run after binding, so subclasses can use bound fields.
        setContentView(getLayout());
        mContext = this;
        mUnBinder = ButterKnife.bind(this);
        init();
        setUp();
        getIntentData();
        initView();
        initEvent();
    }

    protected void setUp() {
        // The back button is wired only when the layout has one.
        if (mContext.findViewById(R.id.btn_back) != null)
            mContext.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.onBackPressed();
                }
            });
    }

    protected void setUpToolbar(int idTitle) {
        // Assumes that a layout containing R.id.toolbar also contains a TextView with id
        // R.id.toolbar_title; idTitle is a string resource id.
        if (mContext.findViewById(R.id.toolbar) != null)
            ((TextView)findViewById(R.id.toolbar_title)).setText(idTitle);
    }

    protected abstract int getLayout();

    protected void init() {

    }

    protected void getIntentData() {

    }

    protected void initView() {

    }

    protected void initEvent() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity returns, and EventBus throws on a second register,
        // so this guard is needed; registration lasts through onStop until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUnBinder != null) {
            mUnBinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    protected void setTranslucentStatus(boolean on) {
        // Set or clear the translucent status bit in the LayoutParams
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    /**
     * Get root view of activity
     */
    protected static View getRootView(final Activity activity) {
        // The first child of the content frame is the root of the layout passed to setContentView.
        return ((ViewGroup)(activity.findViewById(android.R.id.content))).getChildAt(0);
    }

    /**
     * Hide the soft keyboard of the focused view
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Display message
     */
    public void disPlayMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Replace Fragment
     */
    public void replaceFragmentScreen(Fragment fragment) {
        // The fragment is added to the back stack, and it must be a BaseFragment or the cast below
        // throws ClassCastException.
        getSupportFragmentManager().beginTransaction().replace(android.support.design.R.id.container, fragment).addToBackStack(null).commit();
        currentFragment = (BaseFragment) fragment;
    }

    /**
     * Runs on the main thread, and every activity still registered finishes when an EventFinish is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFinish event) {
        finish();
        Log.e("finish","true");
    }

    protected BillingService getBill() {
        return ((App)getApplication()).getBill();
    }

    @Override
    public void onPurchaseDone(List<Purchase> purchases) {
        // Posting sticky lets subscribers that register later still receive the event;
        // runOnUiThread builds the dialog on the main thread whichever thread delivers the
        // callback.
        EventBus.getDefault().postSticky(new CustomMessageEvent());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showConfirmDialog(BaseActivity.this, null,
                        getResources().getString(R.string.BILLING_DLG_PURCHASE_SUCCESSFUL), null, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing to do, the dialog just closes
                            }
                        }, null, false, null);
            }
        });
    }

    @Override
    public void onBillingError(final int errorMsgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showConfirmDialog(BaseActivity.this, null,
                        getResources().getString(errorMsgId), null, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing to do, the dialog just closes
                            }
                        }, null, false, null);
            }
        });
    }
}
