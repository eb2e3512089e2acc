/*
 * Shows the daily offer task. onCreate fetches the task, stores its type and spin count, sets the
 * click or download flag in SaveData and updates the labels. A false server flag instead opens the
 * completion dialog, whose OK button closes the screen. The install button shows the first
 * interstitial ad. When either static counter is 1 on resume, both are reset and the completion
 * dialog is shown once.
 */
package com.pellerel.spintoearn.Activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.services.GetData;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayMissionActivity extends AppCompatActivity {
    LinearLayout layoutMain;
    Context context;
    ImageView img_back;
    Button btn_install;
    TextView txt_task;
    public static boolean AdNo;
    /**
     * Kept so the OK listener can dismiss the latest dialog; each GameDialogComplete call
     * replaces it.
     */
    Dialog dialog;
    /**
     * Because these are static, their values outlive this activity and can be set from any code.
     * onResume sets both back to 0, so one completion shows the dialog only once.
     */
    public static int CompleteClick = 0;
    public static int CompleteDownload = 0;

    private void GetTask() {
        // When offline, GetServices shows its own dialog and no request is sent.
        if (GetServices.GetNetworkStatusWithDialog(context)) {
            GetData.GetClient(context, true).get(context, GetServices.Get_Task, null, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        try {
                            if (response.getBoolean("flag")) {
                                SaveData.setTaskType(context, response.getJSONObject("data").getString("type"));
                                // The spin count arrives as a string and is parsed to an int
                                // before it is saved.
                                SaveData.setTaskSpin(context, Integer.parseInt(response.getJSONObject("data").getString("spin")));
                                // The type is read back from SaveData after saving. Any type other
                                // than "click", compared case-insensitively, is treated as a
                                // download task and relabels the button to install.
                                if (SaveData.getTaskType(context).equalsIgnoreCase("click")) {
                                    SaveData.setSpinnerClick(context, true);
                                    txt_task.setText(getString(R.string.click));
                                } else {
                                    SaveData.setSpinnerDownload(context, true);
                                    txt_task.setText(getString(R.string.download));
                                    btn_install.setText(getString(R.string.stInstall));
                                }
                            } else {
                                // A false flag means there is no task to do, so the server message
                                // is shown in the same dialog used for completion.
                                GameDialogComplete(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The progress dialog opens when the request starts. onFinish hides it after
                    // either success or failure.
                    GetServices.showProgressDialog(context);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    GetServices.hideProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }
            });
        }
    }

    public void GameDialogComplete(final String message) {
        try {
            // Uses the full-screen app theme with a semi-transparent dark background, and
            // setCancelable(false) means only the OK button closes it.
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA1C1C1C"))); //semi-transparent background
            dialog.setTitle("");
            dialog.setCancelable(false);
            final TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            final Button btnSubmit = dialog.findViewById(R.id.btnOk);
            final TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            lblTitle.setText("Completed");

            lblMessage.setText(message);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                    // After the dialog closes, onBackPressed leaves this screen as well.
                    onBackPressed();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_mission);
        context = this;
        btn_install = findViewById(R.id.btn_install);
        img_back = findViewById(R.id.img_back);
        layoutMain = findViewById(R.id.layoutMain);
        txt_task = findViewById(R.id.txt_task);

        GetServices.SetLayoutFont(context, layoutMain);

        GetTask();

        btn_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both task types use this button to show the first interstitial ad.
                GetServices.ShowInterstitialAd1(context);
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but the counters are 0 then unless something
        // else has set them, so no dialog appears.
        if (CompleteClick == 1 || CompleteDownload == 1) {
            CompleteClick = 0;
            CompleteDownload = 0;
            GameDialogComplete("Your today's \"Offer\" task completed! \n" + "Please visit tomorrow to get more offer and get more coin");
        }
    }
}
