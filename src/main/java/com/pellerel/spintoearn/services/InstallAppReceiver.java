/*
 * Listens for package broadcasts and, when an install arrives while an advertised-app download is
 * pending, credits it. A download is pending only when the static GetServices flag and the saved
 * spinner-download setting are both set. The receiver clears both, records the package, marks
 * today's download mission complete, then calls AddBalance. AddBalance takes the request's field
 * names from JSON returned by the native library and sends encrypted, hex-encoded values for the
 * action and the package. A successful server reply carries the new balance, which is saved
 * locally.
 */
package com.pellerel.spintoearn.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pellerel.spintoearn.Activities.TodayMissionActivity;
import com.pellerel.spintoearn.Model.MyPrm;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallAppReceiver extends BroadcastReceiver {

    String packageName = "";
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            try {

                mContext = context;
                // For package broadcasts the data URI has the form package:<name>, so the
                // scheme-specific part is the package name; an intent with no data throws here and
                // is caught by the outer handler.
                packageName = intent.getData().getSchemeSpecificPart();

                if (packageName != null || packageName != "" || !packageName.equalsIgnoreCase("")) {

                    // Both the in-memory flag and the persisted flag must be set, so an install is
                    // credited only while a download mission is pending.
                    if (GetServices.isAdsAppInstall && SaveData.getSpinnerDownload(context)) {

                        // Both flags are cleared before the network call, so another install
                        // broadcast arriving during the request does not post a second time.
                        SaveData.setSpinnerDownload(context, false);
                        GetServices.isAdsAppInstall = false;
                        GetServices.adsPackageName = packageName;
                        TodayMissionActivity.CompleteDownload = 1;
                        SaveData.setSpinnerDownloadCount(context, 1);

                        final PackageManager pm = context.getPackageManager();
                        ApplicationInfo ai;
                        try {
                            ai = pm.getApplicationInfo(packageName, 0);
                        } catch (final PackageManager.NameNotFoundException e) {
                            ai = null;
                        }
                        // Falls back to a placeholder label when the package cannot be resolved;
                        // the label is handed to AddBalance, but the request body uses only the
                        // package name.
                        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

                        AddBalance(context, packageName, applicationName);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("package_name", "" + e.toString());
            }
        }
    }

    // ---- calling native method ------------------
    static {
        // Runs once when the class is initialised, so the library is loaded before stringFromJNI
        // can be called.
        System.loadLibrary("native-lib");
    }

    public static native String stringFromJNI();

    public void AddBalance(final Context mContext, String packageName, String appName) {
        // Nothing is sent when GetNetworkStatusWithDialog reports no connection.
        if (GetServices.GetNetworkStatusWithDialog(mContext)) {

            Gson gson = new Gson();
            String json = stringFromJNI();
            // The native string is parsed as a MyPrm whose list supplies the JSON field names:
            // element 0 keys the encrypted action value and element 1 keys the encrypted package
            // name.
            MyPrm myPrm = gson.fromJson(json, MyPrm.class);
            List<String> lst_prm = myPrm.getMyPrm();

            EnclosedData enclosedData = new EnclosedData();
            JSONObject jsonParams = new JSONObject();

            try {
                jsonParams.put(lst_prm.get(0), EnclosedData.bytesToHex(enclosedData.encrypt("download")));
                jsonParams.put(lst_prm.get(1), EnclosedData.bytesToHex(enclosedData.encrypt(packageName)));

                StringEntity entity = new StringEntity(jsonParams.toString());

                // The response callbacks run asynchronously, so the stored balance changes only
                // after this method has returned.
                GetData.GetClient(mContext, true).post(mContext, GetServices.AdvertiseView, entity, "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response != null) {
                            try {
                                // Only a true flag with a data object updates the stored balance;
                                // a missing key throws JSONException, which is only logged and
                                // shows no toast.
                                if (response.getBoolean("flag")) {
                                    JSONObject jData = response.getJSONObject("data");

                                    SaveData.setBalance(mContext, jData.getString("final_balance"));
                                    GetServices.ShowToast(mContext, "Thank you for installing app");

                                } else {
                                    GetServices.ShowToast(mContext, "Oops!!! Please try again");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            GetServices.ShowToast(mContext, "Oops!!! Please try again");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        GetServices.ShowToast(mContext, "Oops!!! Please try again");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        GetServices.ShowToast(mContext, "Oops!!! Please try again");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
