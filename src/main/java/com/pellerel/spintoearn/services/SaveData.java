/*
 * Keeps the app's string, boolean and int values in one private SharedPreferences file, each under
 * a fixed key. Each public accessor names its key and calls a private typed helper. That helper
 * opens the file through Prefs and either reads with the type's default or writes with apply. The
 * class holds no state of its own. Android returns one shared preferences object per file name in
 * a process, so a value set through any Context of the app is read back through any other.
 * ClearData empties the whole file in one step.
 */
package com.pellerel.spintoearn.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, in the SharedPreferences "spintoearn". Strings default to "", booleans
 * to false and ints to 0.
 */
public class SaveData {

    /**
     * Looked up on every call rather than held in a field, so the class needs no setup. The name
     * and MODE_PRIVATE must stay as they are, or values stored before are no longer found.
     */
    private static SharedPreferences Prefs(Context context) {
        return context.getSharedPreferences("spintoearn", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "", so an unset value and a stored empty one look the same. A key
     * holding another type makes getString throw ClassCastException.
     */
    private static String GetString(Context context, String key) {
        return Prefs(context).getString(key, "");
    }

    /**
     * apply() changes the in-memory copy at once, so a get right after sees the new value, and
     * writes to disk in the background with no error reported. A null value removes the key, which
     * then reads as "" again.
     */
    private static void SetString(Context context, String key, String value) {
        Prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Unset flags read as false, so on a fresh install or after ClearData every flag starts off.
     */
    private static boolean GetBoolean(Context context, String key) {
        return Prefs(context).getBoolean(key, false);
    }

    private static void SetBoolean(Context context, String key, boolean value) {
        Prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Unset counters read as 0. A key holding another type makes getInt throw ClassCastException.
     */
    private static int GetInt(Context context, String key) {
        return Prefs(context).getInt(key, 0);
    }

    /**
     * Overwrites the stored number; there is no increment here, so any counting happens in the
     * caller.
     */
    private static void SetInt(Context context, String key, int value) {
        Prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Removes every key in the file, including the login token, ID and play counts, so each getter
     * then returns its default.
     */
    public static void ClearData(Context context) {
        Prefs(context).edit().clear().apply();
    }

    /**
     * The balance is stored as text, so before the first set it reads as "", not "0".
     */
    public static String getBalance(Context context) {
        return GetString(context, "Balance");
    }

    /**
     * Each key string is the name on disk. Renaming one leaves the old value under the old name,
     * and the getter returns the default until it is set again.
     */
    public static void setBalance(Context context, String value) {
        SetString(context, "Balance", value);
    }

    public static String getBannerOne(Context context) {
        return GetString(context, "BannerOne");
    }

    public static void setBannerOne(Context context, String value) {
        SetString(context, "BannerOne", value);
    }

    public static void setBannerTwo(Context context, String value) {
        SetString(context, "BannerTwo", value);
    }

    public static void setDoller(Context context, String value) {
        SetString(context, "Doller", value);
    }

    public static String getEmail(Context context) {
        return GetString(context, "Email");
    }

    public static void setEmail(Context context, String value) {
        SetString(context, "Email", value);
    }

    public static void setFamilyName(Context context, String value) {
        SetString(context, "FamilyName", value);
    }

    /**
     * Each game has its own counter key, so the two play counts change independently.
     */
    public static int getFindValueGamePlayedCount(Context context) {
        return GetInt(context, "FindValueGamePlayedCount");
    }

    public static void setFindValueGamePlayedCount(Context context, int value) {
        SetInt(context, "FindValueGamePlayedCount", value);
    }

    public static void setGivenName(Context context, String value) {
        SetString(context, "GivenName", value);
    }

    public static String getID(Context context) {
        return GetString(context, "ID");
    }

    public static void setID(Context context, String value) {
        SetString(context, "ID", value);
    }

    public static String getInterstitialOne(Context context) {
        return GetString(context, "InterstitialOne");
    }

    public static void setInterstitialOne(Context context, String value) {
        SetString(context, "InterstitialOne", value);
    }

    public static String getInterstitialTwo(Context context) {
        return GetString(context, "InterstitialTwo");
    }

    public static void setInterstitialTwo(Context context, String value) {
        SetString(context, "InterstitialTwo", value);
    }

    public static boolean getIsGoogle(Context context) {
        return GetBoolean(context, "IsGoogle");
    }

    public static void setIsGoogle(Context context, boolean value) {
        SetBoolean(context, "IsGoogle", value);
    }

    public static boolean getIsVerify(Context context) {
        return GetBoolean(context, "IsVerify");
    }

    public static void setIsVerify(Context context, boolean value) {
        SetBoolean(context, "IsVerify", value);
    }

    /**
     * Defaults to false, so a new install reads as not logged in until setLogin(true).
     */
    public static boolean getLogin(Context context) {
        return GetBoolean(context, "Login");
    }

    public static void setLogin(Context context, boolean value) {
        SetBoolean(context, "Login", value);
    }

    /**
     * Empty until set. The test base's signUp waits for this to turn non-empty to know that
     * sign-up finished.
     */
    public static String getLoginToken(Context context) {
        return GetString(context, "LoginToken");
    }

    public static void setLoginToken(Context context, String value) {
        SetString(context, "LoginToken", value);
    }

    public static int getMatchColorGamePlayedCount(Context context) {
        return GetInt(context, "MatchColorGamePlayedCount");
    }

    public static void setMatchColorGamePlayedCount(Context context, int value) {
        SetInt(context, "MatchColorGamePlayedCount", value);
    }

    public static void setMobileAds(Context context, String value) {
        SetString(context, "MobileAds", value);
    }

    public static String getMobileNo(Context context) {
        return GetString(context, "MobileNo");
    }

    public static void setMobileNo(Context context, String value) {
        SetString(context, "MobileNo", value);
    }

    /**
     * Coin amounts such as this one are stored as strings, not ints, holding whatever text the
     * caller passes.
     */
    public static void setMyCoin(Context context, String value) {
        SetString(context, "MyCoin", value);
    }

    public static String getName(Context context) {
        return GetString(context, "Name");
    }

    public static void setName(Context context, String value) {
        SetString(context, "Name", value);
    }

    public static void setNativeOne(Context context, String value) {
        SetString(context, "NativeOne", value);
    }

    public static void setNativeTwo(Context context, String value) {
        SetString(context, "NativeTwo", value);
    }

    public static String getPhotoUrl(Context context) {
        return GetString(context, "PhotoUrl");
    }

    public static void setPhotoUrl(Context context, String value) {
        SetString(context, "PhotoUrl", value);
    }

    public static String getReferralCode(Context context) {
        return GetString(context, "ReferralCode");
    }

    public static void setReferralCode(Context context, String value) {
        SetString(context, "ReferralCode", value);
    }

    public static void setRs(Context context, String value) {
        SetString(context, "Rs", value);
    }

    public static boolean getSpinnerClick(Context context) {
        return GetBoolean(context, "SpinnerClick");
    }

    public static void setSpinnerClick(Context context, boolean value) {
        SetBoolean(context, "SpinnerClick", value);
    }

    public static boolean getSpinnerDownload(Context context) {
        return GetBoolean(context, "SpinnerDownload");
    }

    public static void setSpinnerDownload(Context context, boolean value) {
        SetBoolean(context, "SpinnerDownload", value);
    }

    public static void setSpinnerDownloadCount(Context context, int value) {
        SetInt(context, "SpinnerDownloadCount", value);
    }

    public static void setTaskSpin(Context context, int value) {
        SetInt(context, "TaskSpin", value);
    }

    public static String getTaskType(Context context) {
        return GetString(context, "TaskType");
    }

    public static void setTaskType(Context context, String value) {
        SetString(context, "TaskType", value);
    }

    public static void setTelegramCoin(Context context, String value) {
        SetString(context, "TelegramCoin", value);
    }

    public static void setTelegramLink(Context context, String value) {
        SetString(context, "TelegramLink", value);
    }

    public static String getTokenFCM(Context context) {
        return GetString(context, "TokenFCM");
    }

    public static void setTokenFCM(Context context, String value) {
        SetString(context, "TokenFCM", value);
    }

    public static String getUserName(Context context) {
        return GetString(context, "UserName");
    }

    public static void setUserName(Context context, String value) {
        SetString(context, "UserName", value);
    }

    public static String getVideoOne(Context context) {
        return GetString(context, "VideoOne");
    }

    public static void setVideoOne(Context context, String value) {
        SetString(context, "VideoOne", value);
    }

    public static void setVideoTwo(Context context, String value) {
        SetString(context, "VideoTwo", value);
    }

    public static void setYoutubeCoin(Context context, String value) {
        SetString(context, "YoutubeCoin", value);
    }

    public static void setYoutubeLink(Context context, String value) {
        SetString(context, "YoutubeLink", value);
    }
}
