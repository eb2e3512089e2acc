/*
 * Static helpers shared by the screens, with their shared state kept in static fields: endpoint
 * URLs built from URL, ad objects and counters, and two separate progress dialogs. The network,
 * permission and IMEI checks return plain values, while the dialog, toast and font helpers act on
 * the context they are given. Ad setup reads unit keys from SaveData and keeps interstitials in
 * interstitialAd1 and interstitialAd2; each close loads a fresh one into the same slot. Ad clicks
 * feed the reward flow through SaveData flags, isAdsAppInstall and
 * TodayMissionActivity.CompleteClick.
 */
package com.pellerel.spintoearn.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerel.spintoearn.Activities.TodayMissionActivity;
import com.pellerel.spintoearn.Model.Country;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Random;

/**
 * Shared helpers: API addresses, network and permission checks, dialogs, fonts and ads.
 */
public class GetServices {

    // ---- API ------------------------------------
    public static String URL = System.getProperty("spintoearn.url", "http://127.0.0.1:8080/");

    /**
     * Each endpoint is concatenated once, when the class initialises, so changing URL later does
     * not change these strings. URL must also end with a slash for the joins to form valid paths.
     */
    public static String GetUserData = URL + "GetUserData";
    public static String Android_Login = URL + "Android_Login";
    public static String DailyCheckIn = URL + "DailyCheckIn";
    public static String GetSpin = URL + "GetSpin";
    public static String CreditSpin = URL + "CreditSpin";
    public static String FunrewardWiseCoin = URL + "FunrewardWiseCoin";
    public static String FunrewardWiseCredit = URL + "FunrewardWiseCredit";
    public static String GetRedeemPlan = URL + "GetRedeemPlan";
    public static String RedeemReq = URL + "RedeemReq";
    public static String UserRedeemHistory = URL + "UserRedeemHistory";
    public static String VerifyReferralCode = URL + "VerifyReferralCode";
    public static String GetMyTeam = URL + "GetMyTeam";
    public static String GetNotifications = URL + "GetNotifications";
    public static String GetQueryType = URL + "GetQueryType";
    public static String HelpSupportRequest = URL + "HelpSupportRequest";
    public static String AnswerHelpSupport = URL + "AnswerHelpSupport";
    public static String Get_Task = URL + "Get_Task";
    public static String AdvertiseView = URL + "AdvertiseView";

    // Game names sent to FunrewardWiseCoin / FunrewardWiseCredit
    public static String MatchColor = "match_color";
    public static String FindOdd = "find_odd";

    // ---- Ads state ------------------------------
    /** Screens count their visits here and show an interstitial on every fourth. */
    public static int AdShowCount = 0;
    /** Set when the user left the app through an ad during a download task; InstallAppReceiver credits the install. */
    public static boolean isAdsAppInstall = false;
    public static String adsPackageName = "";

    /**
     * Set by GetInterstitialAd1 and GetInterstitialAd2 just before loading, and read by
     * ShowInterstitialAd1.
     */
    public static InterstitialAd interstitialAd1, interstitialAd2;
    public static RewardedVideoAd rewardedVideoAd;

    /**
     * progressDialog belongs to showProgressDialog/hideProgressDialog and mProgressDialog to
     * ShowProgressDialog/HideProgressDialog. Neither pair touches the other's dialog, so both can
     * be on screen at once.
     */
    static ProgressDialog progressDialog, mProgressDialog;

    // ---- Network --------------------------------
    public static boolean GetNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Like GetNetworkStatus, but tells the user when there is no connection. */
    public static boolean GetNetworkStatusWithDialog(Context context) {
        if (GetNetworkStatus(context)) {
            return true;
        }
        // An alert needs a live Activity. Any other context, a finishing Activity or a failed show
        // falls through to a toast instead.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                new AlertDialog.Builder(context)
                        .setTitle("No Internet Connection")
                        .setMessage("Please check your internet connection")
                        .setPositiveButton("OK", null)
                        .show();
                // Returning here keeps the toast below from appearing as well.
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ShowMessageInternet(context, "Please check your internet connection");
        return false;
    }

    public static void ShowMessageInternet(Context context, String message) {
        ShowToast(context, message);
    }

    // ---- Permissions ----------------------------
    public static boolean Permissions_READ_PHONE_STATE(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** SplashActivity.onRequestPermissionsResult handles request code 200. */
    public static void Request_READ_PHONE_STATE(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 200);
    }

