/*
 * Shows the fun reward menu: a header, the saved coin balance, a banner ad, and image buttons that
 * open the notification screen and each game screen. onResume reloads the balance so that coins
 * credited in a game screen appear when the player returns.
 */
package com.pellerel.spintoearn.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;

public class FunRewardActivity extends AppCompatActivity {
    Context context;
    TextView txt_header, txt_balance;
    Button btnBanner;
    LinearLayout AdLinear, layoutMain;
    ImageView img_icon, img_notification, img_match_color, img_odd_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_reward);
        context = this;
        AdLinear = findViewById(R.id.AdLinear);
        btnBanner = findViewById(R.id.btnBanner);
        img_icon = findViewById(R.id.img_icon);
        img_match_color = findViewById(R.id.img_match_color);
        img_notification = findViewById(R.id.img_notification);
        img_odd_number = findViewById(R.id.img_odd_number);
        layoutMain = findViewById(R.id.layoutMain);
        txt_balance = findViewById(R.id.txt_balance);
        txt_header = findViewById(R.id.txt_header);

        txt_balance.setText(SaveData.getBalance(context));
        GetServices.BannerAD(context, AdLinear, SaveData.getBannerOne(context), btnBanner);
        GetServices.SetLayoutFont(context, layoutMain);
        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetServices.NewIntent(context, NotificationActivity.class);
            }
        });
        // The match color image opens MatchColorActivity.
        img_match_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetServices.NewIntent(context, MatchColorActivity.class);
            }
        });
        // The odd number image opens FindValueActivity, the find odd value game.
        img_odd_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetServices.NewIntent(context, FindValueActivity.class);
            }
        });
        txt_header.setText("Fun Reward");
        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs each time the screen comes back to the front, for example after FindValueActivity
     * credits coins and saves a new balance through SaveData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        txt_balance.setText(SaveData.getBalance(context));
    }
}
