/*
 * Lets the user submit someone else's referral code and records the reward. onCreate binds the
 * views, loads a banner ad and calls FirstLoad. FirstLoad shows the stored balance and wires the
 * verify button, which rejects an empty code or the user's own stored code before calling
 * UserVerify. UserVerify takes the request key from the JSON returned by the native method,
 * encrypts the trimmed code to hex and posts it. A true flag in the reply marks the user verified,
 * stores the new balance and shows a dialog whose OK closes the screen.
 */
package com.pellerel.spintoearn.Activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.Model.MyPrm;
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

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyRerefCodeActivity extends AppCompatActivity
{
    // Used to load the 'native-lib' library on application startup.
    static
    {
        // The native library must be loaded before stringFromJNI is first called; a static block
        // runs this once, when the class is loaded.
        System.loadLibrary("native-lib");
    }
    /**
     * Created in onCreate before FirstLoad wires the button, so it is set by the time UserVerify
     * can run.
     */
    EnclosedData mcrypt;
    LinearLayout AdLinear;
    Button btnBanner,btn_verify;
    /**
     * Holds the latest dialog from ShowDialog so its OK handler can dismiss it; each ShowDialog
     * call replaces it.
     */
    Dialog dialog;
    Context context;

    EditText edt_code;
    ImageView img_icon,img_notification;
    LinearLayout layoutMain;
    TextView txt_balance,txt_header;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_reref_code);

        context = this;

        AdLinear = findViewById(R.id.AdLinear);
        btnBanner = findViewById(R.id.btnBanner);

        btn_verify = findViewById(R.id.btn_verify);
        edt_code = findViewById(R.id.edt_code);
        img_icon = findViewById(R.id.img_icon);
        img_notification = findViewById(R.id.img_notification);
        layoutMain = findViewById(R.id.layoutMain);
        txt_balance = findViewById(R.id.txt_balance);
        txt_header = findViewById(R.id.txt_header);

        mcrypt = new EnclosedData();

        // Keeps the soft keyboard hidden when the screen opens, even though the screen has a text
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        GetServices.BannerAD(context, AdLinear,SaveData.getBannerOne(context), btnBanner);

        txt_header.setText("Verify Me");
        img_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        FirstLoad();
    }

    private void FirstLoad()
    {
        // The label is read once here; a successful verify stores a new balance, and the success
        // dialog closes the screen when OK is pressed.
        txt_balance.setText(SaveData.getBalance(context));
        GetServices.SetLayoutFont(context, layoutMain);

        btn_verify.setTypeface(GetServices.CustomBoldFont(context));

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both checks use the trimmed text. For example, "  " counts as empty, and the
                // user's own code with a trailing space is still rejected.
                if (TextUtils.isEmpty(edt_code.getText().toString().trim())) {
                    edt_code.setError("Please enter your code");
                } else if (TextUtils.equals(edt_code.getText().toString().trim(), SaveData.getReferralCode(context))) {
                    edt_code.setError("Please do not enter your code");
                } else {

                    UserVerify();
                }
            }
        });

        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetServices.NewIntent(context, NotificationActivity.class);
            }
        });

    }

    public void UserVerify() {

        // Returns without sending anything when GetNetworkStatusWithDialog reports false.
        if (GetServices.GetNetworkStatusWithDialog(context)) {
            JSONObject jsonParams = new JSONObject();
            StringEntity entity = null;
            try {
                Gson gson = new Gson();

                // The native string is parsed as JSON into MyPrm, and its entry at index 0 becomes
                // the request field name. If there is no such entry, one of the catches below logs
                // the error and nothing is sent.
                MyPrm prmsKey = gson.fromJson(stringFromJNI(), MyPrm.class);

                // The body has a single field whose value is the trimmed code, encrypted by
                // EnclosedData and written as hex.
                jsonParams.put(prmsKey.getMyPrm().get(0), EnclosedData.bytesToHex(mcrypt.encrypt(edt_code.getText().toString().trim())));
                entity = new StringEntity(jsonParams.toString());

                // The post is asynchronous, so the callbacks below run later; onStart and onFinish
                // bracket the request with the progress dialog.
                GetData.GetClient(context, true)
                        .post(context, GetServices.VerifyReferralCode, entity, "application/json", new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                if (response != null) {
                                    try {
                                        // A reply that lacks flag, data, final_balance or coin
                                        // throws a JSONException. It is only logged, so no dialog
                                        // appears.
                                        if (response.getBoolean("flag")) {

                                            // The verified state and the new balance are stored
                                            // before the dialog is shown. Clearing the field means
                                            // a second tap hits the empty-code check instead of
                                            // resending.
                                            SaveData.setIsVerify(context,true);
                                            edt_code.setText("");

                                            // final_balance is read as an int and stored as text;
                                            // for example, 150 is stored as "150".
                                            SaveData.setBalance(context, response.getJSONObject("data").getInt("final_balance") + "");

                                            String coin = response.getJSONObject("data").getString("coin");
                                            // closeOnOk is true, so pressing OK also leaves this
                                            // screen.
                                            ShowDialog("Verify Successfully", "You are successfully verify your parent referral code. \nYou get " + coin + " coin", true);


                                            GetServices.ShowInterstitialAd1(context);
                                        } else {

                                            // closeOnOk is false, so the user stays on the screen
                                            // to try another code; the message text comes from the
                                            // server.
                                            ShowDialog("Error", response.getString("message"), false);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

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

                            // The two overloads cover a JSON error body and a non-JSON body; both
                            // only show the same toast.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                GetServices.ShowToast(context, "Oops!!! Please try again");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                GetServices.ShowToast(context, "Oops!!! Please try again");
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
     * Shows a non-cancellable dialog, so only OK closes it. It is kept in the field that the OK
     * handler dismisses.
     */
    public void ShowDialog(String title, String message, final Boolean closeOnOk){
        try {

            dialog = new Dialog(context, R.style.AppTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.app_dialog);
            // Replaces the transparent background set above with a translucent dark one behind the
            // dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA1C1C1C")));
            dialog.setTitle("");
            dialog.setCancelable(false);

            TextView lblMessage = dialog.findViewById(R.id.lblMessage);

            Button btnOk = dialog.findViewById(R.id.btnOk);
            TextView lblTitle = dialog.findViewById(R.id.lblTitle);

            lblTitle.setText(title);
            lblMessage.setText(message);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();

                    // Only the success path passes true, so only that dialog closes the activity
                    // after it is dismissed.
                    if (closeOnOk)

                        onBackPressed();
                }
            });
            dialog.show();

        }catch (Exception e){
            // Any failure while building the dialog, such as a view id missing from the layout, is
            // logged and no dialog is shown.
            e.printStackTrace();
        }


    }
    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */

    public native String stringFromJNI();
}
