/*
 * Runs a daily lucky-wheel screen: on create it builds twelve-plus coloured wheel slices, fetches
 * the user's spin quota, and lets the user spin once per button press. When the wheel stops, the
 * landed slice's coin text is encrypted, hex-encoded and posted to the credit endpoint under a
 * parameter name read from the native library. Server responses update the static spin counters,
 * the remaining-spin label and the stored balance. A dialog then offers another spin or, when
 * completed equals total, closes the screen. The IsBackPress flag and the handler queue keep late
 * wheel or timer callbacks from acting after the user leaves.
 */
package com.pellerel.spintoearn.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.Model.MyPrm;
import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.services.EnclosedData;
import com.pellerel.spintoearn.services.GetData;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;
import com.pellerel.spintoearn.spinner.WheelView;
import com.pellerel.spintoearn.spinner.WheelViewData.WheelItem;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinActivity extends AppCompatActivity implements View.OnClickListener {

    Dialog dialog;
    /**
     * Static, so these counters outlive the activity and are shared with any other class reading
     * them; only TotalSpin and CompleteSpin are written here, both copied from server responses.
     */
    public static int TotalSpin = 0, CompleteSpin = 0, TotalClick = 1, CompleteClick = 0, TotalDownload = 1, CompleteDownload = 0, Spin = 0;
    public static boolean AdNo = true;
    /**
     * Set true only in onBackPressed; the wheel-stop listener checks it so a spin still animating
     * when the user leaves neither re-enables the button nor sends a credit request.
     */
    boolean IsBackPress = false;
    Button btnBanner;
    ImageView btnSpinNow, img_icon, img_notification;
    LinearLayout AdLinear, layoutMain;
    Context context;
    Handler handler_new_spin;
    List<WheelItem> data;
    EnclosedData mcrypt;
    TextView txt_balance, txt_header, txt_spin_count;
    WheelView myWheel;
    Boolean isActivityPaused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);
        this.context = this;
        AdLinear = findViewById(R.id.AdLinear);
        btnBanner = findViewById(R.id.btnBanner);
        btnSpinNow = findViewById(R.id.btnSpinNow);
        img_icon = findViewById(R.id.img_icon);
        img_notification = findViewById(R.id.img_notification);
        layoutMain = findViewById(R.id.layoutMain);
        myWheel = findViewById(R.id.myWheel);
        txt_balance = findViewById(R.id.txt_balance);
        txt_header = findViewById(R.id.txt_header);
        txt_spin_count = findViewById(R.id.txt_spin_count);
        mcrypt = new EnclosedData();
        handler_new_spin = new Handler();
        IsBackPress = false;

        GetServices.SetLayoutFont(context, layoutMain);

        LoadWheel();
        // GetSpin is asynchronous, so the wheel is already usable before the quota arrives; the
        // label and completion dialog are filled in later by its callback.
        GetSpin();

        btnSpinNow.setOnClickListener(this);

        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetServices.NewIntent(context, NotificationActivity.class);
            }
        });

        txt_balance.setText(SaveData.getBalance(context));
        GetServices.BannerAD(context, AdLinear, SaveData.getBannerOne(context), btnBanner);
        txt_header.setText("Lucky Spin");
        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == btnSpinNow) {
            // Kept unclickable until the wheel-stop listener turns it back on, so a second press
            // cannot start an overlapping spin or a duplicate credit.
            btnSpinNow.setClickable(false);
            myWheel.setRound(GetServices.RandomBetween(5, 10));
            // The target index is 1-based, matching the index - 1 lookup in the stop listener.
            myWheel.startLuckyWheelWithTargetIndex(GetServices.RandomBetween(1, 13));
        } else {

            GetServices.ShowToast(context, "Your spin is over");
        }
    }

    public void LoadWheel() {
        data = new ArrayList<>();
        // The colour array's length sets how many slices the wheel gets; each slice takes its
        // colour from the same position, defaulting to 0 if an entry is not a colour.
        TypedArray Spinners = getResources().obtainTypedArray(R.array.spinner);
        for (int i = 0; i < Spinners.length(); i++) {
            WheelItem item = new WheelItem();
            // Slice text is the coin amount later sent to the server, so it must stay a plain
            // number; only positions 0 to 11 are assigned one.
            if (i == 0) {
                item.text = "0";
            } else if (i == 1) {
                item.text = "1";
            } else if (i == 2) {
                item.text = "2";
            } else if (i == 3) {
                item.text = "3";
            } else if (i == 4) {
                item.text = "5";
            } else if (i == 5) {
                item.text = "8";
            } else if (i == 6) {
                item.text = "10";
            } else if (i == 7) {
                item.text = "12";
            } else if (i == 8) {
                item.text = "15";
            } else if (i == 9) {
                item.text = "20";
            } else if (i == 10) {
                item.text = "25";
            } else if (i == 11) {
                item.text = "30";
            }
            item.icon = R.drawable.blank;
            item.color = Spinners.getColor(i, 0);
            data.add(item);
        }
        // Recycled after every colour is read, because a TypedArray must not be used after
        // recycle.
        Spinners.recycle();

        myWheel.setData(data);
        myWheel.setLuckyRoundItemSelectedListener(new WheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                if (!IsBackPress) {
                    btnSpinNow.setClickable(true);
                    // The listener's index is 1-based: landing on index 6 reads data.get(5), whose
                    // text is "8", and that string is what CreditRequest sends.
                    Log.e("Coinss", data.get(index - 1).text + "--");
                    CreditRequest(data.get(index - 1).text);
                }
            }
        });
    }


    public void CreditRequest(final String coin) {
        if (GetServices.GetNetworkStatus(context)) {
            JSONObject Post_object = new JSONObject();
            try {
                // The JSON key is the first entry of the list parsed by Gson from the native
                // string; the value is the coin text encrypted by EnclosedData and converted to
                // hex, so the plain amount never appears in the body.
                Post_object.put(new Gson().fromJson(stringFromJNI(), MyPrm.class).getMyPrm().get(0), EnclosedData.bytesToHex(mcrypt.encrypt(coin)));
                // StringEntity can throw UnsupportedEncodingException, which the outer catch
                // absorbs; in that case no request is sent and no toast is shown.
                StringEntity entity = new StringEntity(Post_object.toString());
                GetData.GetClient(context, true).post(context, GetServices.CreditSpin, entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response != null) {
                            try {
                                // A false flag leaves every counter and the balance unchanged and
                                // only shows the server's message.
                                if (response.getBoolean("flag")) {
                                    TotalSpin = response.getJSONObject("data").getInt("total_spin");
                                    CompleteSpin = response.getJSONObject("data").getInt("complete_spin");
                                    txt_spin_count.setText("" + response.getJSONObject("data").getInt("remaining_spin"));
                                    // The balance is saved as a string, both to storage and to the
                                    // label, so other screens reading SaveData see the credited
                                    // amount.
                                    SaveData.setBalance(context, "" + response.getJSONObject("data").getInt("final_balance"));
                                    txt_balance.setText("" + response.getJSONObject("data").getInt("final_balance"));

                                    // Skipped while the activity is finishing, since showing a
                                    // dialog then would need a window that is already being torn
                                    // down.
                                    if (!isFinishing()) {
                                        // Equal total and completed counts mean the quota is used
                                        // up, so the closing dialog replaces the "Get More" one;
                                        // for example total 5 and complete 5 shows "Completed".
                                        if (response.getJSONObject("data").getInt("total_spin") == response.getJSONObject("data").getInt("complete_spin")) {
                                            GameDialogComplete(response.getString("message"));
                                        } else {
                                            GameDialog(response.getString("message"));
                                        }
                                    }

                                    // Runs for every successful credit, whether or not a dialog
                                    // was shown.
                                    GetServices.ShowInterstitialAd1(context);
                                } else {
                                    GetServices.ShowToast(context, response.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        GetServices.ShowToast(context, "Oops!!! Please try again");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {

                        GetServices.ShowToast(context, "Oops!!! Please try again");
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


                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void GetSpin() {
        if (GetServices.GetNetworkStatus(context)) {
            // Sent without parameters; the request is skipped entirely when GetNetworkStatus
            // reports no network, leaving the count label untouched.
            GetData.GetClient(context, true).get(context, GetServices.GetSpin, null, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        try {
                            if (response.getBoolean("flag")) {

                                TotalSpin = response.getJSONObject("data").getInt("total_spin");
                                CompleteSpin = response.getJSONObject("data").getInt("complete_spin");
                                txt_spin_count.setText("" + response.getJSONObject("data").getInt("remaining_spin"));

                                // Lets a user who already finished every spin see the completion
                                // dialog on entry, whose button leaves the screen.
                                if (response.getJSONObject("data").getInt("total_spin") == response.getJSONObject("data").getInt("complete_spin")) {
                                    GameDialogComplete(response.getString("message"));
                                }

                            } else {
                                // A false flag is shown as zero spins remaining, but the static
                                // counters keep their previous values.
                                txt_spin_count.setText("0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {

                    GetServices.ShowToast(context, "Oops!!! Please try again");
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
            });
        }
    }

    public void GameDialog(final String Message) {
        try {
            // Both dialog methods assign the shared field, so the button listeners dismiss
            // whichever dialog was created last.
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);
            // A translucent dark backdrop; the completion dialog below uses a fully transparent
            // one instead.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA1C1C1C")));
            dialog.setTitle("");
            // Not cancelable, so back or outside taps cannot close it and only the button moves
            // the flow on.
            dialog.setCancelable(false);
            GetServices.SetLayoutFont(context, dialog.findViewById(R.id.divDialog));
            TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            Button btnOk = dialog.findViewById(R.id.btnOk);
            TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            lblTitle.setText("Hurry!");
            btnOk.setText("Get More");
            lblMessage.setText(Message);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        GetServices.ShowProgressDialog(context, "Please wait....");
                        // The progress dialog stays up for 3000 ms until runnable_new_spin hides
                        // it; the spin button is already clickable again from the stop listener.
                        handler_new_spin.postDelayed(runnable_new_spin, 3000);
                    }
                }
            });
            dialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    public void GameDialogComplete(final String Message) {
        try {
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setTitle("");
            dialog.setCancelable(false);
            GetServices.SetLayoutFont(context, dialog.findViewById(R.id.divDialog));
            TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            Button btnOk = dialog.findViewById(R.id.btnOk);
            TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            lblTitle.setText("Completed");
            lblMessage.setText(Message);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Dismisses first, then leaves through onBackPressed so the same flag and
                    // callback cleanup run as for a real back press.
                    onBackPressed();
                }
            });
            dialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hides the progress dialog; it is posted with a delay from GameDialog and cancelled in
     * onBackPressed.
     */
    public Runnable runnable_new_spin = new Runnable() {
        public void run() {
            GetServices.HideProgressDialog();
        }
    };

    @Override
    public void onBackPressed() {
        // Raised before finishing so any wheel-stop callback arriving afterwards is ignored.
        IsBackPress = true;
        // Drops a pending delayed hide so it cannot run against a finished activity.
        handler_new_spin.removeCallbacks(runnable_new_spin);
        finish();
        super.onBackPressed();
    }

    /**
     * Returns the JSON text that CreditRequest parses into MyPrm; it works only once the native
     * library below has loaded.
     */
    public native String stringFromJNI();

    static {
        // Runs once when the class is first loaded, before any instance can call stringFromJNI; a
        // missing library fails class loading with an UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }


}
