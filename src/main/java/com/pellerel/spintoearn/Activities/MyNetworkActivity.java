/*
 * Loads a team list from the GetServices.GetMyTeam endpoint into a ListView, or shows the server's
 * message in a no-data panel when the response flag is false. onCreate binds the views, shows the
 * ads and balance, then calls GetMyTeam. If the network check fails, GetNet posts a runnable on
 * the activity's Handler that polls every 500 ms until a connection exists and then calls
 * GetMyTeam again. Pull-to-refresh and onDestroy both remove that runnable before acting, so a
 * refresh does not stack a second retry chain on a queued one.
 */
package com.pellerel.spintoearn.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.Model.MyTeamData;
import com.pellerel.spintoearn.Model.MyTeamResponse;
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

/**
 * The view fields are only usable after onCreate's findViewById calls. AllMyTeam and adapter are
 * replaced on each successful load.
 */
public class MyNetworkActivity extends AppCompatActivity {

    // Common
    LinearLayout AdLinear;
    ListView BindData;
    Button btnBanner;
    Context context;
    ImageView img_icon;
    ImageView img_notification;
    LinearLayout layoutData;
    LinearLayout layoutMain;
    RelativeLayout layoutNoData;
    SwipeRefreshLayout swipeToRefresh;
    TextView txt_balance;
    TextView txt_header;
    TextView txt_no_data;
    // Handler
    Handler handler;
    // List
    List<MyTeamData> AllMyTeam;
    // Adapter
    ListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_network);
        // Anonymous listeners, request callbacks and the inner adapter all read this field rather
        // than MyNetworkActivity.this.
        context = this;
        // Type cast
        AdLinear = findViewById(R.id.AdLinear);
        BindData = findViewById(R.id.BindData);
        btnBanner = findViewById(R.id.btnBanner);
        img_icon = findViewById(R.id.img_icon);
        img_notification = findViewById(R.id.img_notification);
        layoutData = findViewById(R.id.layoutData);
        layoutMain = findViewById(R.id.layoutMain);
        layoutNoData = findViewById(R.id.layoutNoData);
        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        txt_balance = findViewById(R.id.txt_balance);
        txt_header = findViewById(R.id.txt_header);
        txt_no_data = findViewById(R.id.txt_no_data);
        // Init
        handler = new Handler();
        // Set Layout Font
        GetServices.SetLayoutFont(context, layoutMain);
        // Show Banner Ad
        GetServices.BannerAD(context, AdLinear, SaveData.getBannerOne(context), btnBanner);
        // Increase Ad Show Count
        GetServices.AdShowCount = GetServices.AdShowCount + 1;
        // Show Interstitial Ad
        if (GetServices.AdShowCount == 4) {
            // AdShowCount is a static counter on GetServices, so it keeps its value across
            // instances of this screen. An increment from 3 to 4 shows the interstitial and resets
            // the counter to 0, so the next three increments (1, 2, 3) show none.
            GetServices.AdShowCount = 0;
            GetServices.ShowInterstitialAd1(context);
        }
        // Set Wallet balance
        txt_balance.setText(SaveData.getBalance(context));
        // Set OnClickListener for Notification
        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetServices.NewIntent(context, NotificationActivity.class);
            }
        });
        // Hide data and empty views until loaded
        layoutData.setVisibility(View.GONE);
        // A failed request only shows a toast, so on the first load both panels stay hidden until
        // some response parses.
        layoutNoData.setVisibility(View.GONE);
        // Get My Team
        GetMyTeam();
        // Set Refresh View
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Reload team; a queued offline retry is dropped first, GetMyTeam posts a fresh one
                handler.removeCallbacks(runnable);
                GetMyTeam();
                // The swipe spinner is cleared at once. The request reports its own progress
                // through the dialog opened in onStart.
                swipeToRefresh.setRefreshing(false);
            }
        });
        // Set Header
        txt_header.setText("Network");
        // Set Icon
        img_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        // Set OnClickListener for Icon
        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void GetMyTeam() {
        // A request is sent only when this check passes. Otherwise GetNet hands over to the
        // polling runnable, which re-enters this method once GetNetworkStatus reports a
        // connection.
        if (GetServices.GetNetworkStatusWithDialog(context)) {
            // Create client
            GetData.GetClient(context, true).get(context, GetServices.GetMyTeam, null, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    // This is paired with hideProgressDialog in onFinish, which runs after either
                    // the success or the failure callback.
                    GetServices.showProgressDialog(context);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    GetServices.hideProgressDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A null body changes nothing on screen.
                    if (response != null) {
                        try {
                            // getBoolean throws JSONException when "flag" is missing or not
                            // boolean. The catch below only logs it, before any view has changed.
                            boolean flag = response.getBoolean("flag");
                            if (flag) {
                                layoutData.setVisibility(View.VISIBLE);
                                BindData.setVisibility(View.VISIBLE);
                                layoutNoData.setVisibility(View.GONE);
                                // Set Data
                                Gson gson = new Gson();
                                // The JSONObject is turned back into a string so Gson can map the
                                // whole body onto MyTeamResponse. getData then supplies the rows.
                                MyTeamResponse teamResponse = gson.fromJson(response.toString(), MyTeamResponse.class);
                                AllMyTeam = teamResponse.getData();
                                // Each load builds a fresh adapter over the new list instead of
                                // changing the old one.
                                adapter = new ListViewAdapter(AllMyTeam, context);
                                BindData.setAdapter(adapter);
                            } else {
                                // the refresh layout stays, so a pull can load again
                                layoutData.setVisibility(View.VISIBLE);
                                BindData.setVisibility(View.GONE);
                                layoutNoData.setVisibility(View.VISIBLE);
                                // If "message" is absent, getString throws here after the panels
                                // have already been switched, and the catch only logs it.
                                txt_no_data.setText(response.getString("message"));
                                GetServices.ShowToast(context, response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    // Both onFailure overloads, one for a JSON error body and one for a raw
                    // string, only show a toast and leave every view as it was.
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }
            });
        } else {
            GetNet();
        }
    }

    public void GetNet() {
        // A 500 ms delay sets the polling rate.
        handler.postDelayed(runnable, 500);
    }

    /**
     * Kept as a single field so that removeCallbacks in onRefresh and onDestroy can target this
     * exact instance. While offline it reposts itself every 500 ms. Once online it calls
     * GetMyTeam, which checks again with GetNetworkStatusWithDialog. It reads handler only when it
     * runs, which happens after onCreate has assigned it.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (GetServices.GetNetworkStatus(context)) {
                GetMyTeam();
            } else {
                handler.postDelayed(runnable, 500);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pending retries are removed so the runnable never fires for a destroyed screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    // Adapter for the team list
    public class ListViewAdapter extends BaseAdapter {
        /**
         * The adapter holds the list passed from the response by reference, and count and items
         * are read from it directly.
         */
        Context AdapterContext;
        List<MyTeamData> AdapterList;
        int lastPosition = -1;

        public ListViewAdapter(List<MyTeamData> myTeamList, Context context) {
            AdapterContext = context;
            AdapterList = myTeamList;
        }

        @Override
        public int getCount() {
            return AdapterList.size();
        }

        @Override
        public Object getItem(int position) {
            return AdapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only a missing one is inflated. The labels are looked
            // up and refilled on every call either way.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) AdapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.my_team_cell, null);
            }
            // Type cast
            TextView lblUserName = convertView.findViewById(R.id.lblUserName);
            TextView lblUserEmail = convertView.findViewById(R.id.lblUserEmail);
            // Set Title
            lblUserName.setText(AdapterList.get(position).getUserName());
            lblUserEmail.setText(AdapterList.get(position).getEmailId());
            // Set Layout Font
            GetServices.SetLayoutFont(context,(ViewGroup) convertView);
            // Set Font
            lblUserName.setTypeface(GetServices.CustomBoldFont(context));
            // Fonts were set above on every call, so recycled and newly inflated rows look the
            // same.
            return convertView;
        }
    }
}
