/*
 * Checks that the home screen shows the signed-up user's name, referral code and balance, that
 * each menu entry starts its screen or intent, that logout clears the token, and that the daily
 * check-in credits only once. tap() clicks a view and returns the next intent queued on the
 * application shadow, so each call consumes exactly the one intent its click started.
 */
package com.pellerel.spintoearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.pellerel.spintoearn.Activities.*;
import com.pellerel.spintoearn.fragments.QueryFragment;
import com.pellerel.spintoearn.services.SaveData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 5: the home screen (MainActivity) and its daily check-in. */
public class HomeTest extends AppTestBase {

    private Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Gives null if the click started nothing.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void homeShowsProfileAndEachMenuItemWorks() throws Exception {
        signUp("");
        String code = SaveData.getReferralCode(app());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Test User", text(main, R.id.txt_user));
        assertEquals(code, text(main, R.id.txt_refercode));
        // A new user starts with a balance of "0".
        assertEquals("0", text(main, R.id.txt_balance));

        // Parallel to screens below: entry i pairs a view with the activity it must start, so both
        // arrays must keep the same length and order.
        int[] ids = {R.id.img_notification, R.id.layoutCashOut, R.id.layoutMyNetWork, R.id.layoutFunReward,
                R.id.layoutLuckySpin, R.id.layoutTodayMission, R.id.layoutVerifyMe, R.id.layoutHelp};
        Class<?>[] screens = {NotificationActivity.class, CashOutActivity.class, MyNetworkActivity.class, FunRewardActivity.class,
                SpinActivity.class, TodayMissionActivity.class, VerifyRerefCodeActivity.class, QueryFragment.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), tap(main, ids[i]).getComponent().getClassName());
        }

        // Sharing goes through a chooser; the actual send intent is carried in EXTRA_INTENT.
        Intent share = tap(main, R.id.txt_refer_earn);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Referral Code : " + code));
        // Rate Us opens the store page for this app's own package name.
        assertEquals("market://details?id=" + app().getPackageName(), tap(main, R.id.layoutRateUs).getDataString());

        SaveData.setIsVerify(app(), true); // already verified: a dialog instead of a screen
        main.findViewById(R.id.layoutVerifyMe).performClick();
        assertEquals("Already Verify", dialogText(R.id.lblTitle));

        main.findViewById(R.id.layoutLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button of the logout confirmation is the one that logs out and returns to
        // login.
        waitForStarted(LoginActivity.class);
        // Logout leaves an empty token and finishes the home screen.
        assertEquals("", SaveData.getLoginToken(app()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void dailyCheckInCreditsOncePerDay() throws Exception {
        signUp("");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.layoutDailyCheck).performClick();
        // The credit follows a server call, so the test waits for the dialog before checking the
        // balance.
        waitFor(() -> "Congratulations".equals(dialogText(R.id.lblTitle)));
        assertEquals("20", SaveData.getBalance(app())); // seed checkin_coin
        assertEquals("20", text(main, R.id.txt_balance));

        // A second tap on the same day shows "Completed" and leaves the balance at 20.
        main.findViewById(R.id.layoutDailyCheck).performClick();
        waitFor(() -> "Completed".equals(dialogText(R.id.lblTitle)));
        assertEquals("20", SaveData.getBalance(app()));
    }
}
