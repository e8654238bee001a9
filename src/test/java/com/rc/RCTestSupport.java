/*
 * Shared helpers for the RC tests. They launch RCActivity through the same Helper entry points the
 * app uses, poll the main looper until a condition holds, and read or confirm the latest alert
 * dialog.
 */
package com.rc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.rc.controllers.activity.RCActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts RCActivity as the Java screens do and waits for its worker threads and timers. */
final class RCTestSupport {
    private RCTestSupport() { }

    /**
     * Builds a plain host activity and lets starter launch RCActivity from it. It then takes the
     * recorded intent and builds RCActivity from that intent through setup (create, start, resume,
     * visible).
     */
    static RCActivity start(Consumer<Activity> starter) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(RCActivity.class, intent).setup().get();
    }

    /**
     * Each of up to 200 rounds runs pending main-thread work, checks the condition, then sleeps 25
     * ms so worker threads can progress; after about 5 s the test fails.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }

    static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or the latest one was dismissed, so a wait does not
        // match an alert already closed.
        CharSequence message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    static void clickAlertOk() {
        // Assumes an alert has been shown; with none, getLatestAlertDialog gives null and this
        // throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
