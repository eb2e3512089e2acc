/*
 * Drives Google sign-in on LoginActivity and registration on VerifyLoginActivity. signInWith taps
 * the login button, checks that the account picker started for result with request code 7 and the
 * sign-in action, and answers it with either a cancel (a null account) or an intent built by
 * account(). An ID unknown to the server leads to VerifyLoginActivity with the name saved, while
 * the known seed ID goes straight to MainActivity with its stored token and referral code.
 * Registration needs a mobile number and credits the referral coins on both the app side and the
 * server.
 */
package com.pellerel.spintoearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pellerel.spintoearn.Activities.LoginActivity;
import com.pellerel.spintoearn.Activities.MainActivity;
import com.pellerel.spintoearn.Activities.VerifyLoginActivity;
import com.pellerel.spintoearn.services.SaveData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: Google sign-in on LoginActivity, then registration on VerifyLoginActivity. */
public class LoginTest extends AppTestBase {

    /** Taps the sign-in button and answers the account picker (request 7) with the given result. */
    private void signInWith(LoginActivity login, Intent result) {
        login.findViewById(R.id.btn_login).performClick();
        // Request code 7 is the one the activity must get back in its result.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull("no account picker opened", pick);
        assertEquals(7, pick.requestCode);
        // The same start also sits in the plain started-activity queue; reading it here keeps it
        // out of later getNextStartedActivity checks.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(login).getNextStartedActivity().getAction());
        // A null result stands for closing the picker: RESULT_CANCELED with no data.
        shadowOf(login).receiveResult(pick.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    private static Intent account(String id, String name) {
        // The email is built from the ID, so each account gets a distinct address.
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, id + "@example.com");
    }

    @Test
    public void googleSignInRoutesNewAndKnownUsers() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GoogleSignIn.getClient(null, null).revokeAccess(); // no account left signed in by another test
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

        signInWith(login, null); // picker closed without an account: stays here
        // Cancelling starts nothing and leaves the login screen open.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // nanoTime makes the ID unknown to the server on every run, so it is handled as a new
        // user.
        signInWith(login, account("g-new-" + System.nanoTime(), "New Person"));
        waitForStarted(VerifyLoginActivity.class);
        assertEquals("New Person", SaveData.getName(app()));
        assertTrue(login.isFinishing());

        login = Robolectric.setupActivity(LoginActivity.class);
        // This ID is known to the server and maps to the token and code asserted below.
        signInWith(login, account("seed-google-1", "Seed User"));
        waitForStarted(MainActivity.class);
        assertEquals("seed-token-1", SaveData.getLoginToken(app()));
        assertEquals("SEED01", SaveData.getReferralCode(app()));

        // Google access was revoked after routing: after Logout the next sign-in picks an account again
        signInWith(Robolectric.setupActivity(LoginActivity.class), null);
    }

    @Test
    public void verifyLoginNeedsMobileAndCreditsReferral() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The ID and name that sign-in would store are set directly, with a unique ID, before the
        // screen opens.
        SaveData.setID(app(), "g-ref-" + System.nanoTime());
        SaveData.setName(app(), "Referred User");
        VerifyLoginActivity verify = Robolectric.setupActivity(VerifyLoginActivity.class);

        // With no mobile number, Verify only shows a toast and starts nothing.
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals("Please Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        type(verify, R.id.edt_mobile_number, "9876543210");
        // The known user's referral code, which earns the new user the referral credit.
        type(verify, R.id.edt_refer_code, "SEED01");
        verify.findViewById(R.id.btn_verify).performClick();
        waitForStarted(MainActivity.class);
        assertEquals("50", SaveData.getBalance(app())); // seed referral_coin
        // The server must hold the same 50 as the app's stored balance.
        assertEquals(Integer.valueOf(50), server.balance(SaveData.getLoginToken(app())));
        assertTrue(SaveData.getIsVerify(app())); // Verify Me then shows "Already Verify"
    }
}
