/*
 * Loads the signed-in user's redeem history from a web service and shows it as a swipe-refreshable
 * list, with banner and interstitial ads around it. onCreate binds the views, sets up the ads and
 * balance, configures the list and starts GetRedeemHistory. The asynchronous response handler
 * parses a successful reply with Gson into RedeemHistoryData records and installs a fresh
 * RecyclerViewAdapter, or shows the server's message in the empty-state panel. The adapter fills
 * one card per record from its status, country and plan type, and shows a native-ad panel on some
 * positions.
 */
package com.pellerel.spintoearn.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.Model.RedeemHistoryData;
import com.pellerel.spintoearn.Model.RedeemHistoryResponse;
import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.services.GetData;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemHistoryActivity extends AppCompatActivity {
    Context context;
    TextView txt_header, txt_balance, txt_no_data;
    ImageView img_icon, img_notification;
    RelativeLayout layoutNoData;
    LinearLayout AdLinear;
    LinearLayout layoutMain;
    RecyclerView BindData;
    Button btnBanner;
    Handler handler;
    SwipeRefreshLayout swipeToRefresh;
    RecyclerViewAdapter adapter;
    /**
     * Replaced by the parsed list on each successful load and handed directly to a new adapter, so
     * the adapter reads this same list.
     */
    List<RedeemHistoryData> AllRedeemHistory;
    public LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_history);

        context = RedeemHistoryActivity.this;

        AdLinear = findViewById(R.id.AdLinear);
        BindData = findViewById(R.id.BindData);
        btnBanner = findViewById(R.id.btnBanner);
        img_icon = findViewById(R.id.img_icon);
        img_notification = findViewById(R.id.img_notification);
        layoutMain = findViewById(R.id.layoutMain);
        layoutNoData = findViewById(R.id.layoutNoData);

        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        txt_balance = findViewById(R.id.txt_balance);
        txt_header = findViewById(R.id.txt_header);
        txt_no_data = findViewById(R.id.txt_no_data);


        handler = new Handler();
        // The banner ad is placed into AdLinear using the banner id kept in SaveData; btnBanner is
        // passed along with it.
        GetServices.BannerAD(context, AdLinear, SaveData.getBannerOne(context), btnBanner);

        // Show an interstitial ad on every fourth visit
        GetServices.AdShowCount++;
        // AdShowCount is a static on GetServices, so it keeps counting across instances of this
        // screen; for example the counts 1, 2 and 3 do nothing, and 4 shows the ad and resets the
        // count to 0.
        if (GetServices.AdShowCount == 4) {
            GetServices.AdShowCount = 0;
            GetServices.ShowInterstitialAd1(context);
        }

        // The balance comes from locally saved data and is not updated by the history response.
        txt_balance.setText(SaveData.getBalance(context));

        // Fixed size is allowed because the list's own bounds do not depend on how many rows the
        // adapter holds.
        BindData.setHasFixedSize(true);
        BindData.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(context);
        BindData.setLayoutManager(mLayoutManager);


        // The request finishes asynchronously, so the visibility changes further down run before
        // its callbacks, and the success path turns the list back on.
        GetRedeemHistory();

        GetServices.SetLayoutFont(context, layoutMain);
        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetServices.NewIntent(context, NotificationActivity.class);
            }
        });

        swipeToRefresh.setColorSchemeResources(R.color.colorAccent);
        // A pull reloads the whole list; the spinner is stopped at once because the progress
        // dialog shown by the request marks loading instead.
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetRedeemHistory();
                swipeToRefresh.setRefreshing(false);
            }
        });

        // Everything starts hidden until the response decides between the list and the empty-state
        // panel.
        swipeToRefresh.setVisibility(View.GONE);
        BindData.setVisibility(View.GONE);
        layoutNoData.setVisibility(View.GONE);

        txt_header.setText("History");

        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Nothing is requested when the network check returns false. Otherwise it issues a GET to
     * GetServices.UserRedeemHistory and drives the UI from the handler callbacks; each call builds
     * a new adapter rather than updating the old one.
     */
    public void GetRedeemHistory() {
        if (GetServices.GetNetworkStatusWithDialog(context)) {
            GetData.GetClient(context, true).get(context, GetServices.UserRedeemHistory, null, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // onStart and onFinish bracket the request, so the dialog is hidden after a
                    // success and after either failure overload.
                    GetServices.showProgressDialog(context);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    GetServices.hideProgressDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A null body is ignored and the views keep whatever state they had.
                    if (response != null) {
                        try {
                            // The boolean "flag" decides the outcome, and a missing key throws
                            // JSONException, which is caught below.
                            if (response.getBoolean("flag")) {
                                swipeToRefresh.setVisibility(View.VISIBLE);
                                BindData.setVisibility(View.VISIBLE);
                                layoutNoData.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                // The whole JSON object is re-serialised and mapped by Gson onto
                                // RedeemHistoryResponse, whose data holds the records.
                                RedeemHistoryResponse RedeemHisResponse = gson.fromJson(response.toString(), RedeemHistoryResponse.class);

                                AllRedeemHistory = RedeemHisResponse.getData();

                                adapter = new RecyclerViewAdapter(AllRedeemHistory, context);
                                BindData.setAdapter(adapter);
                            } else {
                                // the refresh layout stays, so a pull can load again
                                swipeToRefresh.setVisibility(View.VISIBLE);
                                BindData.setVisibility(View.GONE);
                                layoutNoData.setVisibility(View.VISIBLE);
                                // The same server message fills the empty-state text and a toast.
                                txt_no_data.setText(response.getString("message"));
                                GetServices.ShowToast(context, response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                    // This overload covers failures with a JSON error body, and the next one
                    // covers failures with a plain string body; both show the same toast.
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }
            });
        }
    }

    /**
     * Inner class so it can reach the activity's context and resources; it inflates one cell
     * layout for every row, whatever the view type.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context AdapterContext;
        List<RedeemHistoryData> AdapterList;
        /**
         * With a value of 2, getItemViewType maps positions 0, 1, 2, 3 to types 2, 0, 2, 0.
         */
        private int adDisplayFrequency = 2;


        public RecyclerViewAdapter(List<RedeemHistoryData> list, Context context) {
            AdapterContext = context;
            AdapterList = list;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout linearNative, layout_remark;
            public RelativeLayout divCell;
            public TextView lblStatus, lblRejectMessage, lblDateValue, lblMobileNumberValue, lblRejectMessageValue, lblTotalCoinValue, lblAmountValue, txtType;
            public ImageView imgStatus, imgType;

            public ItemViewHolder(View view) {
                super(view);

                divCell = view.findViewById(R.id.divCell);
                imgStatus = view.findViewById(R.id.imgStatus);
                lblStatus = view.findViewById(R.id.lblStatus);
                imgType = view.findViewById(R.id.imgType);
                txtType = view.findViewById(R.id.txtType);
                lblRejectMessage = view.findViewById(R.id.lblRejectMessage);
                linearNative = view.findViewById(R.id.linearNative);
                layout_remark = view.findViewById(R.id.layout_remark);

                lblDateValue = view.findViewById(R.id.lblDateValue);
                lblMobileNumberValue = view.findViewById(R.id.lblMobileNumberValue);
                lblAmountValue = view.findViewById(R.id.lblAmountValue);
                lblRejectMessageValue = view.findViewById(R.id.lblRejectMessageValue);
                lblTotalCoinValue = view.findViewById(R.id.lblTotalCoinValue);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The viewType is not used, so every row is the same ItemViewHolder and the native
            // panel is toggled at bind time.
            View v = LayoutInflater.from(AdapterContext).inflate(R.layout.redeem_history_cell, parent, false);
            return new ItemViewHolder(v);
        }

        // Every item at an even position is marked as a native-ad slot (type 2)
        @Override
        public int getItemViewType(int position) {
            return (position % adDisplayFrequency == 0 ? 2 : 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The cast holds because onCreateViewHolder creates only ItemViewHolder instances.
            ItemViewHolder vh = (ItemViewHolder) viewHolder;

            vh.lblRejectMessage.setText(Html.fromHtml("<u>Remark :</u>"));
            // Status is compared ignoring case: "pending" and "reject" get their own look, and any
            // other value is shown as completed.
            if (AdapterList.get(position).getStatus().equalsIgnoreCase("pending")) {
                vh.imgStatus.setImageResource(R.drawable.pending);
                vh.lblStatus.setText("Pending");
                vh.lblRejectMessage.setVisibility(View.GONE);
                vh.layout_remark.setVisibility(View.GONE);
            } else if (AdapterList.get(position).getStatus().equalsIgnoreCase("reject")) {
                vh.imgStatus.setImageResource(R.drawable.ic_false);
                vh.lblStatus.setText("Reject");
                vh.layout_remark.setVisibility(View.VISIBLE);
                vh.lblRejectMessage.setVisibility(View.VISIBLE);
                // A null remark is shown as empty text so a reused cell does not keep an earlier
                // remark.
                vh.lblRejectMessageValue.setText(AdapterList.get(position).getRemark() == null ? "" : AdapterList.get(position).getRemark());
            } else {
                vh.imgStatus.setImageResource(R.drawable.ic_true);
                // The completion line uses the request date, as no separate completion date is
                // read here.
                vh.lblStatus.setText("Completed \non " + AdapterList.get(position).getReqDate());
                vh.layout_remark.setVisibility(View.GONE);
            }

            vh.lblDateValue.setText(AdapterList.get(position).getReqDate());
            vh.lblTotalCoinValue.setText(AdapterList.get(position).getCoin());

            // Records whose country equals "other", ignoring case, show the email id and a dollar
            // amount, and all others show the mobile number and a rupee amount.
            if (AdapterList.get(position).getCountry().equalsIgnoreCase("other")) {
                vh.lblMobileNumberValue.setText(AdapterList.get(position).getEmailId());
                vh.lblAmountValue.setText("$ " + AdapterList.get(position).getAmount());
            } else {
                vh.lblMobileNumberValue.setText(AdapterList.get(position).getMobileNo());
                vh.lblAmountValue.setText("\u20b9 " + AdapterList.get(position).getAmount());
            }

            // Only a plan type matching "Paytm", ignoring case, gets the first icon and label, and
            // every other value falls back to the second pair.
            if (AdapterList.get(position).getPlanType().equalsIgnoreCase("Paytm"))
            {
                vh.imgType.setImageDrawable(getResources().getDrawable(R.drawable.paytm));
                vh.txtType.setText("paytm");
            } else {
                vh.imgType.setImageDrawable(getResources().getDrawable(R.drawable.paypal));
                vh.txtType.setText("paypal");
            }

            // The bold face is set after the layout-wide font call, so the amount and coin labels
            // end up bold whatever that call set.
            GetServices.SetLayoutFont(context, (ViewGroup) vh.itemView);
            vh.lblAmountValue.setTypeface(GetServices.CustomBoldFont(context));
            vh.lblTotalCoinValue.setTypeface(GetServices.CustomBoldFont(context));


            // The type comes from getItemViewType: for example position 0 is type 2 but stays
            // hidden by the check below, while positions 2, 4, 6 show the native panel and odd
            // positions hide it.
            int viewType = viewHolder.getItemViewType();
            switch (viewType) {
                case 0:
                    vh.linearNative.setVisibility(View.GONE);
                    break;
                case 2:
                    if (position != 0) {
                        vh.linearNative.setVisibility(View.VISIBLE);

                    } else {
                        vh.linearNative.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the list given at construction, so an empty data array gives an
            // empty list with no empty-state panel.
            return AdapterList.size();
        }


    }

}
