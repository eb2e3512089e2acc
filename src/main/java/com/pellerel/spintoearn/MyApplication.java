package com.pellerel.spintoearn;

import android.app.Application;
import android.content.Context;

import com.pellerel.spintoearn.services.SaveData;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyApplication extends Application {

    /** IMEI of SIM slot 1 and 2 (entries may be null), read once by Splash / Login / VerifyLogin. */
    public static String[] All_IMEI;
    /** True once Splash has loaded the user's data from the server. */
    public static boolean IsGetData;

    static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The FCM token must be stored before the first login sends it.
        GetToken();
    }

    /** Fetches the Firebase messaging token and stores it for Login / VerifyLogin. */
    public static void GetToken() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                SaveData.setTokenFCM(context, token);
            }
        });
    }
}
