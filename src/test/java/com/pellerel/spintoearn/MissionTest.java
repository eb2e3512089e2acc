/*
 * Tests the daily mission screen, whose task kind and reward come from the server and are set per
 * test through server.setTask. openAndTapAd opens the screen, waits for the task text, taps the ad
 * button and then calls the interstitial's listener as if the user left the app through the ad.
 * deliver builds a PACKAGE_ADDED intent, finds its receiver through the package manager and calls
 * onReceive directly. After each test the download task is put back.
 */
package com.pellerel.spintoearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.pellerel.spintoearn.Activities.TodayMissionActivity;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 (today's mission) and 16 (install credit). */
public class MissionTest extends AppTestBase {

    @After
    public void restoreSeedTask() {
        // Runs after every test, including failed ones, so other tests find the download task
        // again.
        server.setTask("download", "5");
    }

    /** Opens the mission screen, waits for the task text, taps the ad button and then the ad itself. */
    private ActivityController<TodayMissionActivity> openAndTapAd(int taskText) throws Exception {
        ActivityController<TodayMissionActivity> c = Robolectric.buildActivity(TodayMissionActivity.class).setup();
        TodayMissionActivity a = c.get();
        // getString resolves the resource id, so the displayed task text can be compared with the
        // expected string.
        waitFor(() -> a.getString(taskText).equals(text(a, R.id.txt_task)));
        a.findViewById(R.id.btn_install).performClick();
        // A shown interstitial is no longer loaded, which is how this check confirms the tap
        // displayed it.
        assertFalse("interstitial shown", GetServices.interstitialAd1.isLoaded());
        // Calling the listener directly acts as the user following the ad out of the app.
        GetServices.interstitialAd1.getAdListener().onAdLeftApplication();
        return c;
    }

    /**
     * Delivers PACKAGE_ADDED to the receiver the manifest declares for it, found through the package manager
     * (Robolectric's sendBroadcast drops the manifest filter's data scheme, so a "package:" Intent matches nothing).
     */
    private void deliver(String data) throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse(data));
        List<ResolveInfo> found = app().getPackageManager().queryBroadcastReceivers(added, 0);
        // Exactly one manifest receiver must match; it is created by class name through its
        // no-argument constructor.
        assertEquals(1, found.size());
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app(), added);
    }

    @Test
    public void clickTaskCompletesOnReturnAndNoTaskShowsDialog() throws Exception {
        signUp("");
        // With no task set, the screen must show the "No task for today" dialog.
        server.setTask(null, null);
        Robolectric.buildActivity(TodayMissionActivity.class).setup();
        waitFor(() -> String.valueOf(dialogText(R.id.lblMessage)).startsWith("No task for today"));

        server.setTask("click", "3");
        ActivityController<TodayMissionActivity> c = openAndTapAd(R.string.click);
        // Pausing and resuming counts as returning from the ad, which completes the click task.
        c.pause().resume();
        assertEquals("Completed", dialogText(R.id.lblTitle));
        assertTrue(dialogText(R.id.lblMessage).contains("task completed"));
    }

    @Test
    public void installDuringDownloadTaskCreditsOnce() throws Exception {
        signUp("");
        int before = server.balance(SaveData.getLoginToken(app()));
        TodayMissionActivity a = openAndTapAd(R.string.download).get();
        // For a download task, the button shows the install label and the shared flag marks an
        // install as pending.
        assertEquals(a.getString(R.string.stInstall), text(a, R.id.btn_install));
        assertTrue(GetServices.isAdsAppInstall);

        deliver("package:com.example.game");
        // The stored balance is compared as a string, e.g. a balance of 0 before must read "30"
        // after.
        waitFor(() -> String.valueOf(before + 30).equals(SaveData.getBalance(app())));
        assertEquals("Thank you for installing app", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 30, (int) server.balance(SaveData.getLoginToken(app())));

        ShadowToast.reset();
        // A second install must not be credited: no toast and no change on the server.
        deliver("package:com.example.other");
        // Runs everything already posted, so any toast from the second install would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(before + 30, (int) server.balance(SaveData.getLoginToken(app())));
    }
}
