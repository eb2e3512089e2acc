/*
 * Lists the redeem plans a user can cash out to, loaded from the server and shown as a two-column
 * grid. onCreate binds the views, counts toward an interstitial ad and calls FirstLoad, which sets
 * up the grid and pull-to-refresh and starts GetRedeemList. That request parses the JSON reply
 * with Gson into RedeemData items and gives them to a new RecyclerViewAdapter. Tapping a cell
 * stores that plan in the static TransferActivity.SelectedRedeem before asking
 * GetServices.NewIntent for TransferActivity.
 */
package com.pellerel.spintoearn.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.Model.RedeemData;
import com.pellerel.spintoearn.Model.RedeemResponse;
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

public class CashOutActivity extends AppCompatActivity
{
    /**
     * Set to this activity in onCreate before any helper call, so every GetServices and SaveData
     * call here receives it.
     */
    Context context;
    LinearLayout AdLinear,layoutMain;
    RecyclerView BindData;
    public LinearLayoutManager mLayoutManager;
    RecyclerViewAdapter adapter;
    Button btnBanner;
    ImageView img_icon;
    SwipeRefreshLayout swipeToRefresh;
    TextView txt_header,txt_balance,txt_cash_out;
    RelativeLayout layoutNoData;
    /**
     * Replaced by each successful load; the adapter is built from this same list.
     */
    List<RedeemData> RedeemList;

    /**
     * One listener shared by the notification icon and the history text, told apart by view id;
     * ids other than these two do nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();

            if(id == R.id.img_notification)
            {
                GetServices.NewIntent(context,NotificationActivity.class);
            }
            else if(id == R.id.txt_history)
            {
                GetServices.NewIntent(context,RedeemHistoryActivity.class);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out);
        context = CashOutActivity.this;

        AdLinear = findViewById(R.id.AdLinear);
        BindData = findViewById(R.id.BindData);
        btnBanner = findViewById(R.id.btnBanner);
        img_icon = findViewById(R.id.img_icon);
        layoutMain = findViewById(R.id.layoutMain);
        layoutNoData = findViewById(R.id.layoutNoData);
        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        txt_balance = findViewById(R.id.txt_balance);
        txt_cash_out = findViewById(R.id.txt_cash_out);
        txt_header = findViewById(R.id.txt_header);

        // AdShowCount is a static field on GetServices, so it keeps counting across instances of
        // this screen. Creations one to three only add to it; the fourth resets it to zero and
        // shows the interstitial.
        GetServices.AdShowCount++;
        if (GetServices.AdShowCount == 4)
        {
            GetServices.AdShowCount = 0;
            GetServices.ShowInterstitialAd1(context);
        }

        FirstLoad();
    }

    private void FirstLoad()
    {
        // The balance comes from what SaveData already holds, so it shows before and without any
        // network reply.
        txt_balance.setText(SaveData.getBalance(context));

        GetServices.SetLayoutFont(context,layoutMain);
        GetServices.BannerAD(context,AdLinear,SaveData.getBannerOne(context),btnBanner);

        BindData.setHasFixedSize(true);
        BindData.setItemAnimator(new DefaultItemAnimator());
        // Two columns, so plans appear in pairs per row.
        mLayoutManager = new GridLayoutManager(context,2);
        BindData.setLayoutManager(mLayoutManager);
        // The request is asynchronous, so the hiding below runs before its reply; the views stay
        // hidden until the response handler makes them visible.
        GetRedeemList();

        swipeToRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                GetRedeemList();
                // Refreshing is stopped right away rather than when the request ends; the progress
                // dialog shown in onStart covers the wait instead.
                swipeToRefresh.setRefreshing(false);
            }
        });

        swipeToRefresh.setVisibility(View.GONE);
        BindData.setVisibility(View.GONE);
        layoutNoData.setVisibility(View.GONE);
        txt_header.setText("Cash Out");

        img_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        findViewById(R.id.img_notification).setOnClickListener(onClickListener);
        findViewById(R.id.txt_history).setOnClickListener(onClickListener);
    }

    public void GetRedeemList()
    {
        // When this check fails no request is made and the views keep their current state, which
        // on first load is all hidden.
        if (GetServices.GetNetworkStatusWithDialog(context))
        {
            // GET with no parameters; onStart and onFinish pair the showing and hiding of the
            // progress dialog around the request.
            GetData.GetClient(context,true).get(context, GetServices.GetRedeemPlan, null, "application/json", new JsonHttpResponseHandler()
            {
                @Override
                public void onStart()
                {
                    super.onStart();
                    GetServices.showProgressDialog(context);
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                    GetServices.hideProgressDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    if (response != null)
                    {
                        try
                        {
                            // A reply without "flag" throws JSONException, caught below, and
                            // leaves every view as it was.
                            boolean flag = response.getBoolean("flag");

                            if (flag)
                            {
                                swipeToRefresh.setVisibility(View.VISIBLE);
                                BindData.setVisibility(View.VISIBLE);
                                layoutNoData.setVisibility(View.GONE);
                                // The whole reply is parsed again by Gson; a fresh adapter per
                                // load replaces the previous list on screen.
                                RedeemResponse redeemResponse = new Gson().fromJson(response.toString(),RedeemResponse.class);
                                RedeemList = redeemResponse.getData();
                                adapter = new RecyclerViewAdapter(RedeemList,context);
                                BindData.setAdapter(adapter);
                            }
                            else
                            {
                                // The server's "message" text is shown as the reason for the empty
                                // state. The refresh layout stays, so a pull can load again.
                                swipeToRefresh.setVisibility(View.VISIBLE);
                                BindData.setVisibility(View.GONE);
                                layoutNoData.setVisibility(View.VISIBLE);
                                GetServices.ShowToast(context, response.getString("message"));
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e)
                {
                    // This and the next overload cover error bodies that are plain text or JSON;
                    // both give the same toast and change no views.
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse)
                {
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }
            });
        }
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        Context AdapterContext;
        List<RedeemData> AdapterList;
        /**
         * Read only by getItemViewType.
         */
        private int adDisplayFrequency = 3;

