/*
 * Robolectric tests of BillingService with no billing service connected. Callbacks from both
 * listeners append to heard in arrival order: "status" for a status answer, the purchase list for
 * a finished purchase, or a message string id for an error. The tests assert the exact sequence.
 * tearDown ends the billing service obtained through getInstance after every test.
 */
package com.service;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.app.Constant;
import com.solritec.moviecombine.f.R;
import com.utils.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
    /**
     * Holds purchase lists, string resource ids of error messages and the "status" marker, in
     * arrival order.
     */
    private final List<Object> heard = new ArrayList<>();

    private final BillingService.LtkPurchaseListener listener = new BillingService.LtkPurchaseListener() {
        @Override
        public void onPurchaseDone(List<Purchase> purchases) {
            heard.add(purchases);
        }

        @Override
        public void onBillingError(int errorIndex) {
            heard.add(errorIndex);
        }
    };

    private BillingService service() {
        return BillingService.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        service().endBillingService();
    }

    /** The start's status check: without the Play store the app reports back unpaid. */
    @Test
    public void statusCheckEndsUnpaid() {
        service().startGetLtkStatus(new BillingService.LtkStatusListener() {
            @Override
            public void onLtkStatusReceived() {
                heard.add("status");
            }

            @Override
            public void onBillingError(int errorIndex) {
                heard.add(errorIndex);
            }
        }, Constant.SKU_ITEM_LIST);
        // The assertion runs right after the call with no looper idling, so the status callback
        // has already arrived, exactly once and with no error before it.
        assertEquals(Collections.singletonList("status"), heard);
        // Both the billing flag and the app-wide upgrade flag stay false after the status check.
        assertFalse(BillingService.isLtkPurchased());
        assertFalse(CommonUtils.isUpgraded());
    }

    @Test
    public void purchaseEndsInBillingUnavailable() {
        service().startPurchaseFlow(Robolectric.buildActivity(android.app.Activity.class).get(), listener, Constant.SKU_ITEM_LIST);
        // The error arrives as a string resource id; here it is the billing-unavailable message
        // and nothing else.
        assertEquals(Collections.<Object>singletonList(R.string.BILLING_DLG_BILLING_UNAVAILABLE), heard);
    }

    /** A purchase that reaches the app with a signature not made by the store's key unlocks nothing. */
    @Test
    public void purchaseWithWrongSignatureIsRefused() throws Exception {
        // Starting the flow registers the listener; its billing-unavailable error is cleared so
        // only the next callback is checked.
        service().startPurchaseFlow(Robolectric.buildActivity(android.app.Activity.class).get(), listener, Constant.SKU_ITEM_LIST);
        heard.clear();
        // A purchase for the first SKU with a minimal JSON body and a signature string the
        // verification rejects.
        Purchase forged = new Purchase("{\"productId\":\"" + Constant.SKU_ITEM_LIST[0] + "\",\"purchaseToken\":\"t\"}", "AAAA");
        // Calling onPurchasesUpdated directly with OK mimics the store delivering a purchase, so
        // the signature check is the only thing that can refuse it.
        service().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(forged));
        assertEquals(Collections.<Object>singletonList(R.string.BILLING_DLG_ERR_WRONG_SIGNATURE), heard);
        assertFalse(BillingService.isLtkPurchased());
    }

    @Test
    public void responseCodesGiveTheirMessages() {
        // Each row pairs a response code with its expected message id; OK and the unknown code 99
        // both fall back to the generic error message.
        int[][] map = {
                {BillingClient.BillingResponseCode.USER_CANCELED, R.string.BILLING_DLG_USER_CANCELED},
                {BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, R.string.BILLING_DLG_SERVICE_UNAVAILABLE},
                {BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, R.string.BILLING_DLG_BILLING_UNAVAILABLE},
                {BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, R.string.BILLING_DLG_ITEM_UNAVAILABLE},
                {BillingClient.BillingResponseCode.DEVELOPER_ERROR, R.string.BILLING_DLG_DEVELOPER_ERROR},
                {BillingClient.BillingResponseCode.ERROR, R.string.BILLING_DLG_ERROR},
                {BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, R.string.BILLING_DLG_ITEM_ALREADY_OWNED},
                {BillingClient.BillingResponseCode.ITEM_NOT_OWNED, R.string.BILLING_DLG_ITEM_NOT_OWNED},
                {BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, R.string.BILLING_DLG_SERVICE_DISCONNECTED},
                {BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, R.string.BILLING_DLG_FEATURE_NOT_SUPPORTED},
                {BillingClient.BillingResponseCode.OK, R.string.BILLING_DLG_ERROR},
                {99, R.string.BILLING_DLG_ERROR}};
        for (int[] m : map) {
            assertEquals("code " + m[0], m[1], BillingService.billCodeToMsg(m[0]));
        }
    }
}
