/*
 * Runs a find-the-odd-one game: a 7-column grid filled with one repeated value plus a single
 * different one, where the player taps a cell and presses done. On create it asks the server for
 * today's game counts, and that request's finish callback schedules firstLoad. firstLoad wires the
 * controls, restores saved progress and waits for the question area to be measured before building
 * the grid. Each correct answer advances a progress count saved through SaveData. Reaching
 * TotalQue resets the count, builds a new grid and asks the server to credit coins. All dialogs
 * share the dialog field.
 */
package com.pellerel.spintoearn.Activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.Adapter.FindValueAdapter;
import com.pellerel.spintoearn.Model.FindValueQuestion;
import com.pellerel.spintoearn.Model.MyPrm;
import com.pellerel.spintoearn.Model.Value;
import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.SeekBar.IndicatorSeekBar;
import com.pellerel.spintoearn.services.EnclosedData;
import com.pellerel.spintoearn.services.GetData;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FindValueActivity extends AppCompatActivity {
    /**
     * Games left today as reported by the server; zero makes GetGameCount show TodayGameComplete,
     * and makes the credit dialog add the come-back-tomorrow line.
     */
    public int RemainingGameCount = 0;
    Context context;
    TextView txt_header, txt_balance;
    Button btnBanner, btn_done;
    LinearLayout AdLinear, layoutMain;
    ImageView img_icon, img_notification;
    /**
     * Number of grid rows; it is 28 only until the layout listener derives it from the measured
     * height of layoutQue, and getList multiplies it by the 7 grid columns.
     */
    int rowCount = 28;
    RecyclerView BindData;
    FindValueAdapter mAdapter;
    ArrayList<FindValueQuestion> questions;
    List<Value> valueList;
    LinearLayout layoutQue;
    IndicatorSeekBar indicatorSeekBar;
    /**
     * Static, so these values are shared by every instance of this screen; CompleteQue is reloaded
     * from SaveData in firstLoad, and reaching TotalQue ends a round.
     */
    public static int TotalQue=10;
    public static int CompleteQue;
    public static int TotalGameCount;

    /**
     * Index into the current questions list, chosen in getList and read by the done button to know
     * the right answer.
     */
    int randomQuestion = 0;
    Dialog dialog;
    public Handler handler_new_game;
    /**
     * Posted 2000 ms after a dialog button starts a new grid, so the progress dialog shown at that
     * moment is hidden again.
     */
    public Runnable runnable_new_game = new Runnable() {
        @Override
        public void run() {
            GetServices.HideProgressDialog();
        }
    };
    /**
     * Value of the tapped cell; empty means nothing is selected, which the done button rejects
     * with a toast.
     */
    String selectedValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_value);
        context = this;
        AdLinear = findViewById(R.id.AdLinear);
        BindData = findViewById(R.id.BindData);
        btnBanner = findViewById(R.id.btnBanner);
        btn_done = findViewById(R.id.btn_done);
        img_icon = findViewById(R.id.img_icon);
        img_notification = findViewById(R.id.img_notification);
        indicatorSeekBar = findViewById(R.id.seekBar);
        layoutMain = findViewById(R.id.layoutMain);
        layoutQue = findViewById(R.id.layoutQue);
        txt_balance = findViewById(R.id.txt_balance);
        txt_header = findViewById(R.id.txt_header);
        handler_new_game = new Handler();
        GetServices.BannerAD(context, AdLinear, SaveData.getBannerOne(context), btnBanner);
        GetServices.SetLayoutFont(context, layoutMain);
        // The rest of the screen is set up from this request's onFinish, so firstLoad runs only
        // after the server call ends.
        GetGameCount();
        txt_header.setText("Find Odd Value");
        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Called 250 ms after the game-count request finishes, whether it succeeded or failed. It sets
     * the balance and listeners, then registers the layout listener that builds the first grid.
     * Last, it sets the seek bar up as a read-only 0..TotalQue progress display restored from the
     * saved played count.
     */
    private void firstLoad() {
        txt_balance.setText(SaveData.getBalance(context));
        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetServices.NewIntent(context, NotificationActivity.class);
            }
        });
        getLayoutHeight();
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: nothing selected shows a toast, the unique value counts as a
                // win, and any other value is a loss. Matching compares strings, and the repeated
                // value differs from the unique one, so only the odd cell can match.
                if(selectedValue.equals("")){
                    GetServices.ShowToast(context,"Please Select Value");
                }else if(selectedValue.equals(questions.get(randomQuestion).getUniqueValue())){
                    selectedValue = "";
                    // Progress is saved after every win so it survives leaving the screen; with
                    // TotalQue 10, the tenth win makes CompleteQue 10 and takes the branch below.
                    CompleteQue++;
                    indicatorSeekBar.setProgress(CompleteQue);
                    SaveData.setFindValueGamePlayedCount(context, CompleteQue);
                    GetServices.ShowInterstitialAd1(context);
                    // On the final question the count is reset and saved as 0 before the new grid
                    // and the credit request, so the next round starts empty even if crediting
                    // fails.
                    if (CompleteQue == TotalQue) {
                        CompleteQue = 0;
                        SaveData.setFindValueGamePlayedCount(context, CompleteQue);
                        indicatorSeekBar.setProgress(CompleteQue);
                        getList();
                        FunrewardWiseCredit();
                    } else {
                        // Between questions, the win dialog's button builds the next grid.
                        GameDialog(questions.get(randomQuestion).getUniqueValue(),true);
                    }
                }else{
                    // The loss dialog is built before selectedValue is cleared because its message
                    // includes the chosen value.
                    GameDialog(questions.get(randomQuestion).getUniqueValue(),false);
                    selectedValue = "";
                }
            }
        });
        indicatorSeekBar.setMin(0);
        indicatorSeekBar.setMax(TotalQue);
        indicatorSeekBar.setUserSeekAble(false);
        indicatorSeekBar.setProgress(SaveData.getFindValueGamePlayedCount(context));
        CompleteQue = SaveData.getFindValueGamePlayedCount(context);
    }

    private void getLayoutHeight() {
        // The question area's height is only known after layout, so the grid is built from this
        // callback rather than directly.
        layoutQue.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the grid size is worked out
                // once; the removal method was renamed at API 16, hence the version check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layoutQue.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layoutQue.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                float width = layoutQue.getMeasuredWidth();
                float height = layoutQue.getMeasuredHeight();
                Log.e("w-h", width + "--" + Math.round(convertPxToDp(height) / 53));
                // Rows are the measured height in dp divided by 53, rounded; for example 1060 px
                // at density 2.0 is 530 dp, giving 10 rows and 70 cells.
                rowCount = Math.round(convertPxToDp(height) / 53);
                getList();
            }
        });
    }

    private void getList() {
        // Each pair holds the repeated value first and the odd value second, as the code below
        // uses them.
        questions = new ArrayList<>();
        questions.add(new FindValueQuestion("6", "9"));
        questions.add(new FindValueQuestion("8", "3"));
        questions.add(new FindValueQuestion("T", "7"));
        questions.add(new FindValueQuestion("T", "1"));
        questions.add(new FindValueQuestion("$", "5"));
        // A new question is picked on each call, so a retry or next round may show a different
        // pair.
        randomQuestion = new Random().nextInt(questions.size());
        valueList = new ArrayList<>();
        // Index of the last cell; with rowCount 28 this is 195, giving 196 cells.
        int totalSize = (rowCount * 7) - 1;
        int minValue = 0;
        int maxValue = totalSize;
        // nextInt(maxValue + 1) yields 0..totalSize; the increment and the later minus one cancel
        // out, so the odd cell's index stays inside the list, for example 0..195.
        int randomPosition = new Random().nextInt((maxValue - minValue) + 1) + minValue;
        randomPosition++;
        Log.e("random", randomPosition + "-" + (randomPosition - 1));
        // Fills every cell with the repeated value, with each ID equal to its position.
        for (int i = 0; i <= totalSize; i++) {
            Value value = new Value();
            value.setID(i);
            value.setValue(questions.get(randomQuestion).getValue());
            value.setIsSelected(false);
            valueList.add(value);
        }
        Value value = new Value();
        value.setID(randomPosition - 1);
        value.setValue(questions.get(randomQuestion).getUniqueValue());
        value.setIsSelected(false);
        // Replaces one filled cell rather than inserting one, so the list size stays rowCount * 7.
        valueList.set(randomPosition - 1, value);
        BindData.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 7);
        BindData.setLayoutManager(layoutManager);
        // Tapping a cell marks it selected in the adapter and records its value; a later tap
        // overwrites selectedValue.
        mAdapter = new FindValueAdapter(valueList, FindValueActivity.this, new FindValueAdapter.OnClickListener() {
            @Override
            public void onclick(final int position) {
                try {
                    mAdapter.setSelected(position);
                    selectedValue = valueList.get(position).getValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        BindData.setAdapter(mAdapter);
    }

    /**
     * Shows a non-cancelable result dialog: Success picks the win or loss texts, and Value is the
     * odd value shown to the player. Its button dismisses the dialog, builds a fresh grid and
     * shows a progress dialog that runnable_new_game hides 2 seconds later.
     */
    public void GameDialog(String Value,boolean Success) {
        try {
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA1C1C1C")));
            dialog.setTitle("");
            dialog.setCancelable(false);
            TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            Button button = dialog.findViewById(R.id.btnOk);
            lblMessage.setTypeface(GetServices.CustomRegularFont(context));
            lblTitle.setTypeface(GetServices.CustomBoldFont(context));
            button.setTypeface(GetServices.CustomBoldFont(context));
            if(Success){
                lblTitle.setText("Welldone!");
                lblMessage.setText("Its's " + Value + "\nyou win game");
                button.setText("Next");
            }else{
                lblTitle.setText("Oops!");
                lblMessage.setText("Its's " + Value + "\n and you select "+selectedValue+" \nyou loss game");
                button.setText("Try Again");
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    getList();
                    GetServices.ShowProgressDialog(context, "Please wait....");
                    handler_new_game.postDelayed(runnable_new_game, 2000);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides pixels by the display density; for example 300 px at density 3.0 gives 100 dp.
     */
    public float convertPxToDp(float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Posts a JSON body with one field. Its key is the first entry of the list parsed from the
     * native string, and its value is the hex form of the encrypted GetServices.FindOdd. With no
     * network connection nothing is sent, and since onFinish is what calls firstLoad, the grid is
     * then not built.
     */
    public void GetGameCount() {
        if (GetServices.GetNetworkStatusWithDialog(context)) {
            Gson gson = new Gson();
            final MyPrm myPrm = gson.fromJson(stringFromJNI(), MyPrm.class);
            List<String> prm = myPrm.getMyPrm();
            EnclosedData enclosedData = new EnclosedData();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(prm.get(0), EnclosedData.bytesToHex(enclosedData.encrypt(GetServices.FindOdd)));
                StringEntity entity = new StringEntity(jsonObject.toString());
                GetData.GetClient(context, true).post(context, GetServices.FunrewardWiseCoin, entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response != null) {
                            try {
                                if (response.getBoolean("flag")) {
                                    // The server sends the counts as strings inside data, so they
                                    // are parsed to int here.
                                    TotalGameCount = Integer.parseInt(response.getJSONObject("data").getString("count_game"));
                                    RemainingGameCount = Integer.parseInt(response.getJSONObject("data").getString("funreward_remaining"));
                                    // No games left today; this dialog's button closes the screen.
                                    if (RemainingGameCount == 0) {
                                        TodayGameComplete("Completed", "Your today's \"Find Odd Value Game\" completed \nPlease visit tomorrow to play and win more coin.");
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
                    public void onStart() {
                        super.onStart();
                        GetServices.showProgressDialog(context);

                    }

                    // onFinish runs after success and after failure, so firstLoad is scheduled in
                    // both cases, 250 ms later on the main thread.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        GetServices.hideProgressDialog();
                        GetServices.showProgressDialog(context);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                firstLoad();
                            }
                        }, 250L);
                        GetServices.hideProgressDialog();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called once a round of TotalQue wins is done. It sends the same-shaped body as GetGameCount
     * to the credit endpoint. On a true flag it stores and shows the new balance, then opens the
     * completion dialog with the coins earned, marked as the last game when no games remain.
     */
    public void FunrewardWiseCredit() {
        if (GetServices.GetNetworkStatusWithDialog(context)) {
            Gson gson = new Gson();
            final MyPrm myPrm = gson.fromJson(FunrewardWiseCreditstringFromJNI(), MyPrm.class);
            List<String> prm = myPrm.getMyPrm();
            EnclosedData enclosedData = new EnclosedData();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(prm.get(0), EnclosedData.bytesToHex(enclosedData.encrypt(GetServices.FindOdd)));
                StringEntity entity = new StringEntity(jsonObject.toString());
                GetData.GetClient(context, true).post(context, GetServices.FunrewardWiseCredit, entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response != null) {
                            try {
                                if (response.getBoolean("flag")) {
                                    TotalGameCount = Integer.parseInt(response.getJSONObject("data").getString("count_game"));
                                    RemainingGameCount = Integer.parseInt(response.getJSONObject("data").getString("funreward_remaining"));
                                    SaveData.setBalance(context, response.getJSONObject("data").getString("final_balance"));
                                    txt_balance.setText(SaveData.getBalance(context));
                                    if (RemainingGameCount == 0) {
                                        GameDialogComplete(response.getJSONObject("data").getString("coin"),true);
                                    }else{
                                        GameDialogComplete(response.getJSONObject("data").getString("coin"),false);
                                    }
                                } else {
                                    // A false flag carries a message from the server, which is
                                    // shown as is.
                                    GetServices.ShowToast(context, response.getString("message"));
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            GetServices.ShowToast(context, "Oops!!! Please try again");
                        }
                    }

                    // The two onFailure overloads cover error bodies that parse as JSON and those
                    // that arrive as plain text; both show the same toast.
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
     * Its button dismisses the dialog and finishes the activity, so the player cannot keep playing
     * once the day's games are used.
     */
    public void TodayGameComplete(String Title, String Message) {
        try {
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA1C1C1C")));
            dialog.setTitle("");
            dialog.setCancelable(false);
            LinearLayout divMain = dialog.findViewById(R.id.divDialog);
            GetServices.SetLayoutFont(context, divMain);
            TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            Button button = dialog.findViewById(R.id.btnOk);
            TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            lblTitle.setText(Title);
            lblMessage.setText(Message);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        finish();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The title is Success when the coin text is empty and Congratulations! otherwise, and
     * LastGame adds the come-back-tomorrow line. Its button leaves the screen through
     * onBackPressed.
     */
    public void GameDialogComplete(String Coin,boolean LastGame) {
        try {
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.setContentView(R.layout.app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA1C1C1C")));
            dialog.setTitle("");
            dialog.setCancelable(false);
            LinearLayout divMain = dialog.findViewById(R.id.divDialog);
            GetServices.SetLayoutFont(context, divMain);
            TextView lblMessage = dialog.findViewById(R.id.lblMessage);
            Button button = dialog.findViewById(R.id.btnOk);
            TextView lblTitle = dialog.findViewById(R.id.lblTitle);
            lblTitle.setText(Coin.equalsIgnoreCase("")?"Success":"Congratulations!");
            if(LastGame){
                lblMessage.setText("Your  \"Find Odd Value Game\"  completed and\nyou got "+ Coin +" coin.\n"+ "Please visit tomorrow to play and win more coin.");
            }else{
                lblMessage.setText("Your \"Find Odd Value Game\"  completed and\nyou got "+ Coin +" coin.");
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    onBackPressed();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List adapter that draws one grid cell per Value: it reuses convertView when one is given,
     * shows the border only for a selected cell and uses the activity's context for the bold font.
     */
    public class GridViewAdapter extends BaseAdapter {
        Context AdapterContext;
        List<Value> AdapterList;

        @Override
        public int getCount() {
            return this.AdapterList.size();
        }

        @Override
        public Object getItem(int position) {
            return AdapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) AdapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.value_cell, null);
            }
            RelativeLayout divBorder = view.findViewById(R.id.divBorder);
            TextView txtValue = view.findViewById(R.id.txtValue);
            if (AdapterList.get(position).getIsSelected()) {
                divBorder.setVisibility(View.VISIBLE);
            } else {
                divBorder.setVisibility(View.GONE);
            }
            txtValue.setText("" + AdapterList.get(position).getValue());
            txtValue.setTypeface(GetServices.CustomBoldFont(context));
            return view;
        }
    }

    /**
     * Both methods are implemented in the native library loaded below; each returns JSON that is
     * parsed into MyPrm before its request is built.
     */
    public native String stringFromJNI();
    public native String FunrewardWiseCreditstringFromJNI();
    static {
        System.loadLibrary("native-lib");
    }
}
