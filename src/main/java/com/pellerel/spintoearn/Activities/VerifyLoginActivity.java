/*
 * Finishes login by collecting a mobile number, an optional referral code and a country, then
 * posting them to GetServices.Android_Login. onCreate shows the saved name and email and builds
 * the country spinner from GetServices.GetCountry. It keeps strSelectedCountry in step with the
 * spinner's choice. UpdateUser builds a JSON body whose key names come from the native
 * stringFromJNI list. Each value is the hex of EnclosedData-encrypted text, or an empty string for
 * a missing IMEI or referral code. When the reply's flag is true, the reply is parsed into
 * UserResponse. Its balance, links, token, profile fields and ad unit keys are saved, then this
 * screen closes and MainActivity opens.
 */
package com.pellerel.spintoearn.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellerel.spintoearn.Adapter.CountryAdapter;
import com.pellerel.spintoearn.Model.Country;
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
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyLoginActivity extends AppCompatActivity {

    Context context;
    Button btn_verify;
    LinearLayout layoutMain, layout_txt;
    EnclosedData mcrypt;
    EditText edt_mobile_number, edt_refer_code;
    TextView txt_userName, txt_userEmail, txt_country, txt_country_code, txt_verification;
    ImageView img_user;
    Spinner sp_Country;
    /**
     * Holds the country name from the latest spinner selection and starts empty. If verify runs
     * before any selection callback, an encrypted empty string is sent as the country.
     */
    String strSelectedCountry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login);

        context = this;
        mcrypt = new EnclosedData();

        btn_verify = findViewById(R.id.btn_verify);
        edt_mobile_number = findViewById(R.id.edt_mobile_number);
        edt_refer_code = findViewById(R.id.edt_refer_code);
        img_user = findViewById(R.id.img_user);
        layoutMain = findViewById(R.id.layoutMain);
        layout_txt = findViewById(R.id.layout_txt);
        sp_Country = findViewById(R.id.sp_Country);
        txt_country = findViewById(R.id.txt_country);
        txt_country_code = findViewById(R.id.txt_country_code);
        txt_userEmail = findViewById(R.id.txt_userEmail);
        txt_userName = findViewById(R.id.txt_userName);
        txt_verification = findViewById(R.id.txt_verification);

        GetServices.SetLayoutFont(this, layoutMain);
        txt_country_code.setTypeface(GetServices.CustomBoldFont(context));
        txt_country.setTypeface(GetServices.CustomRegularFont(context));
        txt_verification.setTypeface(GetServices.CustomBoldFont(context));

        txt_userName.setText(SaveData.getName(context));
        txt_userEmail.setText(SaveData.getEmail(context));

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile number is required, and the referral code is optional. Trimming
                // makes input of only spaces count as missing.
                if (edt_mobile_number.getText().toString().trim().equals("")) {
                    GetServices.ShowToast(context, "Please Enter Mobile Number");
                } else {
                    UpdateUser();
                }
            }
        });


        // Declared final so the listener can read it. Spinner positions match indices in this list
        // because the adapter is built from the same list.
        final ArrayList<Country> arrayList = GetServices.GetCountry(context);
        sp_Country.setAdapter(new CountryAdapter(this, R.layout.layout_country_spinner, arrayList));

        sp_Country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                strSelectedCountry = arrayList.get(position).getCountry_name();
                // Wraps the dialling code for display. A code of 91, for example, shows as " (+91)
                // ".
                txt_country_code.setText(" (+" + arrayList.get(position).getCountry_code() + ") ");
                txt_country.setText(arrayList.get(position).getCountry_name());
                Log.e("countryName",arrayList.get(position).getCountry_name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Tapping the text row opens the spinner's dropdown, so the row works as the country
        // picker.
        layout_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp_Country.performClick();
            }
        });

    }

    public void UpdateUser() {
        // When no network is found, the status helper handles the user notice and nothing is sent.
        if (GetServices.GetNetworkStatusWithDialog(context)) {
            JSONObject params = new JSONObject();

            Gson gson = new Gson();
            // The native result must list at least nine key names, because indices 0 to 8 are used
            // below. This parse sits outside the try, so its exceptions are not caught here.
            MyPrm prms = gson.fromJson(stringFromJNI(), MyPrm.class);
            List<String> myPrm = prms.getMyPrm();

            try {
                params.put(myPrm.get(0), EnclosedData.bytesToHex(mcrypt.encrypt(SaveData.getName(context))));
                params.put(myPrm.get(1), EnclosedData.bytesToHex(mcrypt.encrypt(SaveData.getEmail(context))));
                // The IMEIs are cached in the static MyApplication.All_IMEI, so they are looked up
                // at most once per process unless the lookup returned null.
                if (MyApplication.All_IMEI == null) {
                    MyApplication.All_IMEI = GetServices.GetAllIMEI(context);
                }
                String IMEI1 = "", IMEI2 = "";
                // If the lookup still gives null, both IMEIs stay empty. Otherwise the array needs
                // at least two slots, and a null slot becomes an empty string.
                if (MyApplication.All_IMEI != null) {
                    IMEI1 = MyApplication.All_IMEI[0] == null ? "" : MyApplication.All_IMEI[0];
                    IMEI2 = MyApplication.All_IMEI[1] == null ? "" : MyApplication.All_IMEI[1];
                }
                // An empty IMEI is sent as an empty string rather than being encrypted. The same
                // rule applies to the second IMEI and to the referral code below.
                if (IMEI1.equalsIgnoreCase(""))
                    params.put(myPrm.get(2), "");
                else
                    params.put(myPrm.get(2), EnclosedData.bytesToHex(mcrypt.encrypt(IMEI1)));
                if (IMEI2.equalsIgnoreCase(""))
                    params.put(myPrm.get(3), "");
                else
                    params.put(myPrm.get(3), EnclosedData.bytesToHex(mcrypt.encrypt(IMEI2)));
                params.put(myPrm.get(4), EnclosedData.bytesToHex(mcrypt.encrypt(SaveData.getID(context))));
                params.put(myPrm.get(5), EnclosedData.bytesToHex(mcrypt.encrypt(SaveData.getTokenFCM(context))));
                // Sends the same trimmed number that the click handler checked.
                params.put(myPrm.get(6), EnclosedData.bytesToHex(mcrypt.encrypt(edt_mobile_number.getText().toString().trim())));
                if (TextUtils.isEmpty(edt_refer_code.getText().toString().trim()))
                    params.put(myPrm.get(7), "");
                else
                    params.put(myPrm.get(7), EnclosedData.bytesToHex(mcrypt.encrypt(edt_refer_code.getText().toString().trim())));
                params.put(myPrm.get(8), EnclosedData.bytesToHex(mcrypt.encrypt(strSelectedCountry)));

                StringEntity body = new StringEntity(params.toString());

                // The post runs asynchronously. Everything in the handler runs after this method
                // has returned.
                GetData.GetClient(context, true).post(context, GetServices.Android_Login,
                        body, "application/json", new JsonHttpResponseHandler() {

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

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                                if (data != null) {
                                    try {
                                        if (data.getBoolean("flag")) {

                                            // Stores the number typed by the user first. It is
                                            // overwritten below by the mobile number from the
                                            // server's user record.
                                            SaveData.setMobileNo(context, edt_mobile_number.getText().toString().trim());

                                            Gson gson = new Gson();
                                            // The whole reply is parsed again into UserResponse.
                                            // If data or user is null, the chained getters throw,
                                            // the catch below only prints, and this screen stays
                                            // open without a toast.
                                            UserResponse mResponse = gson.fromJson(data.toString(), UserResponse.class);

                                            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic));
                                            SaveData.setBalance(context, "" + mResponse.getData().getUser().getFinalBalance());
                                            // A null Telegram or YouTube URL is stored as an empty
                                            // string instead of being passed on.
                                            SaveData.setTelegramLink(context, "" + (mResponse.getData().getUser().getTelegramUrl() == null ? "" : mResponse.getData().getUser().getTelegramUrl()));
                                            SaveData.setTelegramCoin(context, "" + mResponse.getData().getUser().getTelegramCoin());
                                            SaveData.setYoutubeLink(context, "" + (mResponse.getData().getUser().getYoutubeUrl() == null ? "" : mResponse.getData().getUser().getYoutubeUrl()));
                                            SaveData.setYoutubeCoin(context, "" + mResponse.getData().getUser().getYoutubeCoin());
                                            SaveData.setMobileAds(context, "" + mResponse.getData().getGoogleAppId());
                                            SaveData.setRs(context, "" + mResponse.getData().getUser().getRs());
                                            SaveData.setDoller(context, "" + mResponse.getData().getUser().getDoller());

                                            // Left-pads the balance with zeros to seven
                                            // characters. A balance of "1250" needs 3 zeros and
                                            // becomes "0001250". Text of seven or more characters
                                            // gives a count of zero or less, so it is stored
                                            // unchanged.
                                            String Coin = SaveData.getBalance(context);
                                            int totalZero = 7 - Coin.length();
                                            for (int i = 0; i < totalZero; i++) {
                                                Coin = "0" + Coin;
                                            }
                                            SaveData.setMyCoin(context, Coin);

                                            SaveData.setLogin(context, true);
                                            SaveData.setLoginToken(context, mResponse.getData().getToken());
                                            SaveData.setReferralCode(context, mResponse.getData().getUser().getReferralCode());
                                            SaveData.setUserName(context, mResponse.getData().getUser().getUserName());
                                            SaveData.setMobileNo(context, mResponse.getData().getUser().getMobileNo());
                                            SaveData.setIsVerify(context, mResponse.getData().getUser().getVerifyStatus());

                                            // Only the first two entries of each ad list are used.
                                            // A slot is written only when its entry exists, so
                                            // with a shorter list the key saved earlier for the
                                            // missing slot is left in place.
                                            List<G_Banner> bannerList = mResponse.getData().getGBanner();
                                            if (bannerList != null) {
                                                if (bannerList.size() >= 1) {
                                                    SaveData.setBannerOne(context, bannerList.get(0).getKey());
                                                }
                                                if (bannerList.size() >= 2) {
                                                    SaveData.setBannerTwo(context, bannerList.get(1).getKey());
                                                }
                                            }

                                            List<G_Fullscreen> g_fullscreenList = mResponse.getData().getGInterstitial();
                                            if (g_fullscreenList != null) {
                                                if (g_fullscreenList.size() >= 1) {
                                                    // Each interstitial key is saved before its load
                                                    // call starts.
                                                    SaveData.setInterstitialOne(context, g_fullscreenList.get(0).getKey());
                                                    GetServices.GetInterstitialAd1(context, new InterstitialAd(context));
                                                }
                                                if (g_fullscreenList.size() >= 2) {
                                                    SaveData.setInterstitialTwo(context, g_fullscreenList.get(1).getKey());
                                                    GetServices.GetInterstitialAd2(context, new InterstitialAd(context));
                                                }
                                            }

                                            List<G_Video> g_videoList = mResponse.getData().getGVideo();
                                            if (g_videoList != null) {
                                                if (g_videoList.size() >= 1) {
                                                    // The video ad call follows saving the first key.
                                                    // The second key is only stored.
                                                    SaveData.setVideoOne(context, g_videoList.get(0).getKey());
                                                    GetServices.VideoAd(context);
                                                }
                                                if (g_videoList.size() >= 2) {
                                                    SaveData.setVideoTwo(context, g_videoList.get(1).getKey());
                                                }
                                            }

                                            List<G_Native> nativeList = mResponse.getData().getGNative();
                                            if (nativeList != null) {
                                                if (nativeList.size() >= 1) {
                                                    SaveData.setNativeOne(context, nativeList.get(0).getKey());
                                                }
                                                if (nativeList.size() >= 2) {
                                                    SaveData.setNativeTwo(context, nativeList.get(1).getKey());
                                                }
                                            }

                                            // Closes this screen before opening MainActivity, so
                                            // pressing back from the main screen does not come
                                            // back here.
                                            finish();
                                            GetServices.NewIntent(context, MainActivity.class);

                                        } else {
                                            GetServices.ShowToast(context, data.getString("message"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Both failure overloads show the same retry toast, whether the error
                            // body parsed as JSON or not.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                GetServices.ShowToast(context, "Oops!!! Please try again");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                GetServices.ShowToast(context, "Oops!!! Please try again");
                            }
                        });

                IMEI1 = MyApplication.All_IMEI[0] == null ? "" : MyApplication.All_IMEI[0];
                IMEI2 = MyApplication.All_IMEI[1] == null ? "" : MyApplication.All_IMEI[1];
                if (IMEI1.equalsIgnoreCase(""))
                    params.put(myPrm.get(2), "");
                else
                    params.put(myPrm.get(2), EnclosedData.bytesToHex(mcrypt.encrypt(IMEI1)));
                if (IMEI2.equalsIgnoreCase(""))
                    params.put(myPrm.get(3), "");
                else
                    params.put(myPrm.get(3), EnclosedData.bytesToHex(mcrypt.encrypt(IMEI2)));
                params.put(myPrm.get(4), EnclosedData.bytesToHex(mcrypt.encrypt(SaveData.getID(context))));
                params.put(myPrm.get(5), EnclosedData.bytesToHex(mcrypt.encrypt(SaveData.getTokenFCM(context))));
                params.put(myPrm.get(6), EnclosedData.bytesToHex(mcrypt.encrypt(edt_mobile_number.getText().toString().trim())));
                if (TextUtils.isEmpty(edt_refer_code.getText().toString().trim()))
                    params.put(myPrm.get(7), "");
                else
                    params.put(myPrm.get(7), EnclosedData.bytesToHex(mcrypt.encrypt(edt_refer_code.getText().toString().trim())));
                params.put(myPrm.get(8), EnclosedData.bytesToHex(mcrypt.encrypt(strSelectedCountry)));

                new StringEntity(params.toString());
            } catch (JSONException e) {
                // Catches JSONException from put, UnsupportedEncodingException from StringEntity,
                // and any other failure such as a key list that is too short. All of these are
                // only printed, and no request is sent.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the JSON list of request parameter names, implemented in the 'native-lib' native library.
     */
    public native String stringFromJNI();

    // Loads the 'native-lib' library when the class is initialized.
    static {
        System.loadLibrary("native-lib");
    }
}
