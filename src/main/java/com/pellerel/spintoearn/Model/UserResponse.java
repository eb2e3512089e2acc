/*
 * Gson reads the user answer into a tree. Data carries the login token, a nested User, AppPackage
 * update details, the Google app id and four lists of ad unit keys, one list per ad format. The
 * nested classes are static so Gson can build them without an outer instance. Every field is
 * read-only; a missing key leaves object fields null and primitive fields false or 0.
 */
package com.pellerel.spintoearn.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of GetUserData and Android_Login.
 */
public class UserResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        private User user;
        /**
         * package is a Java keyword, so the field takes another name and SerializedName maps the
         * key onto it.
         */
        @SerializedName("package")
        private AppPackage appPackage;
        @SerializedName("google_app_id")
        private String googleAppId;
        /**
         * Each ad list is an array of objects with a single key field, and each format has its own
         * class.
         */
        @SerializedName("g_banner")
        private List<G_Banner> gBanner;
        @SerializedName("g_interstitial")
        private List<G_Fullscreen> gInterstitial;
        @SerializedName("g_video")
        private List<G_Video> gVideo;
        @SerializedName("g_native")
        private List<G_Native> gNative;

        public String getToken() {
            return token;
        }

        public User getUser() {
            return user;
        }

        public AppPackage getPackage() {
            return appPackage;
        }

        public String getGoogleAppId() {
            return googleAppId;
        }

        public List<G_Banner> getGBanner() {
            return gBanner;
        }

        public List<G_Fullscreen> getGInterstitial() {
            return gInterstitial;
        }

        public List<G_Video> getGVideo() {
            return gVideo;
        }

        public List<G_Native> getGNative() {
            return gNative;
        }
    }

    public static class User {
        @SerializedName("user_name")
        private String userName;
        /**
         * Integer rather than int, so an absent balance stays null; unboxing that null into an int
         * throws NullPointerException.
         */
        @SerializedName("final_balance")
        private Integer finalBalance;
        @SerializedName("telegram_url")
        private String telegramUrl;
        @SerializedName("telegram_coin")
        private String telegramCoin;
        @SerializedName("youtube_url")
        private String youtubeUrl;
        @SerializedName("youtube_coin")
        private String youtubeCoin;
        private String rs;
        private String doller;
        @SerializedName("referral_code")
        private String referralCode;
        @SerializedName("mobile_no")
        private String mobileNo;
        /**
         * Being a primitive, a missing verify_status reads as false.
         */
        @SerializedName("verify_status")
        private boolean verifyStatus;

        public String getUserName() {
            return userName;
        }

        public Integer getFinalBalance() {
            return finalBalance;
        }

        public String getTelegramUrl() {
            return telegramUrl;
        }

        public String getTelegramCoin() {
            return telegramCoin;
        }

        public String getYoutubeUrl() {
            return youtubeUrl;
        }

        public String getYoutubeCoin() {
            return youtubeCoin;
        }

        public String getRs() {
            return rs;
        }

        public String getDoller() {
            return doller;
        }

        public String getReferralCode() {
            return referralCode;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public boolean getVerifyStatus() {
            return verifyStatus;
        }
    }

    /**
     * If package is present but hard_update or version_code is missing, they read as false and 0;
     * if package itself is missing, getPackage returns null.
     */
    public static class AppPackage {
        @SerializedName("hard_update")
        private boolean hardUpdate;
        @SerializedName("version_code")
        private int versionCode;
        private String url;

        public boolean getHardUpdate() {
            return hardUpdate;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getUrl() {
            return url;
        }
    }
}
