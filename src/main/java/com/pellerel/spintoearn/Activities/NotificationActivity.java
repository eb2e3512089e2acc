/*
 * Fetches notifications from GetServices.GetNotifications and shows them in a RecyclerView, or
 * shows the server's message in layoutNoData when the flag is false. onCreate binds the views and
 * the banner, then FirstLoad sets up the list, sends the request, wires pull-to-refresh and hides
 * the content until a response decides what to show. When the network check fails, GetNet starts a
 * 500 ms polling runnable that calls GetNewsHistory again once a connection exists; refresh and
 * onDestroy remove it first. RecyclerViewAdapter draws each row as text, image or YouTube video
 * according to its type string, and a tap on an image or video opens a full-size photo popup or a
 * view intent.
 */
package com.pellerel.spintoearn.Activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pellerel.spintoearn.Custom.PhotoFullPopupWindow;
import com.pellerel.spintoearn.Model.NewsData;
import com.pellerel.spintoearn.Model.NewsResponse;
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
 * The view fields are valid only after onCreate's findViewById calls. AllNewsHistory and adapter
 * are replaced on every successful load.
 */
public class NotificationActivity extends AppCompatActivity {

    // Common
    LinearLayout AdLinear;
    RecyclerView BindData;
    Button btnBanner;
    Context context;
    ImageView img_icon;
    LinearLayout layoutMain;
    RelativeLayout layoutNoData;
    SwipeRefreshLayout swipeToRefresh;
    TextView txt_balance;
    TextView txt_no_data;
    /**
     * A LinearLayoutManager built with only a context lays out rows vertically.
     */
    public LinearLayoutManager mLayoutManager;
    // Handler
    Handler handler;
    // List
    List<NewsData> AllNewsHistory;
    // Adapter
    RecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Listeners, request callbacks and the adapter all use this field as their Context.
        context = this;
        // Type cast
        AdLinear = findViewById(R.id.AdLinear);
        BindData = findViewById(R.id.BindData);
        btnBanner = findViewById(R.id.btnBanner);
        img_icon = findViewById(R.id.img_icon);
        layoutMain = findViewById(R.id.layoutMain);
        layoutNoData = findViewById(R.id.layoutNoData);
        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        txt_balance = findViewById(R.id.txt_balance);
        txt_no_data = findViewById(R.id.txt_no_data);
        // Init
        handler = new Handler();
        // Show Banner Ad
        GetServices.BannerAD(context, AdLinear, SaveData.getBannerOne(context), btnBanner);
        // First Load
        FirstLoad();
    }

    // First Loading
    private void FirstLoad() {
        // Set Layout Font
        GetServices.SetLayoutFont(context, layoutMain);
        // Set Wallet balance
        txt_balance.setText(SaveData.getBalance(context));
        // Bind Data
        BindData.setHasFixedSize(true);
        // setHasFixedSize(true) tells RecyclerView that changes to the adapter's content do not
        // change the list view's own size.
        BindData.setItemAnimator(new DefaultItemAnimator());
        // Initialize
        mLayoutManager = new LinearLayoutManager(context);
        BindData.setLayoutManager(mLayoutManager);
        // Get News History
        GetNewsHistory();
        // Set Refresh View
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Reload notifications; a queued offline retry is dropped first
                handler.removeCallbacks(runnable);
                GetNewsHistory();
                // The spinner is cleared at once. The request's progress dialog, shown in onStart
                // and hidden in onFinish, covers the wait.
                swipeToRefresh.setRefreshing(false);
            }
        });
        // Hide views until loaded
        swipeToRefresh.setVisibility(View.GONE);
        // All content starts hidden, and the success handler later shows swipeToRefresh along with
        // exactly one of BindData or layoutNoData. Until a response parses, swipeToRefresh stays
        // hidden as well, so no pull gesture is available after a failed first request.
        layoutNoData.setVisibility(View.GONE);
        BindData.setVisibility(View.GONE);
        // Set OnClickListener for Icon
        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void GetNewsHistory() {
        // A request is sent only when this check passes. Otherwise GetNet defers to the polling
        // runnable, which calls this method again when GetNetworkStatus turns true.
        if (GetServices.GetNetworkStatusWithDialog(context)) {
            // Create Client Here
            GetData.GetClient(context, true).get(context, GetServices.GetNotifications, null, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    GetServices.showProgressDialog(context);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    GetServices.hideProgressDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A null body leaves all views unchanged.
                    if (response != null) {
                        try {
                            boolean flag = response.getBoolean("flag");
                            if (flag) {
                                BindData.setVisibility(View.VISIBLE);
                                // The refresh layout becomes visible with the list and stays
                                // visible on a false flag, which shows layoutNoData instead of
                                // the list.
                                swipeToRefresh.setVisibility(View.VISIBLE);
                                layoutNoData.setVisibility(View.GONE);
                                // Set Data
                                Gson gson = new Gson();
                                // Gson maps the re-serialised JSON body onto NewsResponse. A
                                // missing "flag" has already thrown JSONException above, before
                                // any visibility change.
                                NewsResponse notificationResponse = gson.fromJson(response.toString(), NewsResponse.class);
                                // The adapter uses the parsed list directly.
                                AllNewsHistory = notificationResponse.getData();
                                adapter = new RecyclerViewAdapter(AllNewsHistory, context);
                                BindData.setAdapter(adapter);
                            } else {
                                swipeToRefresh.setVisibility(View.VISIBLE);
                                BindData.setVisibility(View.GONE);
                                layoutNoData.setVisibility(View.VISIBLE);
                                // The same message fills the panel and the toast. If the key is
                                // missing, getString throws after the panels were switched, and
                                // the catch only logs it.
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
                    // Both failure overloads only show a toast. On the first load every content
                    // view therefore stays hidden.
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
     * Held as one field so removeCallbacks can target this instance. While offline it reposts
     * itself every 500 ms, and once online it hands control back to GetNewsHistory. It reads
     * handler when it runs, which happens after onCreate has set it.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (GetServices.GetNetworkStatus(context)) {
                GetNewsHistory();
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

    // Adapter for the notification list
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This value is read only by getItemViewType.
         */
        private int adDisplayFrequency = 2;
        Context AdapterContext;
        List<NewsData> AdapterList;

        public RecyclerViewAdapter(List<NewsData> news, Context context) {
            AdapterContext = context;
            AdapterList = news;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same cell layout. Passing parent with false takes layout params
            // from the RecyclerView without attaching the view yet.
            return new ViewHolder0(LayoutInflater.from(AdapterContext).inflate(R.layout.notification_cell, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            // Positions divisible by the frequency report 2 and all others report 0; for example,
            // 4 % 2 = 0 gives 2 and 3 % 2 = 1 gives 0. onCreateViewHolder builds a ViewHolder0 for
            // either value.
            return ((position % adDisplayFrequency) == 0) ? 2 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            // The cast holds because onCreateViewHolder only ever returns ViewHolder0.
            ViewHolder0 holder = (ViewHolder0) viewHolder;
            // Set Layout Font
            GetServices.SetLayoutFont(context, holder.layoutMain);
            // Type names are compared case-insensitively, so "TEXT" or "video" also match. Each
            // branch sets the visibility of every view it uses, because a recycled holder may
            // still carry another type's layout. A type matching none of the three branches leaves
            // the recycled holder's views and text exactly as they were.
            if (AdapterList.get(i).getType().equalsIgnoreCase("text")) {
                // Set Data
                holder.lblMessage.setText(AdapterList.get(i).getData());
                // For text rows, the data field holds the message body.
                holder.lblTitle.setText(AdapterList.get(i).getTitle());
                holder.lblDate.setText(AdapterList.get(i).getDate());
                // Visibility
                holder.lblTitle.setVisibility(View.VISIBLE);
                holder.lblMessage.setVisibility(View.VISIBLE);
                holder.lblDate.setVisibility(View.VISIBLE);
                holder.layoutDate1.setVisibility(View.VISIBLE);
                holder.img_notification.setVisibility(View.VISIBLE);
                // Visibility
                holder.imgMessage.setVisibility(View.GONE);
                holder.imgPlay.setVisibility(View.GONE);
                holder.lblTitle2.setVisibility(View.GONE);
                holder.lblDate2.setVisibility(View.GONE);
                holder.layoutDate2.setVisibility(View.GONE);
            } else if (AdapterList.get(i).getType().equalsIgnoreCase("image")) {
                // Visibility
                holder.lblTitle.setVisibility(View.GONE);
                holder.lblDate.setVisibility(View.GONE);
                holder.layoutDate1.setVisibility(View.GONE);
                // Visibility
                holder.lblMessage.setVisibility(View.GONE);
                holder.img_notification.setVisibility(View.GONE);
                // Image rows show imgMessage without the play overlay, and the title and date move
                // to the second pair of labels.
                holder.imgMessage.setVisibility(View.VISIBLE);
                holder.imgPlay.setVisibility(View.GONE);
                holder.lblTitle2.setVisibility(View.VISIBLE);
                holder.lblTitle2.setSelected(true);
                holder.lblDate2.setVisibility(View.VISIBLE);
                holder.layoutDate2.setVisibility(View.VISIBLE);
                // Set Data
                holder.lblTitle2.setText(AdapterList.get(i).getTitle());
                holder.lblDate2.setText(AdapterList.get(i).getDate());
                // For image rows, data is appended to GetServices.URL to form the image address.
                // Glide shows the launcher icon while loading and picks its own disk caching.
                Glide.with(context)
                        .load(GetServices.URL + AdapterList.get(i).getData())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).placeholder(R.mipmap.ic_launcher))
                        .into(holder.imgMessage);
            } else if (AdapterList.get(i).getType().equalsIgnoreCase("Video")){
                // Visibility
                holder.lblTitle.setVisibility(View.GONE);
                holder.lblDate.setVisibility(View.GONE);
                holder.layoutDate1.setVisibility(View.GONE);
                // Visibility
                holder.lblMessage.setVisibility(View.GONE);
                holder.img_notification.setVisibility(View.GONE);
                holder.imgMessage.setVisibility(View.VISIBLE);
                holder.imgPlay.setVisibility(View.VISIBLE);
                holder.lblTitle2.setVisibility(View.VISIBLE);
                holder.lblDate2.setVisibility(View.VISIBLE);
                holder.layoutDate2.setVisibility(View.VISIBLE);
                // Set Data
                holder.lblTitle2.setText(AdapterList.get(i).getTitle());
                holder.lblDate2.setText(AdapterList.get(i).getDate());
                // Video
                String videoId = AdapterList.get(i).getData();
                String img_url = "http://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";
                Glide.with(context)
                        .load(img_url)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.loading))
                        .into(holder.imgMessage);
            }
            // Set Font
            holder.lblTitle.setTypeface(GetServices.CustomBoldFont(context));
            // Both title labels get the bold font on every bind, whichever one is visible.
            holder.lblTitle2.setTypeface(GetServices.CustomBoldFont(context));
            // Set OnClickListener
            holder.imgMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AdapterList.get(i).getType().equalsIgnoreCase("image")) {
                        // Show Full Photo
                        new PhotoFullPopupWindow(context, R.layout.popup_photo_full, view, GetServices.URL + AdapterList.get(i).getData(), null);
                    } else if (AdapterList.get(i).getType().equalsIgnoreCase("Video")){
                        // ACTION_VIEW with this watch link lets the system choose an app that
                        // handles it.
                        String rawYoutubeVideoURL = "https://www.youtube.com/watch?v=" + AdapterList.get(i).getData();
                        try {
                            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawYoutubeVideoURL));
                            context.startActivity(appIntent);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rawYoutubeVideoURL)));
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is the size of the list passed in from the response.
            return AdapterList.size();
        }

        /**
         * Looks up every view of the cell once per inflated row, so onBindViewHolder can toggle
         * and fill them without repeated findViewById calls.
         */
        class ViewHolder0 extends RecyclerView.ViewHolder {
            TextView lblTitle, lblTitle2, lblMessage, lblDate, lblDate2;
            ImageView imgMessage, img_notification, imgPlay;
            LinearLayout layoutMain, layoutDate1, layoutDate2;

            public ViewHolder0(View itemView) {
                super(itemView);
                lblTitle = itemView.findViewById(R.id.lblTitle);
                lblTitle2 = itemView.findViewById(R.id.lblTitle2);
                lblMessage = itemView.findViewById(R.id.lblMessage);
                imgMessage = itemView.findViewById(R.id.imgMessage);
                img_notification = itemView.findViewById(R.id.img_notification);
                imgPlay = itemView.findViewById(R.id.imgPlay);
                lblDate = itemView.findViewById(R.id.lblDate);
                lblDate2 = itemView.findViewById(R.id.lblDate2);
                layoutMain = itemView.findViewById(R.id.layoutMain);
                layoutDate2 = itemView.findViewById(R.id.layoutDate2);
                layoutDate1 = itemView.findViewById(R.id.layoutDate1);
            }
        }

    }
}
