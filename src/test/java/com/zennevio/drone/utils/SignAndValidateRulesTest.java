/*
 * Checks under Robolectric that parameters are signed in key order before a time value is added,
 * and how accounts, passwords and phone numbers are judged valid.
 */
package com.zennevio.drone.utils;

import com.zennevio.drone.net.HttpRequestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignAndValidateRulesTest {

    @Test
    public void requestsAreSignedOverTheSortedParametersBeforeTimeIsAdded() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "1001");
        params.put("alias", "1001");
        params.put("empty", null);
        // Pairs are joined in key order (alias, then empty, then uid) whatever the HashMap order,
        // and the null value becomes empty text after its '='.
        assertEquals("alias=1001&empty=&uid=1001", SignUtils.buildSignString(params));
        // sign() is pinned to a fixed digest of "abc", so any change to the hash or its hex form
        // fails here.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.sign("abc"));
        // expected covers only the three original pairs, so signParams must sign before it adds
        // time, and time itself is not signed.
        String expected = SignUtils.sign("alias=1001&empty=&uid=1001");
        // now is read before signParams, so the one-second tolerance allows for the clock ticking
        // over between the two reads.
        long now = System.currentTimeMillis() / 1000;
        Map<String, String> signed = HttpRequestUtils.signParams(params);
        assertEquals(expected, signed.get("sign"));
        assertTrue(Math.abs(Long.parseLong(signed.get("time")) - now) <= 1);
    }

    @Test
    public void phoneAndPasswordRules() {
        assertTrue(ValidateUtils.isValidAccount("13800000001"));
        assertTrue(ValidateUtils.isValidAccount("+8613800000001"));
        assertFalse(ValidateUtils.isValidAccount("1380000"));
        assertFalse(ValidateUtils.isValidAccount("138-0000-0001"));
        // Six characters pass, while five and seventeen fail, and so does a space; sixteen is not
        // checked here.
        assertTrue(ValidateUtils.isValidPassword("abc123"));
        assertFalse(ValidateUtils.isValidPassword("abc12"));
        assertFalse(ValidateUtils.isValidPassword("abcdefghij1234567"));
        assertFalse(ValidateUtils.isValidPassword("abc 123"));
        assertTrue(ValidateUtils.isMobileNumber("912345678"));
        assertFalse(ValidateUtils.isMobileNumber("+84912345678"));
        assertTrue(ValidateUtils.hasCountryCode("84912345678"));
        assertTrue(ValidateUtils.hasCountryCode("+15550100"));
        assertFalse(ValidateUtils.hasCountryCode("912345678"));
        assertFalse(ValidateUtils.hasCountryCode("8491234"));
    }
}
