package com.lannovel.android.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.lannovel.tms.Sms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the OTP is read from an incoming SMS broadcast. */
@RunWith(RobolectricTestRunner.class)
public class VerificationHelperTest {

    @Test
    public void readsTheFirstStandaloneFourDigitsFromTheLannovelSender() {
        assertEquals("4821", VerificationHelper.extractOtpFromIntent(
                Sms.received(new String[]{"LM-LANNOVEL", "4821 is your TMS login OTP."})));
        // the sender matches in any case; a longer run of digits is no code, the next one is
        assertEquals("4821", VerificationHelper.extractOtpFromIntent(
                Sms.received(new String[]{"VK-lannovel", "Ref 12345, code 4821."})));
        // other senders are skipped, a later message from the right one is read
        assertEquals("1234", VerificationHelper.extractOtpFromIntent(Sms.received(
                new String[]{"VK-BANK", "Your code is 9999"}, new String[]{"LM-LANNOVEL", "Code 1234"})));
        assertNull(VerificationHelper.extractOtpFromIntent(Sms.received(new String[]{"VK-BANK", "Code 9999"})));
        assertNull(VerificationHelper.extractOtpFromIntent(Sms.received(new String[]{"LM-LANNOVEL", "Code 123456"})));
        assertNull(VerificationHelper.extractOtpFromIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")));
    }
}
