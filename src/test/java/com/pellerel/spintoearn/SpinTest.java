package com.pellerel.spintoearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.pellerel.spintoearn.Activities.SpinActivity;
import com.pellerel.spintoearn.services.SaveData;
import com.pellerel.spintoearn.spinner.WheelView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the lucky spin credits the coins of the slice the wheel stops on, until no spins are left. */
public class SpinTest extends AppTestBase {
    /**
     * Slice values in wheel order, starting at angle 0; twelve entries give 30 degrees per slice.
     */
    private static final int[] SLICE_COINS = {0, 1, 2, 3, 5, 8, 10, 12, 15, 20, 25, 30};

    /** Coins of the slice under the pointer at the top, read off the wheel's turn. */
    private static int coinsUnderPointer(WheelView wheel) throws Exception {
        // The turn is read through reflection because the test can only see the private field, not
        // a getter.
        Field f = WheelView.class.getDeclaredField("angle");
        f.setAccessible(true);
        // Normalises any float, negative or above 360, into 0 to under 360; for example -30
        // becomes 330.
        float angle = ((Float) f.get(wheel) % 360 + 360) % 360;
        // Counts slices back from the top. At 330 degrees, (360-330)/30 gives index 1, so 1 coin.
        // At 0 degrees the result is 12, which the modulo wraps to slice 0.
        return SLICE_COINS[(int) ((360 - angle) / (360f / SLICE_COINS.length)) % SLICE_COINS.length];
    }

    @Test
    public void spinsCreditSliceCoinsUntilNoneLeft() throws Exception {
        signUp("");
        SpinActivity spin = Robolectric.setupActivity(SpinActivity.class);
        waitFor(() -> text(spin, R.id.txt_spin_count).equals("5"));
        // Starting balance comes from the server, so coins credited before this screen opened
        // don't skew the sums.
        int balance = server.balance(SaveData.getLoginToken(app()));
        for (int left = 4; left >= 0; left--) {
            spin.findViewById(R.id.btnSpinNow).performClick();
            // Advances the main looper clock so the app's delayed work after a spin can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            final String remaining = "" + left;
            waitFor(() -> text(spin, R.id.txt_spin_count).equals(remaining));
            balance += coinsUnderPointer((WheelView) spin.findViewById(R.id.myWheel));
            assertEquals("" + balance, SaveData.getBalance(app()));
            assertEquals("" + balance, text(spin, R.id.txt_balance));
            // Only the fifth spin, which leaves zero, may show the completed dialog.
            assertEquals(left == 0 ? "Completed" : "Hurry!", dialogText(R.id.lblTitle));
        }
        assertEquals(balance, (int) server.balance(SaveData.getLoginToken(app())));

        // nothing left today: opening the screen again says so
        Dialog last = ShadowDialog.getLatestDialog();
        SpinActivity again = Robolectric.setupActivity(SpinActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != last && "Completed".equals(dialogText(R.id.lblTitle)));
        assertEquals("0", text(again, R.id.txt_spin_count));
    }
}
