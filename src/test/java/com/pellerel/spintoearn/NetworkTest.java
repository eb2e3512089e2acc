/*
 * Covers the referral network list, the notification list and referral-code verification.
 * signUpUser clears the stored token before each signUp and returns the new token and code, so one
 * test can create several users and switch between them by writing a token back with
 * SaveData.setLoginToken. Rows are read through CashOutTest's static helpers. The offline test
 * checks that pulls made while offline collapse into one reload once the connection returns, and
 * that polling stops when a screen is destroyed.
 */
package com.pellerel.spintoearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellerel.spintoearn.Activities.MyNetworkActivity;
import com.pellerel.spintoearn.Activities.NotificationActivity;
import com.pellerel.spintoearn.Activities.VerifyRerefCodeActivity;
import com.pellerel.spintoearn.Custom.PhotoFullPopupWindow;
import com.pellerel.spintoearn.services.SaveData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 (my network), 14 (notifications) and 17 (verify referral code). */
public class NetworkTest extends AppTestBase {

    /** Signs up a user and returns {token, referral code}; the next signUp replaces the login. */
    private String[] signUpUser(String code) throws Exception {
        // Cleared first, so signUp starts from a logged-out state.
        SaveData.setLoginToken(app(), "");
        signUp(code);
        return new String[] {SaveData.getLoginToken(app()), SaveData.getReferralCode(app())};
    }

    @Test
    public void networkListsUsersOfMyCode() throws Exception {
        String[] a = signUpUser("");
        MyNetworkActivity mine = Robolectric.setupActivity(MyNetworkActivity.class);
        // Before anyone uses A's code, the list is empty.
        waitFor(() -> mine.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);
        assertEquals("No member found in your network", text(mine, R.id.txt_no_data));

        // B signs up with A's code, then the login is switched back to A, so the refresh lists B.
        signUpUser(a[1]);
        String emailB = SaveData.getEmail(app());
        SaveData.setLoginToken(app(), a[0]);
        pull(mine.findViewById(R.id.swipeToRefresh));
        ListView list = mine.findViewById(R.id.BindData);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layoutNoData).getVisibility());
        // An explicit 1080x1920 measure and layout makes the ListView create rows, so
        // getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(emailB, CashOutTest.text(list.getChildAt(0), R.id.lblUserEmail));
    }

    @Test
    public void offlineListsRetryOnceAndStopWhenLeft() throws Exception {
        signUp("");
        setOnline(false);
        ActivityController<MyNetworkActivity> team = Robolectric.buildActivity(MyNetworkActivity.class).setup();
        // Two pulls while offline; the check below expects them to produce a single reload.
        pull(team.get().findViewById(R.id.swipeToRefresh));
        pull(team.get().findViewById(R.id.swipeToRefresh));
        // Reset so that only toasts after reconnecting are counted.
        ShadowToast.reset();
        setOnline(true);
        // Advances the looper clock by 500 ms, so delayed retries can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // Keeps idling for 500 ms of real time, so a duplicate reload would have time to show its
        // toast before the count is checked.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount()); // one load, not one per offline pull

        setOnline(false);
        pull(team.get().findViewById(R.id.swipeToRefresh));
        // Still offline, so the screen keeps retrying until it is destroyed.
        assertTrue(polling(team.get()));
        team.pause().stop().destroy();
        assertFalse(polling(team.get()));

        // The notification screen polls while offline too, and must stop when destroyed.
        ActivityController<NotificationActivity> news = Robolectric.buildActivity(NotificationActivity.class).setup();
        assertTrue(polling(news.get()));
        news.pause().stop().destroy();
        assertFalse(polling(news.get()));
    }

    @Test
    public void notificationsShowTextImageAndVideo() throws Exception {
        signUp("");
        NotificationActivity news = Robolectric.setupActivity(NotificationActivity.class);
        RecyclerView list = news.findViewById(R.id.BindData);
        // Rows come in server order: text only at 0, an image at 1 and a video at 2.
        assertEquals("Spin the wheel every day to earn coins.", CashOutTest.text(CashOutTest.row(list, 0), R.id.lblMessage));

        View image = CashOutTest.row(list, 1);
        assertEquals("New cash out plans", CashOutTest.text(image, R.id.lblTitle2));
        image.findViewById(R.id.imgMessage).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Dismissed afterwards, so later checks of the latest popup do not find this one.
        assertTrue(popup instanceof PhotoFullPopupWindow && popup.isShowing());
        popup.dismiss();

        View video = CashOutTest.row(list, 2);
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgPlay).getVisibility());
        video.findViewById(R.id.imgMessage).performClick();
        // Tapping a video opens an external viewer for its link instead of a popup.
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/watch?v=aBcDeFgHiJk", view.getDataString());
    }

    @Test
    public void verifyReferralCodeOnce() throws Exception {
        String[] a = signUpUser("");
        String[] b = signUpUser("");
        VerifyRerefCodeActivity verify = Robolectric.setupActivity(VerifyRerefCodeActivity.class);
        EditText code = verify.findViewById(R.id.edt_code);
        View button = verify.findViewById(R.id.btn_verify);
        button.performClick();
        // An empty code shows this error and sends nothing.
        assertEquals("Please enter your code", code.getError().toString());
        code.setText(b[1]);
        button.performClick();
        // B's own code is refused.
        assertEquals("Please do not enter your code", code.getError().toString());

        code.setText(a[1]);
        // A's code is accepted, crediting 50 coins to B both in the app and on the server.
        button.performClick();
        waitFor(() -> "Verify Successfully".equals(dialogText(R.id.lblTitle)));
        assertEquals("50", SaveData.getBalance(app()));
        assertEquals(Integer.valueOf(50), server.balance(b[0]));
        assertTrue(SaveData.getIsVerify(app()));

        // A second verification after success must end in the "Error" dialog.
        code.setText("SEED02");
        button.performClick();
        waitFor(() -> "Error".equals(dialogText(R.id.lblTitle)));
    }
}
