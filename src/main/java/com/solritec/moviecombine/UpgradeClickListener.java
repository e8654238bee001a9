/*
 * Dialog button listener that dismisses the dialog, then starts UpgradeActivity from the combine
 * activity's context. The intent carries a bundle under "upgrade_value" whose "upgrade_direction"
 * flag is true.
 */
package com.solritec.moviecombine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ui.activity.UpgradeActivity;

class UpgradeClickListener implements DialogInterface.OnClickListener
{
    final CombineActivity activity;
    UpgradeClickListener(CombineActivity activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity.mContext , UpgradeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("upgrade_direction",true);
        intent.putExtra("upgrade_value",bundle);
        activity.startActivity(intent);
    }
}
