/*
 * Gives Robolectric tests a shared API server, whose address reaches the app through a system
 * property, plus helpers that drive screens as a user would. waitFor is the core: it runs the main
 * looper until a condition holds or ten seconds pass. waitForStarted, signUp and the subclasses'
 * checks all build on it. Reflection helpers reach a screen's handler and runnable fields, and
 * SwipeRefreshLayout's listener, to check retries and fake a pull.
 */
package com.pellerel.spintoearn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.ApiServer;
import com.bumptech.glide.Glide;
import com.pellerel.spintoearn.Activities.VerifyLoginActivity;
import com.pellerel.spintoearn.services.SaveData;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared set-up: one API stand-in for the whole run, and the waits that async HTTP needs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test in the JVM and keeps its data between tests. It is
     * created before the static block below runs, which reads its url.
     */
    protected static final ApiServer server = ApiServer.start(0);
    /**
     * Counts sign-ups across all tests, so ids and phone numbers stay distinct.
     */
    private static final AtomicInteger users = new AtomicInteger();

    static {
        // read once by GetServices when it first loads
        System.setProperty("spintoearn.url", server.url());
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDownGlide() {
        // Glide keeps a process-wide singleton; tearing it down after each test lets the next one
        // start afresh.
        Glide.tearDown();
    }

    /** Idles the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // Between checks it runs queued main-thread work and sleeps 10 ms. The final assert calls
        // the condition once more, so the condition must tolerate repeated calls.
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }

    protected Intent waitForStarted(Class<? extends Activity> cls) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each call pops one started intent, so intents for other screens are dropped while
            // waiting.
            Intent i = shadowOf(app()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    private NetworkInfo network;

    /** Takes the device off the network, or puts it back on. */
    protected void setOnline(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first call keeps the original network so that later calls can restore it.
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Is the screen's offline retry (its handler's runnable) still queued? */
    protected static boolean polling(Activity a) throws Exception {
        // getDeclaredField finds only fields declared on the screen's own class, while runnable
        // must be public. A missing field throws NoSuchFieldException.
        Field handler = a.getClass().getDeclaredField("handler");
        handler.setAccessible(true);
        return ((Handler) handler.get(a)).hasCallbacks((Runnable) a.getClass().getField("runnable").get(a));
    }

    /** A user's pull to refresh: calls the listener the screen set. */
    protected static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Calls onRefresh directly, without the gesture or spinner; the screen must already have
        // set a listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    protected static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the dialog lacks that view.
        return d == null || d.findViewById(id) == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Registers a new user through the app's own VerifyLogin screen; returns its Google id. */
    protected String signUp(String referralCode) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Unique per call through the counter plus System.nanoTime, e.g. "g-3-…" for the third
        // sign-up.
        String id = "g-" + users.incrementAndGet() + "-" + System.nanoTime();
        SaveData.setID(app(), id);
        SaveData.setName(app(), "Test User");
        SaveData.setEmail(app(), id + "@example.com");
        VerifyLoginActivity verify = Robolectric.setupActivity(VerifyLoginActivity.class);
        // Ten digits: for the third sign-up, "98" + 10000003 gives "9810000003".
        type(verify, R.id.edt_mobile_number, "98" + (10000000 + users.get()));
        type(verify, R.id.edt_refer_code, referralCode);
        verify.findViewById(R.id.btn_verify).performClick();
        // Relies on no token being stored when the call starts; otherwise this wait passes at
        // once.
        waitFor(() -> !SaveData.getLoginToken(app()).isEmpty());
        waitForStarted(com.pellerel.spintoearn.Activities.MainActivity.class);
        return id;
    }
}
