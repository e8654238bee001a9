package com.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.Switch;
import android.widget.TextView;

import com.rc.RCManager;
import com.rc.TestAndroidKeyStore;
import com.solritec.moviecombine.f.R;
import com.ui.fragment.CopyrightFragment;
import com.utils.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Indexes 1 and 7 are the two flags the first test sets to true beforehand.
     */
    static final String[] KEYS = {"seen_coach_mark_combine", "seen_coach_mark_gallery", "seen_coach_mark_trim", "seen_coach_mark_prevpage",
            "hide_msg_insert_sound_from_music_gmp", "hide_msg_insert_sound_from_video_gmp", "hide_msg_insert_sound_from_video_gm", "hide_msg_howto_adjust_time"};

    /** Opens the settings as the main screen does. */
    SettingActivity open() {
        Activity host = Robolectric.setupActivity(Activity.class);
        host.startActivityForResult(new Intent(host, SettingActivity.class), 1);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // also lets ButterKnife take the next click
    }

    ShadowActivity.IntentForResult next(Activity a, String kind, int requestCode) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Account screens are told apart by their KIND extra; any other screen is identified by
        // its component class name.
        Object k = r.intent.getExtras() == null ? null : r.intent.getExtras().get("KIND");
        assertEquals(kind, k != null ? k.toString() : r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    @Test
    public void hintsSwitchClearsTheEightFlagsAndRestoresThem() {
        SharedPreUtil.putBoolean("seen_coach_mark_gallery", true);
        SharedPreUtil.putBoolean("hide_msg_howto_adjust_time", true);
        SettingActivity a = open();
        Switch hints = a.findViewById(R.id.switchButton);
        assertFalse(hints.isChecked());

        // Checking the switch sets all eight flags to false.
        hints.setChecked(true);
        for (String key : KEYS) {
            assertFalse(key, SharedPreUtil.getBoolean(key));
        }
        // Unchecking restores the earlier values, so only KEYS[1] and KEYS[7] are true again and
        // the other six stay false.
        hints.setChecked(false);
        for (String key : KEYS) {
            assertEquals(key, key.equals(KEYS[1]) || key.equals(KEYS[7]), SharedPreUtil.getBoolean(key));
        }
        // A newly opened settings screen shows the switch unchecked again.
        assertFalse(open().<Switch>findViewById(R.id.switchButton).isChecked());
    }

    @Test
    public void rowsOpenTutorialProductInfoAndCopyright() {
        SettingActivity a = open();
        // The version text has the form "name (code)f", for example "1.2.3 (45)f".
        assertTrue(((TextView) a.findViewById(R.id.tv_version_number)).getText().toString().matches(".+ \\(\\d+\\)f"));
        click(a, R.id.layout_tutorial);
        next(a, TutorialActivity.class.getName(), 1000);
        click(a, R.id.layout_product_information);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, info.getAction());
        assertEquals(a.getString(R.string.SETTING_PRODUCT_INFO_URL), info.getDataString());

        click(a, R.id.layout_copyright);
        Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof CopyrightFragment);
        assertEquals(a.getString(R.string.SETTING_COPYRIGHT_TITLE), ((TextView) page.getView().findViewById(R.id.toolbar_title)).getText().toString());
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(a.isFinishing());
    }

    @Test
    public void accountRowsFollowLoginState() {
        SettingActivity a = open();
        // With no user logged in, only the login row is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_rc_login).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_rc_membership).getVisibility());
        click(a, R.id.layout_rc_login);
        ShadowActivity.IntentForResult login = next(a, "LOGIN", 1100);
        // Login returning result code 10 makes settings start the membership screen with request
        // code 0.
        shadowOf(a).receiveResult(login.intent, 10, null);
        next(a, "MEMBERSHIP", 0);

        click(a, R.id.layout_rc_upgrade);
        ShadowActivity.IntentForResult plans = next(a, "PURCHASE", 1000);
        // The purchase result code 20 is passed on as the settings screen's own result, and the
        // screen then finishes.
        shadowOf(a).receiveResult(plans.intent, 20, null);
        assertEquals(20, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // The keystore is installed before authenticating, so the newly opened screen finds a
        // logged-in user and shows the membership row.
        TestAndroidKeyStore.install();
        RCManager.INSTANCE.authenticateUser("user@example.com", "secret");
        SettingActivity b = open();
        assertEquals(View.GONE, b.findViewById(R.id.layout_rc_login).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.layout_rc_membership).getVisibility());
        click(b, R.id.layout_rc_membership);
        next(b, "MEMBERSHIP", 0);
    }
}
