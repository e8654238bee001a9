package com.ui.activity;

import android.content.Intent;
import android.view.View;

import com.app.BaseActivity;
import com.app.Constant;
import com.solritec.moviecombine.f.R;
import com.utils.CommonUtils;

/**
 * Offers the unlock purchase. Leaving it returns "update_view_setting": GONE once the app is
 * upgraded, so the callers hide their upgrade row, else VISIBLE.
 */
public class UpgradeActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_upgrade;
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        findViewById(R.id.btnUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBill().startPurchaseFlow(UpgradeActivity.this, UpgradeActivity.this, Constant.SKU_ITEM_LIST);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(Constant.UPDATE_VIEW_SETTING, CommonUtils.isUpgradedWithGMP() ? View.GONE : View.VISIBLE);
        setResult(RESULT_OK, data);
        finish();
    }
}