    /** The permission was denied for good: only the app settings screen can grant it now. */
    public static void Request_DontAskMeAgain(Context context, final Activity activity) {
        try {
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle("Permission Required")
                    .setMessage("Phone permission is required to use this app. Please allow it in the app settings.")
                    .setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page in system settings. In both choices
                            // the current activity is finished, so it cannot carry on without the
                            // permission.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    })
                    .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean IsPermissionsAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** No result handler: the picker opens on the next tap once granted. */
    public static void RequestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
    }

    /** IMEI of SIM slot 1 and 2; null where the device does not tell. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String[] GetAllIMEI(Context context) {
        // Both slots start null; a slot stays null when its call throws or when no branch reads
        // it.
        String[] imei = new String[2];
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return imei;
        }
        for (int i = 0; i < 2; i++) {
            try {
                // API 26 and later use getImei(slot) and API 23 to 25 use getDeviceId(slot); older
                // releases read only slot 0, through getDeviceId().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei[i] = tm.getImei(i);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei[i] = tm.getDeviceId(i);
                } else if (i == 0) {
                    imei[i] = tm.getDeviceId();
                }
            } catch (Exception e) {
                // A SecurityException when READ_PHONE_STATE is missing, or any other failure,
                // leaves this slot null and moves on to the next.
                imei[i] = null;
            }
        }
        return imei;
    }

    // ---- Screens, messages, dialogs -------------
    public static void NewIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Context context) {
        // Any earlier dialog of this pair is dismissed first, so the field never loses track of
        // one still on screen.
        hideProgressDialog();
        progressDialog = NewProgressDialog(context, "Please wait...");
    }

    public static void hideProgressDialog() {
        DismissProgressDialog(progressDialog);
        // Cleared, so a second hide does nothing.
        progressDialog = null;
    }

    public static void ShowProgressDialog(Context context, String message) {
        HideProgressDialog();
        mProgressDialog = NewProgressDialog(context, message);
    }

    public static void HideProgressDialog() {
        DismissProgressDialog(mProgressDialog);
        mProgressDialog = null;
    }

    /**
     * Returns null when show throws, for example when the context can no longer show windows;
     * DismissProgressDialog accepts that null.
     */
    private static ProgressDialog NewProgressDialog(Context context, String message) {
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void DismissProgressDialog(ProgressDialog dialog) {
        try {
            // Only a dialog that is showing is dismissed, and any exception from dismissing is
            // logged rather than thrown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens this app's store page: the Play Store app, else the web page. */
    public static void RatingMyApp(Context context) {
        String appPackageName = context.getPackageName();
        try {
            // When no store app handles the market scheme, ActivityNotFoundException switches to
            // the https store page.
            NewIntentView(context, "market://details?id=" + appPackageName);
        } catch (ActivityNotFoundException e) {
            NewIntentView(context, "https://play.google.com/store/apps/details?id=" + appPackageName);
        }
    }

    private static void NewIntentView(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A random int from min (included) to max (excluded). */
    public static int RandomBetween(int min, int max) {
        // With min 3 and max 7 the result is 3, 4, 5 or 6. max must be greater than min, because
        // nextInt throws on zero or a negative bound.
        return min + new Random().nextInt(max - min);
    }

    /** The countries of assets/countries.json. */
    public static ArrayList<Country> GetCountry(Context context) {
        ArrayList<Country> list = null;
        try {
            Reader reader = new InputStreamReader(context.getAssets().open("countries.json"), "UTF-8");
            // The TypeToken carries the generic type, so Gson builds Country objects rather than
            // maps.
            list = new Gson().fromJson(reader, new TypeToken<ArrayList<Country>>() {
            }.getType());
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing asset, malformed JSON or a JSON null all give an empty list, never null.
        return list == null ? new ArrayList<Country>() : list;
    }

    // ---- Fonts ----------------------------------
    public static Typeface CustomRegularFont(Context context) {
        // Builds a new Typeface from the asset on every call; SetLayoutFont therefore creates both
        // fonts once and passes them down.
        return Typeface.createFromAsset(context.getAssets(), "fonts/Regular.ttf");
    }

    public static Typeface CustomBoldFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Bold.ttf");
    }

    /** Sets the app font on every TextView (buttons and fields too) under the layout; bold text gets the bold font. */
    public static void SetLayoutFont(Context context, ViewGroup layout) {
        if (layout != null) {
            SetLayoutFont(layout, CustomRegularFont(context), CustomBoldFont(context));
        }
    }

    private static void SetLayoutFont(ViewGroup layout, Typeface regular, Typeface bold) {
        // Depth-first walk: every TextView, including Button and EditText, gets a font, and nested
        // groups are walked into. Views that are neither are left alone.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                TextView text = (TextView) child;
                Typeface old = text.getTypeface();
                // Boldness is read from the view's current typeface, so a view styled bold gets
                // the bold asset; a null typeface counts as regular.
                text.setTypeface(old != null && old.isBold() ? bold : regular);
            } else if (child instanceof ViewGroup) {
                SetLayoutFont((ViewGroup) child, regular, bold);
            }
        }
    }

    // ---- Ads ------------------------------------
    /** Puts a banner into adLayout; once it has loaded the placeholder button is hidden. */
    public static void BannerAD(Context context, final LinearLayout adLayout, String key, final Button btnBanner) {
        // With no layout or an empty key, no ad is created and nothing changes.
        if (adLayout == null || TextUtils.isEmpty(key)) {
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(key);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // adLayout is shown, and the placeholder hidden, only when an ad arrives; a failed
                // load leaves both as they were.
                adLayout.setVisibility(View.VISIBLE);
                if (btnBanner != null) {
                    btnBanner.setVisibility(View.GONE);
                }
            }
        });
        // The view is added to the layout before loading, so it is already in place when the ad
        // fills.
        adLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void GetInterstitialAd1(Context context, InterstitialAd ad) {
        String key = SaveData.getInterstitialOne(context);
        // An empty key from SaveData skips this slot entirely, leaving whatever object
        // interstitialAd1 already held.
        if (!TextUtils.isEmpty(key)) {
            interstitialAd1 = ad;
            LoadInterstitial(context, ad, key, 1);
        }
    }

    public static void GetInterstitialAd2(Context context, InterstitialAd ad) {
        String key = SaveData.getInterstitialTwo(context);
        if (!TextUtils.isEmpty(key)) {
            interstitialAd2 = ad;
            LoadInterstitial(context, ad, key, 2);
        }
    }

    /**
     * The unit id has to be set before loadAd, and an InterstitialAd accepts it only once, which
     * is why each reload uses a new InterstitialAd.
     */
    private static void LoadInterstitial(Context context, InterstitialAd ad, String key, int which) {
        ad.setAdUnitId(key);
        ad.setAdListener(InterstitialListener(context, which));
        ad.loadAd(new AdRequest.Builder().build());
    }

    private static AdListener InterstitialListener(Context context, final int which) {
        // The application context is used so a listener kept alive by the ad does not hold on to a
        // closed Activity.
        final Context app = context.getApplicationContext();
        return new AdListener() {
            @Override
            public void onAdLeftApplication() {
                // The user tapped the ad and left the app: that completes today's click task, or
                // starts the download task whose install InstallAppReceiver then credits.
                if (SaveData.getSpinnerClick(app)) {
                    SaveData.setSpinnerClick(app, false);
                    TodayMissionActivity.CompleteClick = 1;
                } else if (SaveData.getSpinnerDownload(app)) {
                    isAdsAppInstall = true;
                }
            }

            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so on close a new object is loaded
                // into the same slot; which chooses slot 1 or 2.
                if (which == 1) {
                    GetInterstitialAd1(app, new InterstitialAd(app));
                } else {
                    GetInterstitialAd2(app, new InterstitialAd(app));
                }
            }
        };
    }

    /** Shows the first interstitial, or the second when the first is not ready (none ready: loads one). */
    public static void ShowInterstitialAd1(Context context) {
        if (interstitialAd1 != null && interstitialAd1.isLoaded()) {
            // The listener is replaced just before showing, so closing this ad reloads slot 1.
            interstitialAd1.setAdListener(InterstitialListener(context, 1));
            interstitialAd1.show();
        } else if (interstitialAd2 != null && interstitialAd2.isLoaded()) {
            interstitialAd2.setAdListener(InterstitialListener(context, 2));
            interstitialAd2.show();
        } else {
            // Nothing is shown this time. Only slot 1 is reloaded here, and if the first key is
            // empty nothing loads at all.
            GetInterstitialAd1(context, new InterstitialAd(context));
        }
    }

    public static void VideoAd(Context context) {
        String key = SaveData.getVideoOne(context);
        if (!TextUtils.isEmpty(key)) {
            // MobileAds hands back its single rewarded instance, which is loaded with the first
            // video key; an empty key leaves rewardedVideoAd untouched.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.loadAd(key, new AdRequest.Builder().build());
        }
    }
}
