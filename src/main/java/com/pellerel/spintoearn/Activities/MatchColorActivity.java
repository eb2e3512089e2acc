/*
 * Runs a color-matching quiz in which each question names a color and tints a shape image, and the
 * player taps true or false to say whether the tint matches the name. On start the activity asks
 * the server how many rounds are left today. When that request ends, firstLoad wires the
 * listeners, restores saved progress into the seek bar and builds the first question. Correct
 * answers advance a counter kept in SaveData; reaching TotalQue resets it and posts a credit
 * request, whose reply updates the balance and opens a reward dialog. Each of the three dialog
 * builders reuses the single dialog field.
 */
package com.pellerel.spintoearn.Activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.Model.ColorData;
import com.pellerel.spintoearn.Model.MyPrm;
import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.SeekBar.IndicatorSeekBar;
import com.pellerel.spintoearn.services.EnclosedData;
import com.pellerel.spintoearn.services.GetData;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;
import com.pellerel.spintoearn.services.SqlLiteDbHelper;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchColorActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Holds the most recently built dialog; each dialog method overwrites it, and its button
     * handler dismisses whatever the field refers to at click time.
     */
    Dialog dialog;
    Context context;
    TextView txt_Question, txt_balance, txt_header;
    LinearLayout AdLinear;
    LinearLayout layoutMain;
    ImageView img_icon, img_notification, img_true, img_false, img_Shape_of_border, img_Shape;
    Button btnBanner;
    IndicatorSeekBar seekBar;
    /**
     * Created in onCreate and used only to delay runnable_new_game by 2000 ms after the player
     * moves on from a question.
     */
    public Handler handler_new_game;
    /**
     * Rounds left today as reported by the server; zero switches both requests to their end-of-day
     * dialogs.
     */
    public int RemainingGameCount = 0;
    String Shape = "";
    ArrayList<ColorData> colorDataArrayList = new ArrayList<>();
    /**
     * Correct answers in the current round, mirrored into SaveData on every change so progress
     * survives leaving the screen; static, so it is shared by every instance of the activity.
     */
    public static int CompleteQue;
    /**
     * Correct answers needed to finish a round; also used as the seek bar maximum, so the bar is
     * full exactly when a round completes.
     */
    public static int TotalQue = 10;
    int randomShape = 0;
    /**
     * Filled from the server's count_game value by both the count request and the credit request.
     */
    public static int TotalGameCount;
    /**
     * Hides the "Please wait" progress dialog that the question dialogs show before the player can
     * answer again.
     */
    public Runnable runnable_new_game = new Runnable() {
        @Override
        public void run() {
            GetServices.HideProgressDialog();
        }
    };
    /**
     * Native string parsed by Gson as MyPrm; its first entry becomes the JSON key of the credit
     * request.
     */
    public native String FunrewardWiseCreditstringFromJNI();
    /**
     * Native string parsed the same way; its first entry becomes the JSON key of the game-count
     * request.
     */
    public native String stringFromJNI();

    static {
        // Runs once when the class is loaded, so both native methods can be called before any
        // instance exists.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_color);
        context = this;

        // Created on the main thread in onCreate, so the posted runnable runs on the UI thread
        // where the progress dialog can be touched.
        handler_new_game = new Handler();

        // set id
        AdLinear = findViewById(R.id.AdLinear);
        btnBanner = findViewById(R.id.btnBanner);

        img_Shape = findViewById(R.id.img_Shape);
        img_Shape_of_border = findViewById(R.id.img_Shape_of_border);
        img_false = findViewById(R.id.img_false);
        img_icon = findViewById(R.id.img_icon);
        img_notification = findViewById(R.id.img_notification);
        img_true = findViewById(R.id.img_true);
        seekBar = findViewById(R.id.seekBar);
        layoutMain = findViewById(R.id.layoutMain);
        txt_Question = findViewById(R.id.txt_Question);
        txt_balance = findViewById(R.id.txt_balance);
        txt_header = findViewById(R.id.txt_header);

        GetServices.BannerAD(context, AdLinear, SaveData.getBannerOne(context), btnBanner);

        // Game setup is not done here: firstLoad runs from the count request's onFinish, so the
        // listeners and first question appear only after that request ends; if the network check
        // fails, no request is sent and firstLoad is not reached.
        GetGameCount();


        txt_header.setText("Match Color");

        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }


    private void firstLoad() {
        GetServices.SetLayoutFont(context, layoutMain);
        txt_Question.setTypeface(GetServices.CustomBoldFont(context));
        img_false.setOnClickListener(this);
        img_true.setOnClickListener(this);
        seekBar.setMin(0);
        seekBar.setMax(TotalQue);

        // Only code moves the bar; the player cannot drag it.
        seekBar.setUserSeekAble(false);
        // Restores the saved count so a partly finished round resumes where it stopped, and
        // CompleteQue is synced to the same stored value.
        seekBar.setProgress(SaveData.getMatchColorGamePlayedCount(context));
        CompleteQue = SaveData.getMatchColorGamePlayedCount(context);

        generateQuestion();

        txt_balance.setText(SaveData.getBalance(context));
        // click listener
        img_notification.setOnClickListener(this);

    }

    private void generateQuestion() {

        SqlLiteDbHelper mydbhelper = new SqlLiteDbHelper(this);
        mydbhelper.openDataBase().close();
        // Picks one of two shape labels; the default branch covers any other value RandomBetween
        // might return.
        randomShape = GetServices.RandomBetween(1, 2);
        switch (randomShape) {
            case 1:
                Shape = "Circle";
                break;
            case 2:
                Shape = "Squre";
                break;
            default:
                Shape = "Circle";
                break;
        }

        // The color table is reloaded on every question; later steps need at least one entry,
        // because with zero colors nextInt(0) throws.
        colorDataArrayList = mydbhelper.GetColorList();


        int MaximumNumber = colorDataArrayList.size() - 1;
        int MinimumNumber = 0;


        // nextInt(size) yields an index from 0 to size - 1; with 8 colors MaximumNumber is 7 and
        // the index falls in 0..7.
        int RandomColorPosition = new Random().nextInt((MaximumNumber - MinimumNumber) + 1) + MinimumNumber;

        int RandomColorShape = new Random().nextInt((MaximumNumber - MinimumNumber) + 1) + MinimumNumber;

        // force a matching answer on about a third of the questions
        if (new Random().nextInt(3) == 2) {
            RandomColorPosition = RandomColorShape;
        }


        // The question names the color at one index while the shape is tinted with the color at
        // the other, so the answer is true only when both indexes are equal.
        txt_Question.setText("Is it " + colorDataArrayList.get(RandomColorPosition).getColorName() + " Color ?");
        randomQuestion = RandomColorPosition;
        randomShapeColor = RandomColorShape;
        // SRC_IN keeps the image's opaque outline and replaces its pixels with the parsed color;
        // Color.parseColor throws IllegalArgumentException on a code it cannot read.
        img_Shape.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colorDataArrayList.get(RandomColorShape).getColorCode()), PorterDuff.Mode.SRC_IN));


    }

    /**
     * Indexes saved from the last generateQuestion call; onClick compares them, not the color
     * codes, to judge the answer.
     */
    int randomQuestion;
    int randomShapeColor;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_false:
                // Differing indexes make false the correct answer; equal indexes mean the player
                // missed a match, which leaves progress unchanged.
                if (randomQuestion == randomShapeColor) {
                    GameDialog("false", false);
                } else {
                    // Progress is saved before the round check, so a crash after this point still
                    // keeps the new count.
                    CompleteQue = CompleteQue + 1;
                    SaveData.setMatchColorGamePlayedCount(context, CompleteQue);
                    seekBar.setProgress(CompleteQue);
                    // With TotalQue 10, the tenth correct answer takes CompleteQue from 9 to 10;
                    // it is reset to 0, a fresh question is built, and a credit request replaces
                    // the win dialog.
                    if (CompleteQue == TotalQue) {
                        CompleteQue = 0;
                        SaveData.setMatchColorGamePlayedCount(context, CompleteQue);
                        seekBar.setProgress(CompleteQue);
                        generateQuestion();
                        FunrewardWiseCredit();
                    } else {
                        // A mid-round correct answer shows an interstitial and the win dialog,
                        // whose Next button builds the next question.
                        GetServices.ShowInterstitialAd1(context);
                        GameDialog("true", true);
                    }
                }
                break;
            case R.id.img_true:
                // Mirror of the false branch: here equal indexes make true the correct answer.
                if (randomQuestion == randomShapeColor) {
                    CompleteQue = CompleteQue + 1;
                    SaveData.setMatchColorGamePlayedCount(context, CompleteQue);
                    seekBar.setProgress(CompleteQue);
                    if (CompleteQue == TotalQue) {
                        CompleteQue = 0;
                        SaveData.setMatchColorGamePlayedCount(context, CompleteQue);
                        seekBar.setProgress(CompleteQue);
                        generateQuestion();
                        FunrewardWiseCredit();
                    } else {
                        GetServices.ShowInterstitialAd1(context);
                        GameDialog("true", true);
                    }
                } else {
                    GameDialog("false", false);
                }
                break;
            case R.id.img_notification:
                GetServices.NewIntent(context, NotificationActivity.class);
                break;

            default:
                break;
        }

    }

    public void FunrewardWiseCredit() {
        // Nothing is sent when the network check fails, although the round counter has already
        // been reset to zero.
        if (GetServices.GetNetworkStatusWithDialog(context)) {


            Gson gson = new Gson();
            String api = FunrewardWiseCreditstringFromJNI();
            MyPrm myPrm = gson.fromJson(api, MyPrm.class);
            List<String> prm = myPrm.getMyPrm();

            EnclosedData enclosedData = new EnclosedData();
            JSONObject jsonObject = new JSONObject();
            try {
                // The body has one field whose key comes from native code and whose value is the
                // hex form of the encrypted MatchColor identifier.
                jsonObject.put(prm.get(0), EnclosedData.bytesToHex(enclosedData.encrypt(GetServices.MatchColor)));
                StringEntity entity = new StringEntity(jsonObject.toString());
                GetData.GetClient(context, true).post(context, GetServices.FunrewardWiseCredit, entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response != null) {
                            try {
                                // A true flag carries the new counts and balance; the balance is
                                // stored before the label reads it back from SaveData.
                                if (response.getBoolean("flag")) {
                                    TotalGameCount = Integer.parseInt(response.getJSONObject("data").getString("count_game"));
                                    RemainingGameCount = Integer.parseInt(response.getJSONObject("data").getString("funreward_remaining"));
                                    SaveData.setBalance(context, response.getJSONObject("data").getString("final_balance"));
                                    txt_balance.setText(SaveData.getBalance(context));
                                    // When no rounds remain, the reward dialog adds a
                                    // come-back-tomorrow line.
                                    if (RemainingGameCount == 0) {
                                        GameDialogComplete(response.getJSONObject("data").getString("coin"), true);
                                    } else {
                                        GameDialogComplete(response.getJSONObject("data").getString("coin"), false);
                                    }


                                } else {
                                    // A false flag shows the server's own message and leaves the
                                    // balance untouched.
                                    GetServices.ShowToast(context, response.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            GetServices.ShowToast(context, "Oops!!! Please try again");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        GetServices.ShowToast(context, "Oops!!! Please try again");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        GetServices.ShowToast(context, "Oops!!! Please try again");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog shown here is hidden in onFinish, which runs after
                        // both success and failure.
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Builds the per-question result dialog; Answer is inserted into the message, and Success
     * picks the win or lose wording and button label.
     */
    public void GameDialog(String Answer, boolean Success) {
        try {
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA1C1C1C")));
            dialog.setTitle("");
            // Not cancelable, so the button is the only way out and always leads to a new
            // question.
            dialog.setCancelable(false);


            final TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            final TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            Button btnOk = dialog.findViewById(R.id.btnOk);


            lblMessage.setTypeface(GetServices.CustomRegularFont(context));
            lblTitle.setTypeface(GetServices.CustomBoldFont(context));
            btnOk.setTypeface(GetServices.CustomBoldFont(context));


            if (Success) {
                lblTitle.setText("Well done!");
                lblMessage.setText("Its's " + Answer + "\nyou win game");
                btnOk.setText("Next");
            } else {
                lblTitle.setText("Oops!");
                lblMessage.setText("Its's " + Answer + "\n and \nyou loss game");
                btnOk.setText("Try Again");
            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // A new question is built behind the progress dialog, which stays up for 2000
                    // ms before runnable_new_game hides it.
                    generateQuestion();
                    GetServices.ShowProgressDialog(context, "Please wait....");
                    handler_new_game.postDelayed(runnable_new_game, 2000);
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Same request shape as FunrewardWiseCredit but with the stringFromJNI key and the
     * FunrewardWiseCoin endpoint; it only reads the counts and never changes the balance.
     */
    public void GetGameCount() {
        if (GetServices.GetNetworkStatusWithDialog(context)) {


            Gson gson = new Gson();
            String api = stringFromJNI();
            MyPrm myPrm = gson.fromJson(api, MyPrm.class);
            List<String> prm = myPrm.getMyPrm();

            EnclosedData enclosedData = new EnclosedData();
            StringEntity entity = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(prm.get(0), EnclosedData.bytesToHex(enclosedData.encrypt(GetServices.MatchColor)));
                entity = new StringEntity(jsonObject.toString());
                GetData.GetClient(context, true).post(context, GetServices.FunrewardWiseCoin, entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response != null) {
                            try {
                                if (response.getBoolean("flag")) {
                                    TotalGameCount = Integer.parseInt(response.getJSONObject("data").getString("count_game"));
                                    RemainingGameCount = Integer.parseInt(response.getJSONObject("data").getString("funreward_remaining"));
                                    // With zero rounds left, the closing dialog is shown and its
                                    // OK button ends the activity; a false flag is ignored.
                                    if (RemainingGameCount == 0) {
                                        TodayGameComplete("Completed", "Your today's \"Match Color Game\" completed \nPlease visit tomorrow to play and win more coin.");
                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            GetServices.ShowToast(context, "Oops!!! Please try again");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        GetServices.ShowToast(context, "Oops!!! Please try again");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
                        // Placed in onFinish so the game is set up after success, failure or a
                        // null reply alike; on a zero-remaining reply it is still built behind the
                        // end-of-day dialog.
                        firstLoad();
                        GetServices.hideProgressDialog();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Shows a non-cancelable message dialog whose OK button dismisses it and finishes the
     * activity.
     */
    public void TodayGameComplete(String Title, String Message) {
        try {
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA1C1C1C")));
            dialog.setTitle("");
            dialog.setCancelable(false);
            LinearLayout divDialog = dialog.findViewById(R.id.divDialog);
            // Applies the app font to every view in the dialog layout, in place of styling each
            // label separately.
            GetServices.SetLayoutFont(context, divDialog);
            final TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            Button btnOk = dialog.findViewById(R.id.btnOk);
            final TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            lblTitle.setText(Title);


            lblMessage.setText(Message);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        finish();
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the round reward with the coin amount from the server; LastGame adds the
     * come-back-tomorrow line.
     */
    public void GameDialogComplete(String coin, boolean LastGame) {
        try {
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA1C1C1C")));
            dialog.setTitle("");
            dialog.setCancelable(false);
            LinearLayout divDialog = dialog.findViewById(R.id.divDialog);
            GetServices.SetLayoutFont(context, divDialog);
            final TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            Button btnOk = dialog.findViewById(R.id.btnOk);
            final TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            // An empty coin string selects the "Success" title; any other value selects
            // "Congratulations!".
            lblTitle.setText(coin.equalsIgnoreCase("") ? "Success" : "Congratulations!");

            if (LastGame) {
                lblMessage.setText("Your  \"Match Color Game\"  completed and\nyou got " + coin + " coin." + "\nPlease visit tomorrow to play and win more coin.");
            } else {
                lblMessage.setText("Your \"Match Color Game\"  completed and\nyou got " + coin + " coin.");
            }


            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // After a reward the player leaves the game screen through the normal back
                    // path, not by starting a new round.
                    onBackPressed();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
