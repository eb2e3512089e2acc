/*
 * Shows the user's help-support question history as a list. onCreate fills the header, balance and
 * banner, then GetAnswerHistory fetches the answers endpoint, parses the JSON with Gson into
 * AnswerData items and binds them to ListViewAdapter. A swipe gesture runs the same fetch again,
 * and the refresh spinner follows the request's onStart and onFinish callbacks. When the network
 * check fails, GetNet posts the shared runnable on the handler, and it keeps reposting itself
 * every 500 ms until connectivity returns; onRefresh and onDestroy remove any pending copy. Each
 * row shows the question and up to two question images, and shows the answer block only when
 * status is 1; tapping any image opens it full screen.
 */
package com.pellerel.spintoearn.fragments;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pellerel.spintoearn.Custom.PhotoFullPopupWindow;
import com.pellerel.spintoearn.Model.AnswerData;
import com.pellerel.spintoearn.Model.AnswerResponse;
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
 * Although it sits in the fragments package, this is an activity, and it is its own refresh
 * listener so the swipe layout calls onRefresh directly.
 */
public class AnswerFragment extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout mSwipeRefreshLayout;
    Context context;
    LinearLayout AdLinear;
    Button btnBanner;
    ImageView img_icon;
    TextView txt_header,txt_balance;
    RelativeLayout layoutNoData;
    ListView BindData;
    ListViewAdapter adapter;
    /**
     * Replaced as a whole by each successful fetch and never edited in place.
     */
    List<AnswerData> AllAnswerHistory;
    /**
     * Created in onCreate on the main thread and used only to post and cancel the retry runnable.
     */
    Handler handler;

    /**
     * Retry step posted by GetNet. If the plain network check passes it fetches again; otherwise
     * it reposts itself 500 ms later, so it polls until the network is back or the callback is
     * removed.
     */
    public Runnable runnable =new Runnable() {
        @Override
        public void run() {
            if(GetServices.GetNetworkStatus(context))
            {
                GetAnswerHistory();
            }
            else
            {
                GetNet();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_fragment);
        context = AnswerFragment.this;
        handler = new Handler();
        AdLinear = findViewById(R.id.AdLinear);
        BindData = findViewById(R.id.BindData);
        btnBanner = findViewById(R.id.btnBanner);
        img_icon = findViewById(R.id.img_icon);
        layoutNoData = findViewById(R.id.layoutNoData);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        txt_balance = findViewById(R.id.txt_balance);
        txt_header = findViewById(R.id.txt_header);

        // Fills the banner area using the banner value saved in SaveData, with the banner button
        // passed along.
        GetServices.BannerAD(context,AdLinear, SaveData.getBannerOne(context),btnBanner);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The fetch is asynchronous, so the balance, header and back button below are set before
        // any response arrives.
        GetAnswerHistory();
        // The balance comes from local storage and is not updated by this screen's fetch.
        txt_balance.setText(SaveData.getBalance(context));
        txt_header.setText(getString(R.string.stHelpSupport));
        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void GetAnswerHistory(){
        // A request is sent only when this check passes. Otherwise the spinner is stopped and the
        // retry loop starts.
        if (GetServices.GetNetworkStatusWithDialog(context)) {
            // GET with no parameters and a JSON content type. The anonymous handler below drives
            // both the list and the refresh spinner.
            GetData.GetClient(context, true).get(context, GetServices.AnswerHelpSupport,null,"application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A null body leaves the screen exactly as it was.
                        if (response != null) {
                            // When "flag" is false, the empty-state layout replaces the list area,
                            // and any adapter from an earlier fetch stays attached but hidden.
                            if (response.getBoolean("flag")) {
                                Gson gson = new Gson();
                                AnswerResponse answerResponse = gson.fromJson(response.toString(), AnswerResponse.class);
                                // The adapter holds this parsed list by reference.
                                AllAnswerHistory = answerResponse.getData();
                                // A new adapter is built for each fetch instead of updating the
                                // old one, so the ListView always reflects only the latest list.
                                adapter = new ListViewAdapter(AllAnswerHistory, context);
                                BindData.setAdapter(adapter);
                                layoutNoData.setVisibility(View.GONE);
                                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            } else {
                                layoutNoData.setVisibility(View.VISIBLE);
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        // This is reached only when "flag" is missing or not a boolean. The stack
                        // trace is printed and the screen is left unchanged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The spinner also shows during the first load from onCreate, not only after a
                    // swipe.
                    mSwipeRefreshLayout.setRefreshing(true);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both failure overloads show the same toast. onFinish still runs afterwards
                    // and stops the spinner.
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }
            });
        } else {
            // no request, so no onFinish: the refresh spinner is stopped here
            mSwipeRefreshLayout.setRefreshing(false);
            GetNet();
        }
    }
    @Override
    public void onRefresh() {
        // Drops any queued retry, so a manual refresh does not also start a second fetch when that
        // runnable fires.
        handler.removeCallbacks(runnable);
        GetAnswerHistory();
    }
    public void GetNet() {
        // Each call queues one more run after 500 ms. removeCallbacks clears every queued copy at
        // once.
        handler.postDelayed(runnable, 500);
    }
    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so no retry can fetch for a destroyed screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
    /**
     * Reads each row straight from the list passed at construction, which is the activity's
     * AllAnswerHistory.
     */
    public class ListViewAdapter extends BaseAdapter {
        Context AdapterContext;
        List<AnswerData> AdapterList;
        int lastPosition = -1;
        public ListViewAdapter(List<AnswerData> list, Context context) {
            AdapterContext = context;
            AdapterList = list;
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
            // A row's id is simply its position.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled one is given. A recycled row keeps its old
            // visibility states, which is why every branch below sets visibility both ways.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)AdapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the cell's root layout parameters are not
                // applied from the ListView.
                convertView = inflater.inflate(R.layout.answer_cell, null);
            }
            TextView txtLabel = convertView.findViewById(R.id.lblQuestion);
            TextView txtQesLabel = convertView.findViewById(R.id.lblQesMessage);
            TextView txtQesMessage = convertView.findViewById(R.id.lblQesMessageValue);
            TextView txtMessage = convertView.findViewById(R.id.lblQuestionValue);
            ImageView imgQuestion1 = convertView.findViewById(R.id.imgQuestionImage1);
            ImageView imgQuestion2 = convertView.findViewById(R.id.imgQuestionImage2);
            LinearLayout layoutDetails = convertView.findViewById(R.id.divAnswer);
            TextView txtAnsDate = convertView.findViewById(R.id.lblAnsDate);
            TextView txtAnswer = convertView.findViewById(R.id.lblAnswer);
            TextView txtAnsValue = convertView.findViewById(R.id.lblAnswerValue);
            ImageView imgAnswer = convertView.findViewById(R.id.imgAnswerImage);
            TextView txtQuDate = convertView.findViewById(R.id.lblQusDate);
            txtQuDate.setText(AdapterList.get(position).getReqDate());
            txtMessage.setText(AdapterList.get(position).getQuestionType());
            txtQesMessage.setText(AdapterList.get(position).getQuestion());

            // A null URL hides the image view. Any other value is loaded by Glide, with the
            // loading drawable shown until the image arrives and automatic disk caching.
            if(AdapterList.get(position).getImg1()!=null)
            {
                imgQuestion1.setVisibility(View.VISIBLE);
                Glide.with(AdapterContext).load(AdapterList.get(position).getImg1()).apply(RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.loading)).into(imgQuestion1);
            }
            else {
                imgQuestion1.setVisibility(View.GONE);
            }
            if(AdapterList.get(position).getImg2()!=null)
            {
                imgQuestion2.setVisibility(View.VISIBLE);
                Glide.with(AdapterContext).load(AdapterList.get(position).getImg2()).apply(RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.loading)).into(imgQuestion2);
            }
            else {
                imgQuestion2.setVisibility(View.GONE);
            }
            // Status 1 is the only value that reveals the answer date, text and optional image.
            // For example, status 0 shows just the question part.
            if(AdapterList.get(position).getStatus()==1)
            {
                layoutDetails.setVisibility(View.VISIBLE);
                txtAnsDate.setText(AdapterList.get(position).getAnsDate());
                txtAnsValue.setText(AdapterList.get(position).getAnswerText());
                if(AdapterList.get(position).getAnswerImg()!=null)
                {
                    imgAnswer.setVisibility(View.VISIBLE);
                    Glide.with(AdapterContext).load(AdapterList.get(position).getAnswerImg()).apply(RequestOptions
                            .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.loading)).into(imgAnswer);
                }
                else {
                    imgAnswer.setVisibility(View.GONE);
                }
            }
            else {
                layoutDetails.setVisibility(View.GONE);
            }
            // The custom font is applied to every text view in the row on each bind, recycled or
            // not.
            GetServices.SetLayoutFont(context, (ViewGroup) convertView);
            // Listeners are replaced on every bind, so a recycled row opens the image for its
            // current position, which each listener captures through the final parameter.
            imgQuestion1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PhotoFullPopupWindow(context, R.layout.popup_photo_full, v, AdapterList.get(position).getImg1(), null);
                }
            });
            imgQuestion2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PhotoFullPopupWindow(context, R.layout.popup_photo_full, v, AdapterList.get(position).getImg2(), null);
                }
            });
            imgAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PhotoFullPopupWindow(context, R.layout.popup_photo_full, v, AdapterList.get(position).getAnswerImg(), null);
                }
            });
            return convertView;
        }
    }
}
