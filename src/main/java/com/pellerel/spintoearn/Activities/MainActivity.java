/*
 * A menu screen that fills a profile header from values kept by SaveData, sends taps on each menu
 * tile through one shared click listener, and runs the daily check-in request. The check-in goes
 * through GetData's HTTP client to the DailyCheckIn endpoint. On a positive flag, the returned
 * final balance is written to SaveData first and then shown, and BonusDialog and onResume both
 * reread that stored value. BonusDialog and GameDialog build the same custom layout and share the
 * dialog field. Logout clears stored data and the messaging topic before opening the login screen.
 */
package com.pellerel.spintoearn.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pellerel.spintoearn.MyApplication;
import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.fragments.QueryFragment;
import com.pellerel.spintoearn.services.GetData;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    /**
     * Holds this activity, assigned in onCreate. Every helper call and dialog here receives it, so
     * none of them work before onCreate has run.
     */
    Context context;
    /**
     * BonusDialog and GameDialog both overwrite it, and the OK handlers
     * read it at click time, so OK dismisses whichever dialog was created last.
     */
    Dialog dialog;
    /**
     * Rebuilt on each PopupLogout call and only used inside that method.
     */
    AlertDialog.Builder builder;
    TextView txt_balance, txt_email, txt_mobile, txt_refercode, txt_user;
    ImageView img_icon, img_notification, img_user;
    LinearLayout layoutMain;
    public Handler handler;
    /**
     * Public and static, so it is readable without an instance. It is overwritten on every
     * onCreate, not on resume.
     */
    public static String NowDate;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        Log.e("Tag_activity", "onCreate");
        context = this;
        handler = new Handler();


        img_icon = findViewById(R.id.img_icon);
        img_notification = findViewById(R.id.img_notification);
        img_user = findViewById(R.id.img_user);
        layoutMain = findViewById(R.id.layoutMain);

        txt_balance = findViewById(R.id.txt_balance);
        txt_email = findViewById(R.id.txt_email);
        txt_mobile = findViewById(R.id.txt_mobile);
        txt_refercode = findViewById(R.id.txt_refercode);
        txt_user = findViewById(R.id.txt_user);
        img_notification.setOnClickListener(onClickListener);
        findViewById(R.id.layoutCashOut).setOnClickListener(onClickListener);
        findViewById(R.id.layoutDailyCheck).setOnClickListener(onClickListener);
        findViewById(R.id.layoutFunReward).setOnClickListener(onClickListener);
        findViewById(R.id.layoutHelp).setOnClickListener(onClickListener);
        findViewById(R.id.layoutLogout).setOnClickListener(onClickListener);
        findViewById(R.id.layoutLuckySpin).setOnClickListener(onClickListener);
        findViewById(R.id.layoutMyNetWork).setOnClickListener(onClickListener);
        findViewById(R.id.layoutRateUs).setOnClickListener(onClickListener);
        findViewById(R.id.layoutTodayMission).setOnClickListener(onClickListener);
        findViewById(R.id.layoutVerifyMe).setOnClickListener(onClickListener);
        findViewById(R.id.txt_refer_earn).setOnClickListener(onClickListener);
        // The layout-wide font call runs first, and the bold face below is set after it, so bold
        // is the last typeface applied to the user-name label.
        GetServices.SetLayoutFont(context, layoutMain);

        img_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cloud));
        txt_user.setTypeface(GetServices.CustomBoldFont(context));


        // Header labels show SaveData's stored strings unchanged. For example, after a check-in
        // that stored "150", the balance label reads 150.
        txt_email.setText(SaveData.getEmail(context));
        txt_mobile.setText(SaveData.getMobileNo(context));
        txt_user.setText(SaveData.getUserName(context));
        txt_balance.setText(SaveData.getBalance(context));
        txt_refercode.setText(SaveData.getReferralCode(context));


        // Glide shows the round logo while the photo loads and again if loading fails, so the
        // avatar view is never left empty.
        Glide.with(this).load(SaveData.getPhotoUrl(context)).apply(new RequestOptions().placeholder(R.drawable.ic_logo_round_without_padding).error(R.drawable.ic_logo_round_without_padding)).into(img_user);


        // The pattern uses hh with a, so the hour is on a 12-hour clock followed by an AM/PM
        // marker rather than 0-23.
        NowDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(new Date().getTime());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "called");
        // Rereads the stored balance each time the activity returns to the foreground, so the
        // label follows whatever SaveData holds at that moment.
        txt_balance.setText(SaveData.getBalance(context));
    }

    public void AddBonus() {
        Log.e("AddBonus", "-");
        // When the network check fails, no request is sent and no progress dialog appears.
        if (!GetServices.GetNetworkStatusWithDialog(context))
            return;

        // A GET with no request parameters. The anonymous handler below drives the progress
        // dialog, the result dialog and the balance update.
        GetData.GetClient(context, true).get(context, GetServices.DailyCheckIn, null, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                try {
                    // Wrapped in try/catch so that a failure to show the progress dialog does not
                    // stop the request callbacks.
                    GetServices.showProgressDialog(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                try {
                    // onFinish runs after either success or failure, so the progress dialog is
                    // hidden in both cases.
                    GetServices.hideProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null body is ignored silently, with no dialog and no toast.
                if (response != null) {
                    try {

                        // Only a true flag credits coins. Any false value is treated as the
                        // check-in already being done for the day.
                        if (response.getBoolean("flag")) {
                            // The balance is stored before BonusDialog is called because
                            // BonusDialog rereads SaveData for the label. For example, with
                            // data.final_balance 150, "150" is saved and then shown.
                            SaveData.setBalance(context, response.getJSONObject("data").getInt("final_balance") + "");
                            BonusDialog("Congratulations", response.getString("message"), R.mipmap.ic_launcher, true);
                            GetServices.ShowInterstitialAd1(context);
                            txt_balance.setText(response.getJSONObject("data").getInt("final_balance") + "");
                        } else {
                            BonusDialog("Completed", "Your today's \"Daily Check In\" task completed \nPlease visit tomorrow to play and win more coin.", R.mipmap.ic_launcher, true);
                        }
                    } catch (Exception e) {
                        // A missing flag, data or final_balance key throws here. The exception is
                        // only printed, so the user sees no result dialog.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This overload handles failures whose body parsed as JSON. The next one handles
                // non-JSON bodies, and both show the same toast.
                GetServices.ShowToast(context, "Oops!!! Please try again");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                GetServices.ShowToast(context, "Oops!!! Please try again");
            }
        });
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every tile registered in onCreate. An id with no matching case
            // does nothing.
            switch (v.getId()) {
                case R.id.img_notification: {
                    GetServices.NewIntent(context, NotificationActivity.class);
                    break;

                }

                case R.id.layoutLogout: {
                    PopupLogout();
                    break;
                }
                case R.id.layoutCashOut: {
                    GetServices.NewIntent(context, CashOutActivity.class);
                    break;
                }

                case R.id.layoutMyNetWork: {
                    GetServices.NewIntent(context, MyNetworkActivity.class);
                    break;
                }

                case R.id.layoutFunReward: {
                    GetServices.NewIntent(context, FunRewardActivity.class);
                    break;
                }

                case R.id.layoutLuckySpin: {
                    GetServices.NewIntent(context, SpinActivity.class);
                    break;
                }
                case R.id.layoutTodayMission: {
                    GetServices.NewIntent(context, TodayMissionActivity.class);
                    break;
                }
                case R.id.layoutVerifyMe: {
                    // When the stored verified flag is true, the user gets an info dialog instead
                    // of the verify screen.
                    if (SaveData.getIsVerify(context)) {
                        GameDialog("Already Verify", "You Have Already Added Your Parent Code");
                    } else {
                        GetServices.NewIntent(context, VerifyRerefCodeActivity.class);
                    }
                    break;
                }

                case R.id.layoutRateUs: {
                    GetServices.RatingMyApp(context);
                    break;
                }
                case R.id.layoutHelp: {
                    GetServices.NewIntent(context, QueryFragment.class);
                    break;
                }
                case R.id.layoutDailyCheck: {
                    AddBonus();
                    break;
                }
                case R.id.txt_refer_earn: {
                    // The referral code is taken from the header label and trimmed, so it is
                    // whatever SaveData held when onCreate filled that label.
                    String shareBody = "Hello Friends," + getString(R.string.app_name) + " is Earning app with Rupee and Dollar Both and Also Earn with Paytm, Paypal Keep Share With Your Friend/Relative/AnyOne to Fast Earning. Thank You  \n Url : https://play.google.com/store/apps/details?id=" + context.getPackageName() + "\n Referral Code : " + txt_refercode.getText().toString().trim();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // A chooser lets the user pick the receiving app each time, rather than going
                    // straight to a default.
                    startActivity(Intent.createChooser(sharingIntent, "Share Via"));
                    break;
                }
            }
        }
    };

    public void PopupLogout() {
        builder = new AlertDialog.Builder(context, R.style.AppThemeDialog);
        // Not cancelable, so the back key or an outside tap cannot close it. Only No or Yes can.
        builder.setCancelable(false);
        TextView textView = new TextView(context);
        textView.setText(getString(R.string.app_name));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 40, 0, 40);
        textView.setTextSize(20);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setCustomTitle(textView);
        builder.setMessage("Are You Sure You Want To Logout");
        // "No" is placed on the positive button with a null listener, and the dialog's default
        // button behaviour simply closes it.
        builder.setPositiveButton("No", null);
        builder.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Stored data is cleared and the topic subscription dropped before leaving, so the
                // login screen starts without saved profile values.
                SaveData.ClearData(context);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.fcm_topic));

                MyApplication.GetToken();
                // finish() only schedules this activity's end, so the context is still usable to
                // start the login activity on the next line.
                finish();
                GetServices.NewIntent(context, LoginActivity.class);

            }
        });
        builder.show();
    }

    public void BonusDialog(String strTitle, String strMsg, int image, boolean success) {
        try {

            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);

            // An ARGB colour with alpha AA, giving a partly see-through dark backdrop behind the
            // dialog layout.
            ColorDrawable dw = new ColorDrawable(Color.parseColor("#AA1C1C1C"));
            dialog.getWindow().setBackgroundDrawable(dw);


            dialog.setTitle("");
            // Not cancelable, so only the OK button closes the dialog.
            dialog.setCancelable(false);

            GetServices.SetLayoutFont(context, dialog.findViewById(R.id.divDialog));

            TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            Button btnOk = dialog.findViewById(R.id.btnOk);
            TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            lblTitle.setText(strTitle);
            lblMessage.setText(strMsg);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            dialog.show();
            // Refreshes the balance label from SaveData after showing. AddBonus relies on this by
            // storing the new balance before calling here.
            txt_balance.setText(SaveData.getBalance(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void GameDialog(String strTitle, String strMsg) {
        try {

            // Builds the same layout as BonusDialog but does not touch the balance label.
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);

            ColorDrawable dw = new ColorDrawable(Color.parseColor("#AA1C1C1C"));
            dialog.getWindow().setBackgroundDrawable(dw);


            dialog.setTitle("");
            dialog.setCancelable(false);

            GetServices.SetLayoutFont(context, dialog.findViewById(R.id.divDialog));

            TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            Button btnOk = dialog.findViewById(R.id.btnOk);
            TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            lblTitle.setText(strTitle);
            lblMessage.setText(strMsg);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
