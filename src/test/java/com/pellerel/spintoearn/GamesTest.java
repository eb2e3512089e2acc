/*
 * Drives the fun reward menu and its two games through Robolectric, checking their dialogs, toasts
 * and coin balances against the server that AppTestBase provides. For the match-color game, the
 * test reads the game's private question and shape-colour ints by reflection to choose the right
 * or wrong answer. For the odd-value game, it binds every grid position through the adapter to
 * find the one unique value. Both games report each round through an app dialog, so the field seen
 * holds the last dialog already handled and nextDialog waits for a different one. Each play must
 * set seen before acting, or an older dialog could be taken as the new one.
 */
package com.pellerel.spintoearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pellerel.spintoearn.Activities.FindValueActivity;
import com.pellerel.spintoearn.Activities.FunRewardActivity;
import com.pellerel.spintoearn.Activities.MatchColorActivity;
import com.pellerel.spintoearn.services.SaveData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8 and 9: the fun reward menu and its two games. */
public class GamesTest extends AppTestBase {

    /**
     * Compared by identity in nextDialog, so a dialog that stays the latest is never returned
     * twice.
     */
    private Dialog seen;

    /** Does the question's colour match the shape's? (the game's own fields) */
    private static boolean matches(Activity game) throws Exception {
        // Field names must match the game's own fields exactly, or getDeclaredField throws
        // NoSuchFieldException.
        Field q = game.getClass().getDeclaredField("randomQuestion"), c = game.getClass().getDeclaredField("randomShapeColor");
        q.setAccessible(true);
        c.setAccessible(true);
        return q.getInt(game) == c.getInt(game);
    }

    /** Waits for a new app dialog, then gives its title. */
    private String nextDialog() throws Exception {
        // Both conditions are needed: a new dialog can become the latest before its title view
        // gives text, and dialogText gives null until then.
        waitFor(() -> ShadowDialog.getLatestDialog() != seen && dialogText(R.id.lblTitle) != null);
        // Recording it here makes the next call wait for yet another dialog.
        seen = ShadowDialog.getLatestDialog();
        return dialogText(R.id.lblTitle);
    }

    private static void tapDialogButton() {
        // Acts on whichever dialog is latest, so call it only after nextDialog has returned the
        // intended one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    private int balance() {
        // Reads the balance the server holds for the stored token, independent of what the screen
        // shows.
        return server.balance(SaveData.getLoginToken(app()));
    }

    @Test
    public void funRewardOpensBothGames() throws Exception {
        // Each image is clicked and its game start is awaited before the next click.
        FunRewardActivity menu = Robolectric.setupActivity(FunRewardActivity.class);
        menu.findViewById(R.id.img_match_color).performClick();
        waitForStarted(MatchColorActivity.class);
        menu.findViewById(R.id.img_odd_number).performClick();
        waitForStarted(FindValueActivity.class);
    }

    /** Ten right answers for one reward; returns the dialog title shown after the last. */
    private String playMatchColor(boolean withMistake) throws Exception {
        // Set before the game opens, so a dialog from an earlier play is ignored.
        seen = ShadowDialog.getLatestDialog();
        MatchColorActivity game = Robolectric.setupActivity(MatchColorActivity.class);
        // The question is filled in later; until it reads "Is it ..." the reflected fields may not
        // hold this round.
        waitFor(() -> text(game, R.id.txt_Question).startsWith("Is it "));
        if (withMistake) {
            // Deliberately wrong: taps false when the colours match and true when they don't; this
            // must show "Oops!" and must not count toward the ten.
            game.findViewById(matches(game) ? R.id.img_false : R.id.img_true).performClick();
            assertEquals("Oops!", nextDialog());
            tapDialogButton();
        }
        // Rounds 1 to 9 show "Well done!" and must be dismissed to get the next question; round
        // 10's reward dialog is returned undismissed.
        for (int i = 1; i <= 10; i++) {
            game.findViewById(matches(game) ? R.id.img_true : R.id.img_false).performClick();
            String title = nextDialog();
            if (i == 10) {
                // When the final dialog appears, the shown balance must already equal the stored
                // one.
                assertEquals(SaveData.getBalance(app()), text(game, R.id.txt_balance));
                return title;
            }
            assertEquals("Well done!", title);
            tapDialogButton();
        }
        return null;
    }

