/*
 * Checks that SecurityUtil.verifyPurchase refuses a purchase JSON when the signature is a 256-byte
 * Base64 block, text that is not Base64, or empty.
 */
package com.utils;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

    @Test
    public void purchasesNotSignedWithTheAppKeyAreRefused() {
        String json = "{\"productId\":\"jp.co.solritec.4xcamera.unlock\",\"purchaseState\":0}";
        // Each signature that does not verify makes the call return false rather than throw.
        assertFalse(SecurityUtil.verifyPurchase(json, Base64.encodeToString(new byte[256], Base64.NO_WRAP)));
        assertFalse(SecurityUtil.verifyPurchase(json, "not a signature"));
        assertFalse(SecurityUtil.verifyPurchase(json, ""));
    }
}
