/*
 * Checks on each broadcast, via CommonUtils.checkDeviceWithName, for a device with a fixed name;
 * if found, sets a static flag on VideoRecordActivity and posts GoMixerProConnect.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.model.GoMixerProConnect;
import com.ui.activity.VideoRecordActivity;
import com.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

public class UsbBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CommonUtils.checkDeviceWithName(context, "GO:MIXER PRO")) {
            VideoRecordActivity.GOMIXER_PRO_CONNECT = true;
            EventBus.getDefault().post(new GoMixerProConnect());
        }
    }
}
