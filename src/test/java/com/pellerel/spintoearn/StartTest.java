package com.pellerel.spintoearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.pellerel.spintoearn.Activities.LoginActivity;
import com.pellerel.spintoearn.Activities.MainActivity;
import com.pellerel.spintoearn.Activities.SplashActivity;
import com.pellerel.spintoearn.services.SaveData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1, and the README's start: the LAUNCHER activity opens and routes on. */
public class StartTest extends AppTestBase {

    private Activity launch() {
        // Granting the phone permission up front keeps the permission prompt out of the routing
        // tests.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
        // Fails if the manifest's LAUNCHER entry stops pointing at the splash activity.
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void withoutLoginSplashGoesToLogin() throws Exception {
        Activity splash = launch();
        Intent next = waitForStarted(LoginActivity.class);
        System.out.println("Screen reached: " + next.getComponent().getShortClassName());
        // The splash must close itself once it has routed on.
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void storedLoginLoadsUserThenMain() throws Exception {
        signUp("");
        // The balance is blanked so the assertion below can only pass if the splash reloads it
        // from the server's user data.
        SaveData.setBalance(app(), "");
        launch();
        waitForStarted(MainActivity.class);
        assertEquals("0", SaveData.getBalance(app()));
    }

    @Test
    public void newerVersionShowsUpdateAlert() throws Exception {
        signUp("");
        // The published version code is set to 4, and the first dialog comes with the mandatory
        // flag on.
        server.setPackage(true, 4);
        try {
            launch();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog hard = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, hard.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility()); // a mandatory update can't be skipped

            server.setPackage(false, 4);
            launch();
            // Needs a newer dialog than the mandatory one, which is still the latest until the
            // second launch shows its own.
            waitFor(() -> ShadowDialog.getLatestDialog() != hard && ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // CANCEL goes on as without an update
            waitForStarted(MainActivity.class);
        } finally {
            // Runs even if an assertion fails, because setPackage changes the server's state
            // rather than the test's.
            server.setPackage(false, 3);
        }
    }

    @Test
    public void offlineSplashWaitsButNotOnceLeft() throws Exception {
        setOnline(false);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Built without the launcher intent, since only the retry behaviour matters here.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // offline: waits for the network
        splash.get().SplashUser(); // offline too: its retry is queued
        assertTrue(polling(splash.get()));
        splash.pause().stop().destroy();
        // After destroy the retry must no longer be pending. Otherwise the network coming back
        // could start a screen from a dead activity, which the last check rules out.
        assertFalse(polling(splash.get()));
        setOnline(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void refusedLoginGoesBackToLogin() throws Exception {
        SaveData.setLogin(app(), true);
        // The server knows no user with this token, so it answers "Invalid user".
        SaveData.setLoginToken(app(), "unknown-token");
        launch();
        waitForStarted(LoginActivity.class);
        assertEquals("Invalid user", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPhonePermissionForGoodOffersSettings() {
        // No permission is granted here, so the splash has to ask for it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Empty arrays are what a cancelled request delivers; the splash must treat that as no
        // answer and not complain.
        splash.onRequestPermissionsResult(200, new String[0], new int[0]); // interrupted: nothing decided
        assertNull(ShadowToast.getTextOfLatestToast());
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        splash.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // Gives the splash time to post its toast and dialog after the denial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
