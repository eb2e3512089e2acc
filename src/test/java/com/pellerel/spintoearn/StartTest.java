package com.pellerel.spintoearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.pellerel.spintoearn.Activities.LoginActivity;
import com.pellerel.spintoearn.Activities.MainActivity;
import com.pellerel.spintoearn.Activities.SplashActivity;
import com.pellerel.spintoearn.services.SaveData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1, and the README's start: the LAUNCHER activity opens and routes on. */
public class StartTest extends AppTestBase {

    private Activity launch() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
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
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void storedLoginLoadsUserThenMain() throws Exception {
        signUp("");
        SaveData.setBalance(app(), "");
        launch();
        waitForStarted(MainActivity.class);
        assertEquals("0", SaveData.getBalance(app()));
    }
}