    @Test
    public void matchColorTenRightAnswersCreditCoinsUntilNoGamesLeft() throws Exception {
        signUp("");
        int start = balance();
        assertEquals("Congratulations!", playMatchColor(true));
        // One completed game credits 10 coins, e.g. a start of 0 ends at 10.
        assertEquals(start + 10, balance());
        assertEquals("" + (start + 10), SaveData.getBalance(app()));
        // The second and third plays only use up the daily allowance; their titles are not
        // checked.
        playMatchColor(false);
        playMatchColor(false);
        // the seed's three games a day are used: opening the game again says so
        seen = ShadowDialog.getLatestDialog();
        // Once the allowance is used, opening the game shows a dialog instead of a question.
        Robolectric.setupActivity(MatchColorActivity.class);
        assertEquals("Completed", nextDialog());
    }

    @Test
    public void findOddValueNeedsSelectionAndTenRightAnswersCreditCoins() throws Exception {
        signUp("");
        int start = balance();
        // a selection stored from an earlier, longer grid
        app().getSharedPreferences("person", 0).edit().putInt("position", 1000).commit();
        // Position 1000 lies past the end of this grid, so pressing Done before any tap must still
        // be refused.
        FindValueActivity game = Robolectric.setupActivity(FindValueActivity.class);
        RecyclerView grid = game.findViewById(R.id.BindData);
        // the grid is filled 250 ms after the game count arrives
        waitFor(() -> {
            // Each poll advances the main looper clock by 50 ms, so the delayed fill runs after
            // about five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return grid.getAdapter() != null && grid.getChildCount() > 0;
        });
        // No cell has been tapped yet, so Done should only show the toast.
        game.findViewById(R.id.btn_done).performClick();
        assertEquals("Please Select Value", ShadowToast.getTextOfLatestToast());

        seen = ShadowDialog.getLatestDialog();
        for (int i = 1; i <= 10; i++) {
            // Tapping a cell must write its position to "person"/"position"; the -1 default would
            // fail the comparison if nothing was written.
            assertEquals(tapOddCell(grid), app().getSharedPreferences("person", 0).getInt("position", -1));
            game.findViewById(R.id.btn_done).performClick();
            String title = nextDialog();
            if (i < 10) {
                // This game's title is spelled "Welldone!", unlike the match game's "Well done!".
                assertEquals("Welldone!", title);
                tapDialogButton();
            } else {
                assertEquals("Congratulations!", title);
            }
        }
        // Ten rounds earn one 10-coin credit, on the server and on screen.
        assertEquals(start + 10, balance());
        assertEquals("" + (start + 10), text(game, R.id.txt_balance));
    }

    /** Taps the one cell whose value differs from the others (scrolled into view); returns its position. */
    private static int tapOddCell(RecyclerView grid) throws Exception {
        RecyclerView.Adapter adapter = grid.getAdapter();
        // One holder is rebound to every position, so values are read whether or not their rows
        // are laid out.
        RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, 0);
        List<String> values = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            adapter.bindViewHolder(cell, p);
            values.add(((TextView) cell.itemView.findViewById(R.id.txtValue)).getText().toString());
        }
        // Stops at the first value that occurs once, e.g. [3,3,7,3]: at 0, indexOf(3)=0 and
        // lastIndexOf(3)=3 differ, so it moves on; at 2, both give 2, so odd=2. This relies on one
        // value being unique.
        int odd = 0;
        while (values.indexOf(values.get(odd)) != values.lastIndexOf(values.get(odd))) odd++;
        // Copied because the lambda below can capture only an effectively final variable, and the
        // loop changes odd.
        int at = odd;
        // Off-screen positions have no holder, so the grid scrolls first and waits for that row to
        // be bound.
        grid.scrollToPosition(at);
        waitFor(() -> grid.findViewHolderForAdapterPosition(at) != null);
        // The click is on layoutMain inside the row, not on the row view itself.
        grid.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.layoutMain).performClick();
        return at;
    }
}
