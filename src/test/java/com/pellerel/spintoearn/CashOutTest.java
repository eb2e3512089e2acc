/*
 * Drives the cash-out, transfer and redeem-history screens against the shared server. Each test
 * signs up a fresh user and switches to the seeded "seed-token-1" user where coins or past
 * requests are needed. row lays a RecyclerView out by hand so rows can be read and clicked.
 * openFirstPlan goes from the plan grid into Transfer using the intent the app started.
 * redeemFirstPlan and lastHistoryRow combine these to make a request and read the newest history
 * row. Toasts are reset before each awaited click, so waitFor sees only the new one.
 */
package com.pellerel.spintoearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pellerel.spintoearn.Activities.CashOutActivity;
import com.pellerel.spintoearn.Activities.RedeemHistoryActivity;
import com.pellerel.spintoearn.Activities.TransferActivity;
import com.pellerel.spintoearn.services.SaveData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 (cash-out plans), 11 (transfer) and 12 (redeem history). */
public class CashOutTest extends AppTestBase {

    /** Waits for the list's rows and lays them out; returns row pos. */
    static View row(RecyclerView list, int pos) throws Exception {
        // Waits until the list holds more than pos rows, e.g. at least 4 for pos 3.
        // findViewByPosition returns null unless the row is laid out, hence the forced measure and
        // layout at a fixed 1080 by 4000 px.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(pos);
    }

    static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    /** From Cash Out, taps the first plan (1000 coins, ₹ 10) and opens Transfer as the app does. */
    private TransferActivity openFirstPlan() throws Exception {
        CashOutActivity cashOut = Robolectric.setupActivity(CashOutActivity.class);
        View plan = row(cashOut.findViewById(R.id.BindData), 0);
        assertEquals("1000", text(plan, R.id.txt_coin));
        assertEquals("₹ 10", text(plan, R.id.txt_amount));
        plan.performClick();
        // Building from the intent the app started keeps whatever extras it carried.
        return Robolectric.buildActivity(TransferActivity.class, waitForStarted(TransferActivity.class)).setup().get();
    }

    @Test
    public void plansShownInGridAndTapOpensTransfer() throws Exception {
        signUp("");
        CashOutActivity cashOut = Robolectric.setupActivity(CashOutActivity.class);
        RecyclerView grid = cashOut.findViewById(R.id.BindData);
        View paypal = row(grid, 3);
        // Row 3 being the last of 4 confirms the grid holds exactly four plans.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("paypal", text(paypal, R.id.txt_Type));
        assertEquals("$ 2", text(paypal, R.id.txt_amount));
        paypal.performClick();
        waitForStarted(TransferActivity.class);
        // The tap stores the chosen plan in the static SelectedRedeem, which Transfer reads.
        assertEquals("4", TransferActivity.SelectedRedeem.getPlan_id());
    }

    @Test
    public void transferNeedsNumberAndCoinsThenRedeems() throws Exception {
        signUp("");
        TransferActivity.SelectedRedeem = null; // e.g. after a process restart: nothing is sent
        TransferActivity noPlan = Robolectric.setupActivity(TransferActivity.class);
        type(noPlan, R.id.edt_mobile_number, "9876543210");
        // No assertion: the click only has to complete with no plan selected.
        noPlan.findViewById(R.id.btn_transfer).performClick();

        TransferActivity transfer = openFirstPlan();
        EditText number = transfer.findViewById(R.id.edt_mobile_number);
        transfer.findViewById(R.id.btn_transfer).performClick();
        // An empty number is caught on the screen as an error on the field.
        assertEquals("Please enter your mobile number", number.getError().toString());

        number.setText("9876543210");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // The newly signed-up user has no coins, so the answer is the refusal toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You don't have enough coins for this plan", ShadowToast.getTextOfLatestToast());

        // the seeded user holds enough coins
        SaveData.setLoginToken(app(), "seed-token-1");
        // Read from the server before redeeming, so the expected balance is this minus the plan's
        // 1000 coins, e.g. 5000 becomes "4000".
        int before = server.balance("seed-token-1");
        // Clears the refusal toast so that the wait below sees only the answer to this click.
        ShadowToast.reset();
        transfer.findViewById(R.id.btn_transfer).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your redeem request has been sent", ShadowToast.getTextOfLatestToast());
        assertEquals("" + (before - 1000), text(transfer, R.id.txt_balance));
        assertEquals("" + (before - 1000), SaveData.getBalance(app()));
    }

    @Test
    public void historyShowsRequestsOrMessage() throws Exception {
        signUp("");
        RedeemHistoryActivity none = Robolectric.setupActivity(RedeemHistoryActivity.class);
        // A fresh user's history is empty, so the screen shows its no-data layout.
        waitFor(() -> none.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);
        assertEquals("No redeem history found", text(none, R.id.txt_no_data));

        // a redemption through the app by the seeded user, then its history
        SaveData.setLoginToken(app(), "seed-token-1");
        redeemFirstPlan("9123456789");
        View last = lastHistoryRow();
        assertEquals("Pending", text(last, R.id.lblStatus));
        assertEquals("9123456789", text(last, R.id.lblMobileNumberValue));
        assertEquals("₹ 10", text(last, R.id.lblAmountValue));
        assertEquals("1000", text(last, R.id.lblTotalCoinValue));

        // The server rejects the seeded user's request with a reason; lastHistoryRow opens a new
        // screen that reloads it.
        server.review("seed-token-1", "reject", "Wrong number");
        last = lastHistoryRow();
        assertEquals("Reject", text(last, R.id.lblStatus));
        assertEquals("Wrong number", text(last, R.id.lblRejectMessageValue));

        // a new pending request below it; one recycled row shows each in turn
        redeemFirstPlan("9123456789");
        RecyclerView list = historyList();
        RecyclerView.Adapter rows = list.getAdapter();
        RecyclerView.ViewHolder cell = rows.createViewHolder(list, 0);
        int n = rows.getItemCount();
        // Binds one holder to the rejected row and then the pending one, as a recycled row would.
        // The remark must be hidden again, and rebinding the rejected row must show its reject
        // message.
        rows.bindViewHolder(cell, n - 2);
        rows.bindViewHolder(cell, n - 1);
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.layout_remark).getVisibility());
        rows.bindViewHolder(cell, n - 2);
        assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.lblRejectMessage).getVisibility());

        server.review("seed-token-1", "completed", null);
        // After completion, the status text starts with "Completed", a line break and "on ".
        assertTrue(text(lastHistoryRow(), R.id.lblStatus).startsWith("Completed \non "));
    }

    /** Redeems the first plan through the app's Transfer screen and waits for its answer. */
    private void redeemFirstPlan(String number) throws Exception {
        TransferActivity transfer = openFirstPlan();
        type(transfer, R.id.edt_mobile_number, number);
        ShadowToast.reset();
        transfer.findViewById(R.id.btn_transfer).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private RecyclerView historyList() throws Exception {
        // A new screen on each call, so the list is fetched again from the server.
        RecyclerView list = Robolectric.setupActivity(RedeemHistoryActivity.class).findViewById(R.id.BindData);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private View lastHistoryRow() throws Exception {
        RecyclerView list = historyList();
        return row(list, list.getAdapter().getItemCount() - 1);
    }
}
