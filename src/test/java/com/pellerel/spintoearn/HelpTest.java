/*
 * Exercises the help query screen and the answers list. A small ContentProvider registered under
 * authority t4.gallery answers the app's image query with the path of a temporary file, so a
 * submitted query carries an image. send() opens the picker, returns that content URI as the pick
 * result, chooses the first query type and submits. The answers test then has the server answer
 * the query and refreshes the list. polling, from AppTestBase, shows that offline retries end once
 * the screen is destroyed.
 */
package com.pellerel.spintoearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellerel.spintoearn.fragments.AnswerFragment;
import com.pellerel.spintoearn.fragments.QueryFragment;
import com.pellerel.spintoearn.services.SaveData;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 (help query) and 19 (answers). */
public class HelpTest extends AppTestBase {

    /** The gallery: the picked image's DATA column names a real PNG file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; send sets it before the
         * provider is registered or queried.
         */
        static File png;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection and returns one row holding only the DATA
         * path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{png.getAbsolutePath()});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private QueryFragment open() throws Exception {
        QueryFragment q = Robolectric.setupActivity(QueryFragment.class);
        Spinner types = q.findViewById(R.id.ddlSelectType);
        // Waiting for the full count keeps setSelection(1) or (2) from running before the real
        // entries are loaded.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4); // "Select Query" + 3 types
        return q;
    }

    /** Picks an image for imgOne, selects the first query type and sends the message. */
    private void send(QueryFragment q, String message) throws Exception {
        // A new temp file on each call, so Gallery.png always names the image just written.
        Gallery.png = File.createTempFile("pick", ".png");
        // Fills the file with the decoded base64 bytes, so the app finds actual image data at the
        // DATA path.
        Files.write(Gallery.png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        Robolectric.setupContentProvider(Gallery.class, "t4.gallery");
        // The app reads the picked file by its path, so the read permission is granted before the
        // tap.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        q.findViewById(R.id.imgOne).performClick();
        // The tap must start a pick for result; receiveResult below needs this same intent to
        // route the answer back.
        Intent pick = shadowOf(q).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI uses the registered authority, so the app's lookup reaches
        // Gallery.query.
        shadowOf(q).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://t4.gallery/1")));
        shadowOf(app()).clearNextStartedActivities(); // the picker Intent has no component for waitForStarted
        ((Spinner) q.findViewById(R.id.ddlSelectType)).setSelection(1);
        type(q, R.id.txtMessage, message);
        q.findViewById(R.id.btnSubmit).performClick();
        // Sending is asynchronous, and success is visible only through this toast.
        waitFor(() -> "Your query has been submitted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void queryNeedsTypeAndMessageThenIsSent() throws Exception {
        signUp("");
        setOnline(false); // the query types are retried until online, but not after the screen is left
        // Kept as a controller so the test can later drive the screen through pause, stop and
        // destroy.
        ActivityController<QueryFragment> offline = Robolectric.buildActivity(QueryFragment.class).setup();
        assertTrue(polling(offline.get()));
        offline.pause().stop().destroy();
        assertFalse(polling(offline.get()));
        setOnline(true);

        QueryFragment q = open();
        type(q, R.id.txtMessage, "Where are my coins?");
        q.findViewById(R.id.btnSubmit).performClick();
        // The type is checked before the message: with a message but no type, only the toast
        // appears.
        assertEquals("Please select your query type", ShadowToast.getTextOfLatestToast());
        ((Spinner) q.findViewById(R.id.ddlSelectType)).setSelection(2);
        // A lone space must count as empty, so the message is judged after trimming.
        type(q, R.id.txtMessage, " ");
        q.findViewById(R.id.btnSubmit).performClick();
        // String.valueOf turns a missing error into "null", so the assertion fails with a readable
        // value instead of throwing.
        assertEquals("Please enter your query", String.valueOf(((EditText) q.findViewById(R.id.txtMessage)).getError()));

        send(q, "Where are my coins?");
        // After a successful send, the form resets: the message is emptied and the spinner goes
        // back to the prompt at position 0.
        assertEquals("", text(q, R.id.txtMessage));
        assertEquals(0, ((Spinner) q.findViewById(R.id.ddlSelectType)).getSelectedItemPosition());
    }

    @Test
    public void answersListQueriesWithStateAnswerAndImage() throws Exception {
        signUp("");
        // A user with no queries gets the no-data layout.
        AnswerFragment none = Robolectric.setupActivity(AnswerFragment.class);
        waitFor(() -> none.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);

        QueryFragment q = open();
        send(q, "Why no spins?");
        q.findViewById(R.id.layout_answer).performClick();
        // The intent from the answer shortcut builds the real AnswerFragment activity.
        AnswerFragment a = Robolectric.buildActivity(AnswerFragment.class, waitForStarted(AnswerFragment.class)).setup().get();
        ListView list = a.findViewById(R.id.BindData);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // populateItems makes the ListView create its child rows, so getChildAt works without a
        // layout pass.
        shadowOf(list).populateItems();
        // Selection 1 in send is the type shown as "Payment".
        assertEquals("Payment", rowText(list.getChildAt(0), R.id.lblQuestionValue));
        assertEquals("Why no spins?", rowText(list.getChildAt(0), R.id.lblQesMessageValue));
        // An unanswered query hides its answer section.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.divAnswer).getVisibility());

        assertTrue(server.answer(SaveData.getLoginToken(app()), "Spins come back tomorrow"));
        // A refresh installs a new adapter, so a change of adapter identity marks the reload as
        // done.
        ListAdapter before = list.getAdapter();
        a.onRefresh(); // pull to refresh
        waitFor(() -> list.getAdapter() != before);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.divAnswer).getVisibility());
        assertEquals("Spins come back tomorrow", rowText(row, R.id.lblAnswerValue));
        // The image picked in send reaches the server and comes back as the row's thumbnail.
        assertEquals("picked image uploaded", View.VISIBLE, row.findViewById(R.id.imgQuestionImage1).getVisibility());
        row.findViewById(R.id.imgQuestionImage1).performClick();
        // Tapping the thumbnail opens a popup window with the image.
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
