/*
 * Robolectric tests that drive RCActivity through each screen its Helper can start: login,
 * auto-login, membership, purchase plans and terms of use. Every test begins signed out, with the
 * in-memory keystore installed. It launches the screen through RCTestSupport.start and pumps the
 * main looper with until while background work lands. It then checks the result code the activity
 * finishes with and what is left in the shared and encrypted preferences. A finished login or
 * auto-login returns 10, and the lifetime-purchase button returns 20.
 */
package com.rc;

import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.Phone;
import com.rc.controllers.activity.RCActivity;
import com.rc.models.RCAuthState;
import com.rc.models.RCEncryptedSharedPrefs;
import com.rc.models.RCSharedPrefs;
import com.rc.views.purchase.RCPurchasePromoView;
import com.rc.views.termofuse.RCTermOfUseView;
import com.solritec.moviecombine.f.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import static com.rc.RCTestSupport.clickAlertOk;
import static com.rc.RCTestSupport.latestAlertMessage;
import static com.rc.RCTestSupport.start;
import static com.rc.RCTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RCActivityTest {

    @Before
    public void setUp() {
        // Installed before anything asks for an "AndroidKeyStore" provider, so keys generated
        // during the test go to the in-memory store.
        TestAndroidKeyStore.install();
        // RCManager.INSTANCE keeps its state across tests in the same JVM, so logging out here
        // gives each test a signed-out start.
        RCManager.INSTANCE.logoutUser();
    }

    /**
     * Fills the form with the given email and the fixed password "secret", then clicks login;
     * callers wait for the outcome with until.
     */
    private static void logIn(View root, String email) {
        ((EditText) root.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) root.findViewById(R.id.password_edit_text)).setText("secret");
        root.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void logInFinishesWith10AndRemembersTheLogin() throws Exception {
        RCActivity a = start(h -> RCActivity.Helper.INSTANCE.startLogin(h, 1));
        logIn(a.findViewById(R.id.login_view), "user@example.com");
        // until idles the looper and polls up to 200 times with 25 ms sleeps, giving the activity
        // roughly 5 s to finish.
        until(a::isFinishing);

        assertEquals(10, shadowOf(a).getResultCode());
        assertEquals(Boolean.TRUE, RCSharedPrefs.INSTANCE.getBoolean(RCSharedPrefs.Key.IS_LOGGED_IN));
        assertEquals("user@example.com", RCEncryptedSharedPrefs.INSTANCE.get(RCEncryptedSharedPrefs.Key.EMAIL));
        assertEquals("secret", RCEncryptedSharedPrefs.INSTANCE.get(RCEncryptedSharedPrefs.Key.PASSWORD));
    }

    @Test
    public void autoLogInLogsInAgainOrFinishesAtOnce() throws Exception {
        RCActivity a = start(h -> RCActivity.Helper.INSTANCE.startAutoLogin(h, 1));
        until(a::isFinishing);
        assertEquals(10, shadowOf(a).getResultCode());
        assertFalse(RCManager.INSTANCE.isAuthenticated());

        // This stores a remembered login; the next lines then clear only the in-memory auth state.
        RCManager.INSTANCE.authenticateUser("user@example.com", "secret");
        // a new process: only the remembered login is left
        Field authState = RCManager.class.getDeclaredField("authState");
        authState.setAccessible(true);
        // authState is static, so Field.set ignores the null target; a null state makes the next
        // auto-login rely on the remembered credentials alone.
        authState.set(null, null);

        a = start(h -> RCActivity.Helper.INSTANCE.startAutoLogin(h, 1));
        until(a::isFinishing);
        assertEquals(10, shadowOf(a).getResultCode());
        // SUCCESS here shows the auto-login re-authenticated from what authenticateUser
        // remembered, rather than finishing at once as in the first half.
        assertEquals(RCAuthState.SUCCESS, RCManager.INSTANCE.getAuthState());
    }

    @Test
    public void membershipShowsTheSubscriptionAndLogsOut() throws Exception {
        RCManager.INSTANCE.authenticateUser("user@example.com", "secret");
        RCActivity a = start(h -> RCActivity.Helper.INSTANCE.startMembership(h, 1));
        TextView tier = a.findViewById(R.id.tier_level_text_view);
        // The tier text is filled in after the subscription answer arrives, so the test waits for
        // it to become non-empty.
        until(() -> tier.getText().length() > 0);

        // Per RCRulesTest, the pending item is chosen over the subscribed one and no
        // tierDescription comes back, so the screen shows FREE, Pending and an expiry date.
        assertEquals("FREE", tier.getText().toString());
        assertEquals("Status: Pending", ((TextView) a.findViewById(R.id.status_text_view)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.next_charge_text_view)).getText().toString().startsWith("Expires: "));
        assertFalse(RCManager.INSTANCE.isPurchased());

        a.findViewById(R.id.logout_button).performClick();
        // Logout first asks for confirmation; only the OK button below clears the stored login.
        until(() -> a.getString(R.string.rcinfo_logout_confirm).equals(latestAlertMessage()));
        clickAlertOk();
        until(a::isFinishing);
        assertEquals(Boolean.FALSE, RCSharedPrefs.INSTANCE.getBoolean(RCSharedPrefs.Key.IS_LOGGED_IN));
        assertNull(RCEncryptedSharedPrefs.INSTANCE.get(RCEncryptedSharedPrefs.Key.EMAIL));

        // With IS_LOGGED_IN false and the email gone, auto-login has nothing to use and finishes
        // at once, still unauthenticated.
        RCActivity next = start(h -> RCActivity.Helper.INSTANCE.startAutoLogin(h, 1));
        until(next::isFinishing);
        assertEquals(10, shadowOf(next).getResultCode());
        assertFalse(RCManager.INSTANCE.isAuthenticated());
    }

    @Test
    public void plansScreenLinksBuysThroughLoginAndUnlocks() throws Exception {
        // The third argument true opens the plans screen with a visible skip button and an
        // invisible close button.
        RCActivity a = start(h -> RCActivity.Helper.INSTANCE.startPurchase(h, 1, true));
        // The promo items are children of promo_view's first child; three are expected.
        ViewGroup promos = (ViewGroup) ((ViewGroup) a.findViewById(R.id.promo_view)).getChildAt(0);
        assertEquals(3, promos.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.skip_button).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.close_button).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.buy_ltk_button)).getText().toString().contains(a.getString(R.string.app_name)));

        // The second promo item opens a store listing through an ACTION_VIEW intent rather than
        // starting a purchase.
        promos.getChildAt(1).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.solritec.zentracker", view.getDataString());

        // A monthly purchase while signed out first shows an alert, then the login form; after
        // logging in, the purchase reports failure in this environment.
        a.findViewById(R.id.purchase_item_monthly_button_view).performClick();
        until(() -> a.getString(R.string.rcstore_go_mixer_pro_alert).equals(latestAlertMessage()));
        clickAlertOk();
        until(() -> a.findViewById(R.id.login_view) != null);
        logIn(a.findViewById(R.id.login_view), "user@example.com");
        until(() -> a.getString(R.string.rcstore_error_purchase_failed).equals(latestAlertMessage()));
        clickAlertOk();
        assertFalse(RCManager.INSTANCE.isPurchased());

        // The lifetime button finishes the activity with code 20 even though the subscription
        // purchase above did not succeed.
        a.findViewById(R.id.buy_ltk_button).performClick();
        until(a::isFinishing);
        assertEquals(20, shadowOf(a).getResultCode());
    }

    @Test
    public void termsOfUseShowTheAssetText() throws Exception {
        RCActivity a = start(h -> RCActivity.Helper.INSTANCE.startTermOfUse(h, 1));
        RCTermOfUseView view = a.findViewById(R.id.term_of_use_view);
        // getText returns the raw asset text with its markup, while the child TextView holds the
        // rendered version.
        assertTrue(view.getText().startsWith("Terms of Use<br>"));
        String shown = ((TextView) view.getChildAt(0)).getText().toString();
        assertTrue(shown.contains("Subscriptions and payment"));
    }

    /**
     * Taps the field at x pixels from its left edge and half its height, then reports whether the
     * text is still masked by a PasswordTransformationMethod.
     */
    private static boolean tapAndIsMasked(RCActivity a, View field, int x) {
        int[] at = new int[2];
        field.getLocationOnScreen(at);
        Phone.touch(a, at[0] + x, at[1] + field.getHeight() / 2f);
        return ((TextView) field).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    @Test
    public void passwordEyeTogglesOnlyOnTheIconInAnIndentedForm() throws Exception {
        RCActivity a = start(h -> RCActivity.Helper.INSTANCE.startLogin(h, 1));
        View form = a.findViewById(R.id.login_view);
        // A 100 px left padding offsets the form, so the icon check only passes if it works from
        // the field's own coordinates rather than the screen's.
        form.setPadding(100, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View password = a.findViewById(R.id.password_edit_text);
        // Index 2 of getCompoundDrawables is the right-hand drawable; its bounds width is taken as
        // the eye icon's width.
        int icon = ((TextView) password).getCompoundDrawables()[2].getBounds().width();

        // A tap 50 px left of the icon leaves the text masked; the next two taps on the icon's
        // centre unmask and then mask again.
        assertTrue(tapAndIsMasked(a, password, password.getWidth() - icon - 50));
        assertFalse(tapAndIsMasked(a, password, password.getWidth() - icon / 2));
        assertTrue(tapAndIsMasked(a, password, password.getWidth() - icon / 2));
    }

    /**
     * Threads created by java.util.Timer are named "Timer-" plus a number, so this collects every
     * live timer thread.
     */
    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void promoScrollsOnTheMainThreadAndStopsWhenStartedTwice() throws Exception {
        RCActivity a = start(h -> RCActivity.Helper.INSTANCE.startPurchase(h, 1, true));
        RCPurchasePromoView promo = a.findViewById(R.id.promo_view);
        // Stops the scrolling the screen started by itself, so the baseline set taken next does
        // not count its timer.
        promo.stopAutoScroll();
        Set<Thread> before = timerThreads();
        promo.startAutoScroll(false);
        // Starting twice must not leave a second timer running; the thread check at the end proves
        // this.
        promo.startAutoScroll(false);
        promo.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        int x = promo.getScrollX();
        // With the looper not idled for 350 ms the scroll stays put, which shows the timer only
        // posts steps to the main thread.
        Thread.sleep(350);
        assertEquals(x, promo.getScrollX());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(x, promo.getScrollX());

        promo.stopAutoScroll();
        // Gives the cancelled timer's thread time to exit before the threads are compared.
        Thread.sleep(200);
        Set<Thread> left = timerThreads();
        left.removeAll(before);
        // The message lists any leftover timer threads if the check fails.
        assertTrue(left.toString(), left.isEmpty());
    }
}
