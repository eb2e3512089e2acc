/*
 * Signs the user in with a Google account, registers that user with the app's server and then
 * routes to the next screen. A button click reuses the last signed-in account; when there is none,
 * the Google sign-in screen is launched with request code 7, and onActivityResult feeds its
 * account back into handleSignInResult. Once there is an account, its profile is saved and
 * SetRegistration posts a JSON body whose field names come from the native library and whose
 * values are encrypted and hex-encoded. While the device is offline, GetNet polls every 200 ms
 * until the network returns, and onDestroy cancels that poll. A successful reply stores the
 * balance, token, profile and ad keys, then opens VerifyLoginActivity or MainActivity.
 */
package com.pellerel.spintoearn.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity
{

    Button btn_login;
    Context context;
    LinearLayout layoutMain;

    /**
     * Built in onCreate with the email scope requested. It launches the sign-in flow and revokes
     * access after some server replies.
     */
    GoogleSignInClient mGoogleSignInClient;

    /**
     * One instance encrypts every value placed in the registration body.
     */
    EnclosedData mcrypt;
    TextView txt_header;
    /**
     * Carries the delayed retries posted by GetNet, and onDestroy clears it.
     */
    Handler handler=new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context=LoginActivity.this;
        mcrypt=new EnclosedData();

        btn_login=findViewById(R.id.btn_login);
        layoutMain=findViewById(R.id.layoutMain);
        txt_header=findViewById(R.id.txt_header);

        GetServices.SetLayoutFont(context,layoutMain);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        btn_login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An account already signed in on the device is reused without showing the sign-in
                // screen. A null result makes handleSignInResult launch that screen instead.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                handleSignInResult(account);
            }
        });

        GetServices.hideProgressDialog();
    }

    /**
     * With an account, each profile field is stored, and any null getter is replaced by an empty
     * string so the stored values are never null. The login is then marked as a Google login and
     * registration continues. With a null account, both flags are cleared and the sign-in intent
     * starts with request code 7, which onActivityResult must match.
     */
    public void handleSignInResult(GoogleSignInAccount account)
    {
        if(account!=null)
        {
            String userId,displayName,givenName,familyName,photoUrl,email;

            userId=(account.getId()!=null)?account.getId():"";
            displayName=(account.getDisplayName()!=null)?account.getDisplayName():"";
            givenName=(account.getGivenName()!=null)?account.getGivenName():"";
            familyName=(account.getFamilyName()!=null)?account.getFamilyName():"";
            // getPhotoUrl gives a Uri, so it is turned into text before it is stored.
            photoUrl=(account.getPhotoUrl()!=null)?account.getPhotoUrl().toString():"";
            email=(account.getEmail()!=null)?account.getEmail():"";

            SaveData.setID(context,userId);
            SaveData.setName(context,displayName);
            SaveData.setGivenName(context,givenName);
            SaveData.setFamilyName(context,familyName);
            SaveData.setPhotoUrl(context,photoUrl);
            SaveData.setEmail(context,email);
            // Login is marked true before the server replies. A successful reply sets it again
            // together with the login token.
            SaveData.setLogin(context,true);
            SaveData.setIsGoogle(context,true);

            SetRegistration();
        }
        else
        {
            SaveData.setLogin(context,false);
            SaveData.setIsGoogle(context,false);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 7);
        }
    }

    /**
     * Reads the name, email and ID back from SaveData, so handleSignInResult must store them
     * first. With no network, GetNetworkStatusWithDialog returns false and GetNet takes over the
     * retrying. Otherwise one POST goes to Android_Login.
     */
    public void SetRegistration()
    {
        if(GetServices.GetNetworkStatusWithDialog(context))
        {
            JSONObject jsonFullObject=new JSONObject();

            // The native string is JSON that Gson maps to MyPrm. Its list is read at indexes 0 to
            // 5 and gives the keys for name, email, the two device IDs, the user ID and the FCM
            // token.
            String jsonLogin=stringFromJNI();

            Gson gson=new Gson();
            MyPrm myPrm=gson.fromJson(jsonLogin,MyPrm.class);
            List<String> myPrms=myPrm.getMyPrm();

            // Stays null if building the request fails; the request is then sent without a body
            StringEntity mEntity=null;
            try
            {
                // Each value is encrypted by mcrypt and then hex-encoded with bytesToHex before it
                // is put under its key.
                jsonFullObject.put(myPrms.get(0),EnclosedData.bytesToHex(mcrypt.encrypt(SaveData.getName(context))));
                jsonFullObject.put(myPrms.get(1),EnclosedData.bytesToHex(mcrypt.encrypt(SaveData.getEmail(context))));

                String SIM1="",SIM2="";

                // The device IDs are read once and cached in MyApplication.All_IMEI, so later
                // registrations reuse the array. If the read returns null, both IDs stay empty.
                if(MyApplication.All_IMEI==null)
                {
                    MyApplication.All_IMEI=GetServices.GetAllIMEI(context);

                    if(MyApplication.All_IMEI!=null)
                    {
                        // Only the first two entries are used, and a null entry becomes an empty
                        // string.
                        SIM1=MyApplication.All_IMEI[0]==null?"":MyApplication.All_IMEI[0];
                        SIM2=MyApplication.All_IMEI[1]==null?"":MyApplication.All_IMEI[1];
                    }

                    // Empty IDs are sent as empty strings without encryption. The others are
                    // encrypted and hex-encoded like the rest of the body.
                    SIM1=SIM1.equalsIgnoreCase("")?"":EnclosedData.bytesToHex(mcrypt.encrypt(SIM1));
                    SIM2=SIM2.equalsIgnoreCase("")?"":EnclosedData.bytesToHex(mcrypt.encrypt(SIM2));

                    jsonFullObject.put(myPrms.get(2),SIM1);
                    jsonFullObject.put(myPrms.get(3),SIM2);
                }
                else
                {
                    // IDs cached by an earlier call go through the same null-to-empty and
                    // encryption steps as in the branch above.
                    SIM1=MyApplication.All_IMEI[0]==null?"":MyApplication.All_IMEI[0];
                    SIM2=MyApplication.All_IMEI[1]==null?"":MyApplication.All_IMEI[1];

                    SIM1=SIM1.equalsIgnoreCase("")?"":EnclosedData.bytesToHex(mcrypt.encrypt(SIM1));
                    SIM2=SIM2.equalsIgnoreCase("")?"":EnclosedData.bytesToHex(mcrypt.encrypt(SIM2));

                    jsonFullObject.put(myPrms.get(2),SIM1);
                    jsonFullObject.put(myPrms.get(3),SIM2);
                }

                jsonFullObject.put(myPrms.get(4), EnclosedData.bytesToHex(mcrypt.encrypt(SaveData.getID(context))));
                jsonFullObject.put(myPrms.get(5), EnclosedData.bytesToHex(mcrypt.encrypt(SaveData.getTokenFCM(context))));

                mEntity = new StringEntity(jsonFullObject.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Only onSuccess with a JSON object is overridden, so a failed request or a reply that
            // is not an object leaves the user on this screen.
            GetData.GetClient(context, false).post(context, GetServices.Android_Login, mEntity, "application/json",new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    if(response!=null)
                    {
                        try
                        {
                            // A true flag means the server accepted the user. A false flag hands
                            // the decision to the code field handled further down.
                            boolean flag=response.getBoolean("flag");
                            if(flag)
                            {
                                // The whole reply is also mapped to UserResponse so the many
                                // fields saved below can use typed getters.
                                UserResponse resp=new Gson().fromJson(response.toString(),UserResponse.class);
                                FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic));

                                // Appending "" turns the numeric values into strings for SaveData,
                                // and null link values are stored as empty strings.
                                SaveData.setBalance(context,resp.getData().getUser().getFinalBalance()+"");
                                SaveData.setTelegramLink(context,""+(resp.getData().getUser().getTelegramUrl()==null?"":resp.getData().getUser().getTelegramUrl()));
                                SaveData.setTelegramCoin(context,""+resp.getData().getUser().getTelegramCoin());
                                SaveData.setYoutubeLink(context,""+(resp.getData().getUser().getYoutubeUrl()==null?"":resp.getData().getUser().getYoutubeUrl()));
                                SaveData.setYoutubeCoin(context,""+resp.getData().getUser().getYoutubeCoin());
                                SaveData.setMobileAds(context,""+resp.getData().getGoogleAppId());
                                SaveData.setRs(context,""+resp.getData().getUser().getRs());
                                SaveData.setDoller(context,""+resp.getData().getUser().getDoller());
                                // Left-pad the balance with zeros to 7 digits
                                String balance=SaveData.getBalance(context);
                                // For example, a balance of "1234" has length 4, so li is 3 and
                                // the loop gives "0001234". A balance of 7 or more digits makes li
                                // zero or negative, so it is stored unchanged.
                                int len=balance.length();
                                int li=7-len;
                                for (int i = 0; i < li; i++)
                                    balance="0"+balance;
                                SaveData.setMyCoin(context,""+balance);

                                SaveData.setLogin(context,true);
                                SaveData.setLoginToken(context,resp.getData().getToken());
                                SaveData.setReferralCode(context,resp.getData().getUser().getReferralCode());
                                SaveData.setUserName(context,resp.getData().getUser().getUserName());
                                SaveData.setMobileNo(context,resp.getData().getUser().getMobileNo());
                                SaveData.setIsVerify(context,resp.getData().getUser().getVerifyStatus());

                                // Each ad list may be null. Only the first two keys of each list
                                // are stored, and a list with one entry leaves the second slot
                                // untouched.
                                List<G_Banner> bannerList=resp.getData().getGBanner();

                                if(bannerList!=null)
                                {
                                    if(bannerList.size()>=1)
                                    {
                                        SaveData.setBannerOne(context,bannerList.get(0).getKey());
                                    }
                                    if(bannerList.size()>=2)
                                    {
                                        SaveData.setBannerTwo(context,bannerList.get(1).getKey());
                                    }
                                }

                                List<G_Fullscreen> interstitialList=resp.getData().getGInterstitial();

                                if(interstitialList!=null)
                                {
                                    if(interstitialList.size()>=1)
                                    {
                                        SaveData.setInterstitialOne(context,interstitialList.get(0).getKey());
                                        // A new InterstitialAd goes to GetInterstitialAd1 right
                                        // after the first key is saved, and the second key does
                                        // the same with GetInterstitialAd2.
                                        GetServices.GetInterstitialAd1(context,new InterstitialAd(context));
                                    }
                                    if(interstitialList.size()>=2)
                                    {
                                        SaveData.setInterstitialTwo(context,interstitialList.get(1).getKey());
                                        GetServices.GetInterstitialAd2(context,new InterstitialAd(context));
                                    }
                                }

                                List<G_Video> videoList=resp.getData().getGVideo();

                                if(videoList!=null)
                                {
                                    if(videoList.size()>=1)
                                    {
                                        SaveData.setVideoOne(context,videoList.get(0).getKey());
                                        // Only the first video key triggers VideoAd, and the
                                        // second key is just stored.
                                        GetServices.VideoAd(context);
                                    }
                                    if(videoList.size()>=2)
                                    {
                                        SaveData.setVideoTwo(context,videoList.get(1).getKey());
                                    }
                                }

                                List<G_Native> nativeList=resp.getData().getGNative();

                                if(nativeList!=null)
                                {
                                    if(nativeList.size()>=1)
                                    {
                                        SaveData.setNativeOne(context,nativeList.get(0).getKey());
                                    }
                                    if(nativeList.size()>=2)
                                    {
                                        SaveData.setNativeTwo(context,nativeList.get(1).getKey());
                                    }
                                }

                                JSONObject data=response.getJSONObject("data");
                                JSONObject user=data.getJSONObject("user");
                                // The mobile number is read from the raw JSON. A JSON null comes
                                // back from getString as the text "null", and the check below
                                // treats it as no number.
                                String mobile=user.getString("mobile_no");

                                if(mobile.equalsIgnoreCase("null"))
                                {
                                    // finish runs before the next screen starts, so Back from that
                                    // screen does not return here. The return skips the
                                    // revokeAccess at the end of the handler for this path only,
                                    // while the MainActivity path falls through to it.
                                    finish();
                                    GetServices.NewIntent(context, VerifyLoginActivity.class);
                                    return;
                                }
                                else
                                {
                                    finish();
                                    GetServices.NewIntent(context, MainActivity.class);
                                }
                            }
                            else
                            {
                                // Code 2 sends the user to VerifyLoginActivity. Any other code
                                // shows the server's message and revokes Google access, so the
                                // next tap finds no signed-in account and opens the sign-in screen
                                // again.
                                int code=response.getInt("code");

                                if(code==2)
                                {
                                    finish();
                                    GetServices.NewIntent(context, VerifyLoginActivity.class);
                                }
                                else
                                {
                                    String message=response.getString("message");
                                    GetServices.ShowToast(context,message);

                                    if(SaveData.getIsGoogle(context))
                                    {
                                        mGoogleSignInClient.revokeAccess();
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // Runs after every branch above, including after a JSONException, except
                        // the path that returned early.
                        if(SaveData.getIsGoogle(context))
                        {
                            mGoogleSignInClient.revokeAccess();
                        }
                    }
                }
            });
        }
        else
        {
            GetNet();
        }
    }

    /**
     * Checks connectivity again every 200 ms without a dialog and calls SetRegistration once the
     * network is back. Each failed check posts only the next one, so at most one check is waiting
     * at a time.
     */
    public void GetNet()
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if(GetServices.GetNetworkStatus(context))
                {
                    SetRegistration();
                }
                else
                {
                    GetNet();
                }
            }
        },200);
    }

    @Override
    protected void onDestroy()
    {
        // the offline poll stops with the screen
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 7 must match the request code passed to startActivityForResult in handleSignInResult.
        if (requestCode == 7) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled. The error is
                // only logged, and the user stays on this screen to tap again.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleSignInResult(account);
            } catch (ApiException e) {
                e.printStackTrace();
                Log.e("GOOGLELOGIN",e.getMessage()+"-");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Implemented in native-lib, which the static block loads when the class is first initialised.
     * It returns the JSON list of request keys that SetRegistration parses.
     */
    public native String stringFromJNI();
    static {
        System.loadLibrary("native-lib");
    }
}
