/*
 * Unit-level checks of RCAuthState code mapping, subscription decoding by GPFService, the purchase
 * flag and RCManager's cached subscription. They cover the 12-hour login limit RCManager keeps in
 * a static field. Like the activity tests, each test starts signed out with the in-memory keystore
 * installed.
 */
package com.rc;

import com.app.App;
import com.rc.models.GPFService;
import com.rc.models.RCAuthState;
import com.rc.models.RCUserSubscriptionData;
import com.rc.models.SubscriptionSource;
import com.rc.models.SubscriptionStatus;
import com.rc.models.TierLevel;
import com.rc.models.UserSubscriptionDataRes;
import com.solritec.moviecombine.f.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RCRulesTest {

    @Before
    public void setUp() {
        TestAndroidKeyStore.install();
        RCManager.INSTANCE.logoutUser();
    }

    @Test
    public void authResultCodesMapToStates() {
        assertEquals(RCAuthState.SUCCESS, GPFService.INSTANCE.authenticateUser("user@example.com", "secret"));
        // Result code 3 maps to ERROR_INITIALIZING, while code 4 has no state and gives null
        // rather than an error value.
        assertEquals(RCAuthState.ERROR_INITIALIZING, RCAuthState.Companion.from(3));
        assertNull(RCAuthState.Companion.from(4));
        assertFalse(RCAuthState.Companion.isError(RCAuthState.SUCCESS));
        assertTrue(RCAuthState.Companion.isError(RCAuthState.ERROR_CONNECTING));
        // A successful state has no login message, and the credential error has its own auto-login
        // message.
        assertNull(RCAuthState.Companion.getLoginErrorMessage(RCAuthState.SUCCESS, App.getContext()));
        assertEquals(App.getContext().getString(R.string.rc_auto_login_error_credential),
                RCAuthState.Companion.getAutoLoginErrorMessage(RCAuthState.ERROR_EMAIL_PASSWORD, App.getContext()));
    }

    @Test
    public void subscriptionsDecodeDespiteUnknownAndMissingKeys() {
        // The service's answer here holds two items; the first is subscribed and has no expiring
        // date, and the second is pending and has one.
        List<RCUserSubscriptionData> items = GPFService.INSTANCE.getUserSubscriptions(true);
        assertEquals(2, items.size());
        assertEquals(SubscriptionStatus.SUBSCRIBED, items.get(0).getStatusId());
        assertEquals(SubscriptionSource.FASTSPRING, items.get(0).getSubscriptionSourceId());
        assertNull(items.get(0).getExpiringDate());
        assertFalse(items.get(0).getCreatedDate().isEmpty());
        assertEquals(SubscriptionStatus.PENDING, items.get(1).getStatusId());
        assertNotNull(items.get(1).getExpiringDate());
        // no tierDescription in the answer: the tier stays FREE whatever tierLevel says
        assertEquals(TierLevel.FREE, items.get(0).getTierLevel());

        // The tier comes from the description text: "Ultimate (all Pro features)" still gives
        // ULTIMATE despite containing "Pro", and the lowercase "pro plan" gives PRO. "Basic"
        // matches no keyword and falls back to FREE.
        assertEquals(TierLevel.ULTIMATE, tierOf("Ultimate (all Pro features)"));
        assertEquals(TierLevel.PRO, tierOf("pro plan"));
        assertEquals(TierLevel.CORE, tierOf("Core"));
        assertEquals(TierLevel.FREE, tierOf("Basic"));
    }

    private static TierLevel tierOf(String description) {
        // Builds a record in which only the description varies; every other constructor argument
        // is fixed, so the result depends on the description alone.
        return new RCUserSubscriptionData(new UserSubscriptionDataRes(4, 1, description, null, null, null, 6)).getTierLevel();
    }

    @Test
    public void purchaseStateIsTheServicesAnswer() {
        // The service reports false, and a yearly purchase through RCManager passes that answer on
        // unchanged, so nothing counts as purchased.
        assertEquals(Boolean.FALSE, GPFService.INSTANCE.getPurchaseSuccess());
        RCManager.INSTANCE.authenticateUser("user@example.com", "secret");
        RCManager.INSTANCE.purchaseItem(RCProductType.PURCHASE_ITEM_YEARLY);
        assertEquals(Boolean.FALSE, RCManager.INSTANCE.getPurchaseSuccess());
        assertFalse(RCManager.INSTANCE.isPurchased());
    }

    @Test
    public void pendingWinsOverActiveAndExpiredLoginRenewsAfter12Hours() throws Exception {
        assertNull(RCManager.INSTANCE.getUserSubscriptionData());

        RCManager.INSTANCE.authenticateUser("user@example.com", "secret");
        // The pending item is returned even though the answer also holds a subscribed one.
        assertEquals(SubscriptionStatus.PENDING, RCManager.INSTANCE.getUserSubscriptionData().getStatusId());

        Field limit = RCManager.class.getDeclaredField("loginLimitDate");
        limit.setAccessible(true);
        long twelveHours = 12L * 3600 * 1000;
        // After authenticating, loginLimitDate lies 12 hours ahead, checked to within one minute.
        assertTrue(Math.abs(((Date) limit.get(null)).getTime() - System.currentTimeMillis() - twelveHours) < 60000);
        // Moving the limit one second into the past makes the next getUserSubscriptionData log in
        // again and push the limit another 12 hours ahead.
        limit.set(null, new Date(System.currentTimeMillis() - 1000));
        assertNotNull(RCManager.INSTANCE.getUserSubscriptionData());
        assertTrue(((Date) limit.get(null)).getTime() > System.currentTimeMillis() + twelveHours - 60000);

        RCManager.INSTANCE.logoutUser();
        // After logout no subscription data is returned, even though a renewal just happened.
        assertNull(RCManager.INSTANCE.getUserSubscriptionData());
    }
}
