/*
 * Shows a cash-out screen for the redeem plan held in the static SelectedRedeem, and sends a
 * transfer request for that plan. onCreate binds the views and advances the ad counter shared
 * through GetServices. It then fills in the plan details through FirstLoad and shows the balance
 * cached in SaveData. Tapping the transfer button checks the text field and calls WalletRequest.
 * WalletRequest takes its JSON key names from the native stringFromJNI result, hex-encodes each
 * value after EnclosedData encrypts it, and posts the body to GetServices.RedeemReq. A reply whose
 * flag is true updates both the stored and the displayed balance, while a false flag or a failed
 * request shows a toast.
 */
package com.pellerel.spintoearn.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.Model.MyPrm;
import com.pellerel.spintoearn.Model.RedeemData;
import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.services.EnclosedData;
import com.pellerel.spintoearn.services.GetData;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferActivity extends AppCompatActivity {

    Context context;
    LinearLayout layoutMain;
    EditText edt_mobile_number;
    Button btn_transfer;

    ImageView img_notification;
    ImageView img_icon;

    TextView txt_header,txt_amount,txt_coin,txt_Type;
    ImageView imgType;


    /**
     * A single instance, created in onCreate, encrypts both values that WalletRequest sends.
     */
    EnclosedData mcrypt;

    /**
     * Static, and set by whichever screen opens this one. Without a plan (none picked, or the
     * process was restarted) the transfer click sends nothing.
     */
    public static RedeemData SelectedRedeem;
    TextView txt_balance;


    /**
     * Only the transfer button is handled. The same trimmed text is checked here and then passed
     * to WalletRequest, so surrounding spaces never reach the server.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_transfer:
                        // Because the text is trimmed first, input made only of spaces counts as
                        // empty and shows the field error instead of sending.
                        if(TextUtils.isEmpty(edt_mobile_number.getText().toString().trim()))
                                edt_mobile_number.setError("Please enter your mobile number");
                        else if (SelectedRedeem != null)
                            WalletRequest(edt_mobile_number.getText().toString().trim(),SelectedRedeem.getPlan_id());
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        context=this;
        btn_transfer=findViewById(R.id.btn_transfer);
        edt_mobile_number=findViewById(R.id.edt_mobile_number);

        imgType=findViewById(R.id.imgType);

        img_icon=findViewById(R.id.img_icon);

        img_notification=findViewById(R.id.img_notification);

        layoutMain = findViewById(R.id.layoutMain);

        txt_Type=findViewById(R.id.txt_Type);
        txt_amount=findViewById(R.id.txt_amount);
        txt_balance=findViewById(R.id.txt_balance);
        txt_coin=findViewById(R.id.txt_coin);
        txt_header=findViewById(R.id.txt_header);

        btn_transfer.setOnClickListener(onClickListener);


        mcrypt= new EnclosedData();

        // The counter is a static shared through GetServices. It is reset only when it equals
        // exactly 4 here, so three openings leave it at 3 and the fourth shows an interstitial and
        // returns it to 0.
        GetServices.AdShowCount++;
        if(GetServices.AdShowCount == 4)
        {
            GetServices.AdShowCount = 0;
          GetServices.ShowInterstitialAd1(context);
        }
        // Runs only after every findViewById above, because FirstLoad writes to imgType, txt_Type,
        // txt_amount, txt_coin, edt_mobile_number and img_notification.
        FirstLoad();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        GetServices.SetLayoutFont(context, layoutMain);

        btn_transfer.setTypeface(GetServices.CustomBoldFont(context));

        // Shows the locally cached balance until a successful transfer reply replaces it.
        txt_balance.setText(SaveData.getBalance(context));

        txt_header.setText("Cash Out");

        img_icon.setImageDrawable( getResources().getDrawable(R.drawable.ic_back));

        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * Fills the plan views only when SelectedRedeem is set. The notification click listener is
     * attached in both cases.
     */
    private void FirstLoad() {
        if(SelectedRedeem != null)
        {
            // Matching ignores case. A type other than paytm or Paypal keeps the layout's default
            // image, label and hint.
            if (SelectedRedeem.getType().equalsIgnoreCase("paytm"))
            {
                imgType.setImageResource(R.drawable.paytm);
                txt_Type.setText("paytm");
                edt_mobile_number.setHint("Enter Your KYC Mobile Number");

            }
            else if (SelectedRedeem.getType().equalsIgnoreCase("Paypal")) {
                imgType.setImageResource(R.drawable.paypal);
                txt_Type.setText("paypal");
                edt_mobile_number.setHint("Enter Your KYC Email");

            }

            txt_amount.setText(""+SelectedRedeem.getCoin());
            // Any casing of "india" gives a rupee prefix and every other country gives a dollar
            // prefix. For example, an amount of 50 with country "India" displays as "₹ 50".
            if (SelectedRedeem.getCountry().equalsIgnoreCase("india")) {

                txt_amount.setText("₹ " + SelectedRedeem.getAmount());


            } else {

                txt_amount.setText("$ " + SelectedRedeem.getAmount());

            }
            txt_coin.setText(""+SelectedRedeem.getCoin());

        }

        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetServices.NewIntent(context, NotificationActivity.class);
            }
        });
    }

    /**
     * Returns without any message when GetNetworkStatus reports no connection. The native list
     * must hold at least two names: index 0 is the key for the mobile number or email, and index 1
     * is the key for the plan id.
     */
    public void WalletRequest(String strMobileNumber,String strPlanID) {
        if (GetServices.GetNetworkStatus(context)) {
            JSONObject params = new JSONObject();

            Gson gson = new Gson();
            MyPrm prms = gson.fromJson(stringFromJNI(), MyPrm.class);
            List<String> myPrm = prms.getMyPrm();

            try {
                // Each value is encrypted, then turned into a hex string so it fits in the JSON
                // text. A list shorter than two entries throws here and is caught by the general
                // handler below.
                params.put(myPrm.get(0), EnclosedData.bytesToHex(mcrypt.encrypt(strMobileNumber)));
                params.put(myPrm.get(1), EnclosedData.bytesToHex(mcrypt.encrypt(strPlanID)));
                // The JSON text becomes the request body. The UnsupportedEncodingException this
                // can throw is caught below.
                StringEntity body = new StringEntity(params.toString());
                GetData.GetClient(context, true).post(context, GetServices.RedeemReq,
                        body, "application/json", new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                if (response != null) {
                                    try {

                                        // A missing flag or message throws JSONException, which is
                                        // only printed, so the user sees no toast in that case.
                                        if (response.getBoolean("flag")) {

                                            // final_balance is read as an int and stored as text.
                                            // The view then reads it back from SaveData so the
                                            // screen and the cache hold the same value.
                                            SaveData.setBalance(context,""+response.getJSONObject("data").getInt("final_balance"));

                                            txt_balance.setText(SaveData.getBalance(context));
                                            GetServices.ShowToast(context,response.getString("message"));

                                        } else {
                                            GetServices.ShowToast(context,response.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                                GetServices.ShowToast(context,"Oops!!! Please try again");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                                GetServices.ShowToast(context,"Oops!!! Please try again");

                            }

                            // The progress dialog opens when the request starts. onFinish closes
                            // it after either the success path or a failure path has run.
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
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the JSON list of request parameter names, implemented in the 'native-lib' native library.
     */
    public native String stringFromJNI();

    // Loads the 'native-lib' library when the class is initialized.
    static {
        System.loadLibrary("native-lib");
    }
}
