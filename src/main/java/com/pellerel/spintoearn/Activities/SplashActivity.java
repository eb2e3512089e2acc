/*
 * Runs the launch screen of the app. After a two-second pause it makes sure the phone-state
 * permission is granted and reads the device IMEIs. A logged-out user is sent to LoginActivity.
 * Otherwise it posts the app package name to the user-data endpoint, saves the balance, links,
 * coins and ad unit keys from the reply, and then routes to VerifyLoginActivity or MainActivity or
 * shows an update alert. While offline, and after a failed request, it polls every 500 ms on the
 * shared handler, and onDestroy clears that handler. The request key is read from a JSON string
 * returned by the native library.
 */
package com.pellerel.spintoearn.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pellerel.spintoearn.Model.G_Banner;
import com.pellerel.spintoearn.Model.G_Fullscreen;
import com.pellerel.spintoearn.Model.G_Native;
import com.pellerel.spintoearn.Model.G_Video;
import com.pellerel.spintoearn.Model.MyPrm;
import com.pellerel.spintoearn.Model.UserResponse;
import com.pellerel.spintoearn.MyApplication;
import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.services.EnclosedData;
import com.pellerel.spintoearn.services.GetData;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flow is onCreate, then FirstLoad, then LoadData, then SplashUser. When permission is
 * missing, onRequestPermissionsResult takes the place of FirstLoad's check, and offline waits loop
 * through GetInternet or runnable until the network is back.
 */