        public RecyclerViewAdapter(List<RedeemData> AdapterList,Context AdapterContext)
        {
            this.AdapterContext = AdapterContext;
            this.AdapterList = AdapterList;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
               return new ViewHolder0(LayoutInflater.from(AdapterContext).inflate(R.layout.redeem_cell, parent, false));
        }

        @Override
        public int getItemViewType(int position)
        {
            // With a frequency of 3, positions 0, 3, 6 and so on get type 2 and the rest type 0;
            // onCreateViewHolder builds the same redeem_cell for either type.
            if (position % adDisplayFrequency == 0)
            {
                return 2;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
        {
            // The cast holds because onCreateViewHolder only ever returns ViewHolder0.
            final ViewHolder0 holder = (ViewHolder0)viewHolder;

                // Type is matched without regard to case; any other type leaves the image and
                // label as the layout, or an earlier binding of this recycled cell, left them.
                if (AdapterList.get(position).getType().equalsIgnoreCase("paytm"))
                {
                    holder.imgType.setImageResource(R.drawable.paytm);
                    holder.txt_Type.setText("paytm");
                }
                else if (AdapterList.get(position).getType().equalsIgnoreCase("Paypal"))
                {
                    holder.imgType.setImageResource(R.drawable.paypal);
                    holder.txt_Type.setText("paypal");
                }

                holder.txt_coin.setText(AdapterList.get(position).getCoin());

                // Currency follows country, compared without case: an amount of "100" with country
                // "INDIA" shows as "₹ 100", while any other country shows "$ 100".
                if(AdapterList.get(position).getCountry().equalsIgnoreCase("india"))
                {
                    holder.txt_amount.setText("₹ "+AdapterList.get(position).getAmount());
                }
                else
                {
                    holder.txt_amount.setText("$ "+AdapterList.get(position).getAmount());
                }

                // The font is applied on every bind, including cells being recycled.
                GetServices.SetLayoutFont(context,(ViewGroup) holder.itemView);
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The position is the one captured when the cell was bound. The plan is
                        // stored before navigation so the field already holds it when the next
                        // screen is requested.
                        TransferActivity.SelectedRedeem = AdapterList.get(position);
                        GetServices.NewIntent(context,TransferActivity.class);
                    }
                });
        }

        @Override
        public int getItemCount()
        {
            // The count is that of the list given to the constructor.
            return AdapterList.size();
        }

        /**
         * Looks up the cell's four views once per inflated cell, so binding only sets their
         * contents.
         */
        class ViewHolder0 extends RecyclerView.ViewHolder
        {
            public ImageView imgType;
            public TextView txt_Type,txt_amount,txt_coin;

            public ViewHolder0(View itemView)
            {
                super(itemView);
                imgType = itemView.findViewById(R.id.imgType);
                txt_Type = itemView.findViewById(R.id.txt_Type);
                txt_amount = itemView.findViewById(R.id.txt_amount);
                txt_coin = itemView.findViewById(R.id.txt_coin);
            }
        }
    }
}
