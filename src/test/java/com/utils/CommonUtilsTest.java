/*
 * Checks app helpers under Robolectric: clip timing and settings kept through SharedPreUtil, USB
 * device lookup by product name against the shadow UsbManager, rescaling a saved Matrix to another
 * board width, and millisecond strings shown as clock time. Robolectric gives each test a fresh
 * application, so the absent-key checks see nothing written by other tests.
 */
package com.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /** The gallery stores a clip's timing; the editor reads it back under the clip's path. */
    @Test
    public void timingIsReadBackAsTheEditorReadsIt() {
        String path = "/storage/emulated/0/DCIM/a.mp4";
        // Nothing is stored for this path yet, so the timing reads as the default 0.
        assertEquals(0, CommonUtils.getTiming(path));
        CommonUtils.putTiming(path, 62);
        // The timing is kept as an int whose key is the path itself.
        assertEquals(62, SharedPreUtil.getInt(path, 0));
        assertEquals(62, CommonUtils.getTiming(path));
        assertEquals(0, CommonUtils.getTiming("/storage/emulated/0/DCIM/b.mp4"));
    }

    @Test
    public void settingsDefaults() {
        assertFalse(SharedPreUtil.contains("launch_app"));
        assertFalse(SharedPreUtil.getBoolean("launch_app"));
        // The key is absent, so the supplied default comes back.
        assertTrue(SharedPreUtil.getBooleanWithDefault("audio_in_user_selected_mic", true));
        SharedPreUtil.putBoolean("launch_app", true);
        assertTrue(SharedPreUtil.contains("launch_app") && SharedPreUtil.getBoolean("launch_app"));
        assertEquals("", SharedPreUtil.getString("path_logo", ""));
    }

    @Test
    public void goMixerIsFoundByItsProductName() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CommonUtils.checkDeviceWithName(context, "GO:MIXER PRO"));
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0582, 0x0001, 0, 0, 0,
                "Maker", "GO:MIXER PRO", "1.0", new UsbConfiguration[0], "0",
                true, true, false, false, false).build(new IUsbSerialReader.Default());
        // The shadow UsbManager now lists the device, with permission granted.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        assertTrue(CommonUtils.checkDeviceWithName(context, "GO:MIXER PRO"));
        // A name that is only the start of the product name does not match, so the whole name is
        // compared.
        assertFalse(CommonUtils.checkDeviceWithName(context, "GO:MIXER"));
    }

    /** A matrix saved on a 100 px board is fitted to a 200 px board: scale and offset double. */
    @Test
    public void matrixFollowsTheBoardWidth() {
        Matrix saved = new Matrix();
        saved.setScale(1.5f, 1.5f);
        saved.postTranslate(10f, -4f);
        float[] v = new float[9];
        // Width 200 over 100 is a factor of 2, so scale 1.5 becomes 3 and the offset (10, -4)
        // becomes (20, -8).
        CommonUtils.processMatrix(200f, 100f, saved).getValues(v);
        assertArrayEquals(new float[]{3f, 0f, 20f, 0f, 3f, -8f, 0f, 0f, 1f}, v, 1e-5f);
        // The saved matrix still holds scale 1.5, so processMatrix returns a new matrix instead of
        // changing its argument.
        saved.getValues(v);
        assertEquals(1.5f, v[Matrix.MSCALE_X], 0f);
    }

    @Test
    public void durationsAreShownAsClockTime() {
        assertEquals("01:05", CommonUtils.getTimeFromInt("65000"));
        // 3725000 ms is 1 h 2 min 5 s; the hour gets no leading zero, while minutes and seconds
        // always have two digits.
        assertEquals("1:02:05", CommonUtils.getTimeFromInt("3725000"));
        assertEquals("00:00", CommonUtils.getTimeFromInt(null));
    }
}