public class SplashActivity extends AppCompatActivity {
    Context context;
    Activity activity;
    EnclosedData mcrypt;
    ImageView image_splash;
    /**
     * Created in onCreate on the UI thread, so everything posted to it runs on the main thread and
     * may touch views or call finish. It is the only handler that onDestroy clears.
     */
    Handler handler;
    /**
     * Set only by a successful SplashUser reply. Both buttons of DisplayAlertMessage read it
     * later, and the alert is only shown after it has been set.
     */
    UserResponse Response;
    /**
     * Shared retry loop for an offline or failed SplashUser attempt. It reposts itself every 500
     * ms until the network reports up, then calls SplashUser again. onDestroy removes it.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (GetServices.GetNetworkStatus(context)) {
                SplashUser();
            } else {
                handler.postDelayed(runnable, 500);
            }
        }
    };

    static {
        // Loads when the class is first used, before any stringFromJNI call. If the library is
        // missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        activity = this;
        image_splash = findViewById(R.id.image_splash);
        handler = new Handler();
        mcrypt = new EnclosedData();

        // Glide loads the splash drawable into the image view asynchronously, so the layout
        // appears without waiting for it.
        Glide.with(context).load(R.drawable.splash).into(image_splash);

        FirstLoad();
    }

    public void FirstLoad() {
        // Uses its own Handler instead of the field, so the removeCallbacksAndMessages call in
        // onDestroy does not cancel this two-second delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // If the permission is already granted, the flow continues at once. Otherwise the
                // system dialog opens, and its answer arrives in onRequestPermissionsResult, whose
                // case 200 continues the flow.
                if (GetServices.Permissions_READ_PHONE_STATE(context)) {
                    LoadData();
                } else {
                    GetServices.Request_READ_PHONE_STATE(activity);
                }
            }
        }, 2000);
    }

    public void LoadData() {
        // Reading IMEIs needs READ_PHONE_STATE. Every caller in this file reaches LoadData only
        // after the permission check passes or after a grant result.
        MyApplication.All_IMEI = GetServices.GetAllIMEI(context);
        if (!GetServices.GetNetworkStatus(context)) {
            GetServices.ShowMessageInternet(context, "Please check your internet connection");
            GetInternet();
        } else {
            // The saved login flag picks the path: logged-in users fetch server data, and others
            // go straight to the login screen.
            if (SaveData.getLogin(context)) {
                SplashUser();
            } else {
                // Finishing before starting the next screen keeps the splash out of the back
                // stack, so Back from the next screen does not return here.
                finish();
                GetServices.NewIntent(context, LoginActivity.class);
            }
        }
    }

    /**
     * Each tick posts the next one instead of calling itself directly, so a long offline wait does
     * not grow the stack. Once the network is back, it repeats FirstLoad's permission check before
     * LoadData.
     */
    public void GetInternet() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!GetServices.GetNetworkStatus(context)) {
                    GetInternet();
                } else {
                    if (GetServices.Permissions_READ_PHONE_STATE(context)) {
                        LoadData();
                    } else {
                        GetServices.Request_READ_PHONE_STATE(activity);
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // An interrupted request (or one made while another is open) answers with empty
                // arrays: nothing was decided, and a new screen asks again.
                if (permissions.length == 0)
                    break;
                // The flag ends true only when every entry is granted, because the first denial
                // resets it and stops the loop. For example, {GRANTED, DENIED} gives false.
                // Non-empty permissions with empty results also leave it false.
                boolean permissionAccepted = false;
                try {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            permissionAccepted = true;
                        } else {
                            permissionAccepted = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (permissionAccepted) {
                    LoadData();
                } else {
                    // After a denial, Android returns true here only if it may still show the
                    // dialog. That case gets a toast and a new request, while false after a denial
                    // means the user chose not to be asked again, so
                    // GetServices.Request_DontAskMeAgain handles it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        if (!GetServices.Permissions_READ_PHONE_STATE(context)) {
                            Toast.makeText(context, "Permission Required", Toast.LENGTH_SHORT).show();
                            GetServices.Request_READ_PHONE_STATE(activity);
                        }
                    } else {
                        if (!GetServices.Permissions_READ_PHONE_STATE(context)) {
                            // The "Unable to get Permission" toast is posted 100 ms later on a
                            // separate Handler, after Request_DontAskMeAgain has run.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Unable to get Permission", Toast.LENGTH_SHORT).show();
                                }
                            }, 100);
                            GetServices.Request_DontAskMeAgain(context, activity);
                        }
                    }
                }
                break;
        }
    }


    public void SplashUser() {
        Log.e("SplashUser", "--");
        // Without a network, no request is built, and GetNet starts the 500 ms polling loop that
        // calls SplashUser again.
        if (GetServices.GetNetworkStatus(context)) {

            JSONObject params = new JSONObject();
            try {
                Gson gson = new Gson();

                // Gson parses the string from the native library into MyPrm. The first entry of
                // its list becomes the JSON key under which the package name is posted.
                String jsonString = stringFromJNI();

                MyPrm myPrm = gson.fromJson(jsonString, MyPrm.class);

                params.put(myPrm.getMyPrm().get(0), context.getPackageName());

                StringEntity entity = new StringEntity(params.toString());
                // The reply is handled by the callbacks below: onSuccess routes or stores data,
                // and both onFailure overloads restart polling.
                GetData.GetClient(context, true).post(context, GetServices.GetUserData, entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response != null) {
                            try {
                                // A false flag shows the server message and sends the user back to
                                // the login screen.
                                if (response.getBoolean("flag")) {
                                    Gson gson = new Gson();
                                    Response = gson.fromJson(response.toString(), UserResponse.class);
                                    // Joining with "" turns numbers into strings, and a null value
                                    // becomes the text "null". Only the Telegram and YouTube URLs
                                    // are replaced with "" when null.
                                    SaveData.setBalance(context, "" + Response.getData().getUser().getFinalBalance());
                                    SaveData.setTelegramLink(context, "" + (Response.getData().getUser().getTelegramUrl() == null ? "" : Response.getData().getUser().getTelegramUrl()));
                                    SaveData.setTelegramCoin(context, "" + Response.getData().getUser().getTelegramCoin());
                                    SaveData.setYoutubeLink(context, "" + (Response.getData().getUser().getYoutubeUrl() == null ? "" : Response.getData().getUser().getYoutubeUrl()));
                                    SaveData.setYoutubeCoin(context, "" + Response.getData().getUser().getYoutubeCoin());
                                    SaveData.setMobileAds(context, "" + Response.getData().getGoogleAppId());
                                    SaveData.setRs(context, "" + Response.getData().getUser().getRs());
                                    SaveData.setDoller(context, "" + Response.getData().getUser().getDoller());
                                    SaveData.setReferralCode(context, Response.getData().getUser().getReferralCode());

                                    // Each ad list works the same way: entries 0 and 1 fill the
                                    // first and second keys, and later entries are ignored. A null
                                    // or empty list leaves the saved keys as they were.
                                    List<G_Banner> bannerList = Response.getData().getGBanner();
                                    if (bannerList != null) {
                                        if (bannerList.size() >= 1) {
                                            SaveData.setBannerOne(context, bannerList.get(0).getKey());
                                        }
                                        if (bannerList.size() >= 2) {
                                            SaveData.setBannerTwo(context, bannerList.get(1).getKey());
                                        }
                                    }

                                    List<G_Fullscreen> interstitialList = Response.getData().getGInterstitial();
                                    if (interstitialList != null) {
                                        if (interstitialList.size() >= 1) {
                                            SaveData.setInterstitialOne(context, interstitialList.get(0).getKey());
                                            // Besides saving the key, each interstitial slot
                                            // preloads an ad into a new InterstitialAd. For video,
                                            // only the first entry starts VideoAd.
                                            GetServices.GetInterstitialAd1(context, new InterstitialAd(context));
                                        }
                                        if (interstitialList.size() >= 2) {
                                            SaveData.setInterstitialTwo(context, interstitialList.get(1).getKey());
                                            GetServices.GetInterstitialAd2(context, new InterstitialAd(context));
                                        }
                                    }

                                    List<G_Video> videoList = Response.getData().getGVideo();
                                    if (videoList != null) {
                                        if (videoList.size() >= 1) {
                                            SaveData.setVideoOne(context, videoList.get(0).getKey());
                                            GetServices.VideoAd(context);
                                        }
                                        if (videoList.size() >= 2) {
                                            SaveData.setVideoTwo(context, videoList.get(1).getKey());
                                        }
                                    }

                                    List<G_Native> nativeList = Response.getData().getGNative();
                                    if (nativeList != null) {
                                        if (nativeList.size() >= 1) {
                                            SaveData.setNativeOne(context, nativeList.get(0).getKey());
                                        }
                                        if (nativeList.size() >= 2) {
                                            SaveData.setNativeTwo(context, nativeList.get(1).getKey());
                                        }
                                    }

                                    // Set before any routing, so the next screen sees that the
                                    // server data was loaded.
                                    MyApplication.IsGetData = true;
                                    // A server versionCode above 3 always shows the update alert:
                                    // mode 1 (no way out) when hardUpdate is set, otherwise mode 2
                                    // (with CANCEL). Without an update, users with no mobile
                                    // number go to VerifyLoginActivity, the others to
                                    // MainActivity.
                                    if (Response.getData().getPackage().getHardUpdate()) {
                                        if (3 < Response.getData().getPackage().getVersionCode()) {
                                            DisplayAlertMessage(1);
                                        } else {
                                            if (Response.getData().getUser().getMobileNo() == null) {
                                                finish();
                                                GetServices.NewIntent(context, VerifyLoginActivity.class);
                                            } else {
                                                finish();
                                                GetServices.NewIntent(context, MainActivity.class);
                                            }
                                        }
                                    } else {
                                        if (3 < Response.getData().getPackage().getVersionCode()) {
                                            DisplayAlertMessage(2);
                                        } else if (Response.getData().getUser().getMobileNo() == null) {
                                            finish();
                                            GetServices.NewIntent(context, VerifyLoginActivity.class);
                                        } else {
                                            finish();
                                            GetServices.NewIntent(context, MainActivity.class);
                                        }
                                    }
                                } else {
                                    GetServices.ShowToast(context, response.getString("message"));
                                    finish();
                                    GetServices.NewIntent(context, LoginActivity.class);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Retries through runnable. While the network is up, SplashUser runs again
                        // after 500 ms, so a server that keeps failing is retried every 500 ms
                        // until the screen is destroyed.
                        handler.postDelayed(runnable, 500);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        handler.postDelayed(runnable, 500);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GetNet();
        }
    }

    /**
     * mode = 1 opens the URL from the server response and has no way out; mode = 2 opens the Play Store
     * page for this package and adds CANCEL, which continues routing. setCancelable(false) stops
     * back presses and outside touches from closing it.
     */
    public void DisplayAlertMessage(final int mode) {
        try {
            // Built on the activity context, which an AlertDialog needs to be shown.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Application Update Alert");
            alertDialog.setMessage("Please Update the Application");
            alertDialog.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (mode == 1) {
                            String link = Response.getData().getPackage().getUrl();
                            // If the URL or the market link cannot be opened, the catch dismisses
                            // the dialog. In mode 1 nothing routes onward after that.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } else {
                            String appPackageName = getPackageName();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        }
                    } catch (Exception e) {
                        dialog.dismiss();
                    }
                }
            });
            if (mode == 2) {
                alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Repeats the no-update routing from SplashUser, with an extra check of
                        // the saved login flag that sends logged-out users to LoginActivity.
                        if (!SaveData.getLogin(context)) {
                            finish();
                            GetServices.NewIntent(context, LoginActivity.class);
                        } else {
                            if (Response.getData().getUser().getMobileNo() == null) {
                                finish();
                                GetServices.NewIntent(context, VerifyLoginActivity.class);
                            } else {
                                finish();
                                GetServices.NewIntent(context, MainActivity.class);
                            }
                        }
                    }
                });
            }
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GetNet() {
        // Starts the shared retry loop that SplashUser uses while offline.
        handler.postDelayed(runnable, 500);
    }

    @Override
    protected void onDestroy() {
        // Both offline polls (runnable and GetInternet's) stop with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Provided by native-lib, which the static block loads. SplashUser parses its result as MyPrm
     * JSON.
     */
    public native String stringFromJNI();
}
