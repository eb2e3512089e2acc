/*
 * Lets the user send a help-support query with an optional pair of images. On create it fetches
 * query types into a spinner, inserts a placeholder entry with id 0 at the top, and wires the two
 * image slots and the submit button. Picking an image opens the gallery; onActivityResult turns
 * the returned URI into a file path, stores it in SelectedFile1 or SelectedFile2 and previews it.
 * Submitting requires a non-zero type and a non-blank message, and SendQuery then posts a
 * multipart request whose field names come from a JSON list returned by the native method. A
 * failed network check while loading types starts a 500 ms handler retry loop, and tapping the
 * answer layout opens AnswerFragment.
 */
package com.pellerel.spintoearn.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pellerel.spintoearn.Model.MyPrm;
import com.pellerel.spintoearn.Model.QueryTypeData;
import com.pellerel.spintoearn.Model.QueryTypeResponse;
import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.services.EnclosedData;
import com.pellerel.spintoearn.services.GetData;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity that handles clicks on imgOne, imgSecond and btnSubmit through the switch in
 * onClick.
 */
public class QueryFragment extends AppCompatActivity implements View.OnClickListener{
    Context context;
    Handler handler;
    Button btnBanner,btnSubmit;
    ImageView img_icon;
    ImageView imgOne,imgSecond;
    LinearLayout divMain,AdLinear;
    /**
     * onCreate sets this to a fresh object, so the submit check never reads null before the
     * spinner reports a selection.
     */
    QueryTypeData SelectedType;
    /**
     * One file per image slot. Null means that slot has no image, and both are cleared after a
     * successful submit.
     */
    File SelectedFile1,SelectedFile2;
    /**
     * Server list with the placeholder at index 0. Spinner positions map directly to indexes in
     * this list.
     */
    List<QueryTypeData> AllQueryType;
    SpinnerAdapter adapter;
    LinearLayout layout_answer;
    EditText txtMessage;
    Spinner ddlSelectType;
    TextView txt_header,txt_balance;
    EnclosedData mcrypt;

    static {
        // Loads the native library once, when the class is initialised, so stringFromJNI can be
        // called later.
        System.loadLibrary("native-lib");
    }

    /**
     * Retry step for the query-type fetch. It reloads the types once the plain network check
     * passes, and otherwise reposts itself 500 ms later.
     */
    public Runnable runnable =new Runnable() {
        @Override
        public void run() {
            if(GetServices.GetNetworkStatus(context))
            {
                GetQueryType();
            }
            else
            {
                GetNet();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_fragment);
        context = QueryFragment.this;
        AdLinear = findViewById(R.id.AdLinear);
        btnBanner = findViewById(R.id.btnBanner);
        btnSubmit = findViewById(R.id.btnSubmit);
        ddlSelectType = findViewById(R.id.ddlSelectType);
        divMain = findViewById(R.id.divMain);
        imgOne = findViewById(R.id.imgOne);
        imgSecond = findViewById(R.id.imgSecond);
        img_icon = findViewById(R.id.img_icon);
        layout_answer = findViewById(R.id.layout_answer);
        txtMessage = findViewById(R.id.txtMessage);
        txt_balance = findViewById(R.id.txt_balance);
        txt_header = findViewById(R.id.txt_header);

        handler = new Handler();
        // Starts with a type object before any server data arrives. The submit check reads its id.
        SelectedType = new QueryTypeData();
        mcrypt = new EnclosedData();
        GetServices.BannerAD(context,AdLinear, SaveData.getBannerOne(context),btnBanner);
        GetServices.SetLayoutFont(context,divMain);
        // Wires the listeners and starts the first query-type fetch.
        FirstLoad();
        // Keeps the soft keyboard hidden when the screen opens, even though the message field is
        // present.
        QueryFragment.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        txt_balance.setText(SaveData.getBalance(context));
        txt_header.setText(getString(R.string.stHelpSupport));
        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layout_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the answer history screen.
                GetServices.NewIntent(context,AnswerFragment.class);
            }
        });

    }

    public void FirstLoad(){
        imgOne.setOnClickListener(this);
        imgSecond.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // The spinner gets an adapter only after AllQueryType is set, so a selection event always
        // finds the list filled. Position 0 selects the placeholder.
        ddlSelectType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelectedType = AllQueryType.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        GetQueryType();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.imgOne:
                if(GetServices.IsPermissionsAllowed(context))
                {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 220 marks the first image slot in onActivityResult, and 250
                    // marks the second.
                    startActivityForResult(pickPhoto, 220);
                }
                else {
                    // Without permission, this only makes the request. The user has to tap the
                    // slot again after granting it.
                    GetServices.RequestPermission(QueryFragment.this);
                }
                break;
            case R.id.imgSecond:
                if(GetServices.IsPermissionsAllowed(context))
                {
                    Intent pickPhotoTwo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhotoTwo, 250);
                }
                else {
                    GetServices.RequestPermission(QueryFragment.this);
                }
                break;
            case R.id.btnSubmit:
                // Id 0 is the placeholder. For example, leaving "Select Query" selected shows this
                // toast and sends nothing.
                if(SelectedType.getId()==0)
                {
                    GetServices.ShowToast(context,"Please select your query type");
                }
                else if(TextUtils.isEmpty(txtMessage.getText().toString().trim()))
                {
                    // Because the text is trimmed, a message of only spaces also counts as empty.
                    txtMessage.setError("Please enter your query");
                }
                else {
                    SendQuery();
                }
                break;
        }
    }

    public void SendQuery(){
        // If the check fails, nothing is sent and, unlike GetQueryType, no retry is scheduled.
        if (GetServices.GetNetworkStatusWithDialog(context))
            {
               // Request parameter names come from the native library
               Gson gson = new Gson();
                // The native string is parsed as JSON into MyPrm. Indexes 0 to 3 of its list name
                // the fields for type id, message, first file and second file.
                MyPrm myPrm = gson.fromJson(stringFromJNI(), MyPrm.class);
                List<String> myPrmData=myPrm.getMyPrm();
                RequestParams parameter = new RequestParams();
                // The type id is sent as its decimal string.
                parameter.add(myPrmData.get(0), ""+SelectedType.getId());
                parameter.add(myPrmData.get(1), txtMessage.getText().toString().trim());
                // Chosen images fill field 2 first, then field 3, and an empty slot is sent as an
                // empty string. For example, with only the second image picked, field 2 carries
                // SelectedFile2 and field 3 is empty. If a file cannot be opened, its exception is
                // printed and that field is left out.
                if(SelectedFile1!=null)
                {
                    try {
                        parameter.put(myPrmData.get(2), SelectedFile1);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if(SelectedFile2!=null)
                    {
                        try {
                            parameter.put(myPrmData.get(3), SelectedFile2);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        parameter.add(myPrmData.get(3), "");
                    }
                }
                else {
                    if(SelectedFile2!=null)
                    {
                        try {
                            parameter.put(myPrmData.get(2), SelectedFile2);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        parameter.add(myPrmData.get(3), "");
                    }
                    else {
                        parameter.add(myPrmData.get(2), "");
                        parameter.add(myPrmData.get(3), "");
                    }
                }

                // POST to the help-support request endpoint. A progress dialog stays up from
                // onStart to onFinish.
                GetData.GetClient(context, true).post(GetServices.HelpSupportRequest, parameter, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response != null) {
                                // On success, the files and message are cleared, and the spinner
                                // gets a new adapter over the same list so it shows the
                                // placeholder at position 0 again.
                                if (response.getBoolean("flag")) {
                                    SelectedFile1=null;
                                    SelectedFile2=null;
                                    txtMessage.setText("");
                                    adapter = new SpinnerAdapter(QueryFragment.this, R.layout.query_fragment_cell, R.id.lblTitle, AllQueryType);
                                    ddlSelectType.setAdapter(adapter);
                                    // The server's "message" is shown as a toast whether "flag" is
                                    // true or false.
                                    GetServices.ShowToast(context, response.getString("message"));
                                }
                                else {
                                    GetServices.ShowToast(context, response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        GetServices.ShowToast(context, "Oops!!! Please try again");
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        GetServices.ShowToast(context, "Oops!!! Please try again");
                    }
                });
            }
    }

    public void GetQueryType() {
        if (GetServices.GetNetworkStatusWithDialog(context)) {
            GetData.GetClient(context, true).get(context, GetServices.GetQueryType, null, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response != null) {
                            if (response.getBoolean("flag")) {
                                Gson gson = new Gson();
                                QueryTypeResponse queryTypeResponse = gson.fromJson(response.toString(), QueryTypeResponse.class);
                                // The placeholder is inserted at index 0, which shifts every
                                // server item down by one; server item i ends up at spinner
                                // position i + 1.
                                AllQueryType = queryTypeResponse.getData();
                                QueryTypeData queryTypeData=new QueryTypeData();
                                queryTypeData.setId(0);
                                queryTypeData.setName("Select Query");
                                AllQueryType.add(0,queryTypeData);
                                adapter = new SpinnerAdapter(QueryFragment.this, R.layout.query_fragment_cell, R.id.lblTitle, AllQueryType);
                                ddlSelectType.setAdapter(adapter);
                            }
                            else {
                                // When "flag" is false, only the server message is shown, and any
                                // earlier spinner content stays.
                                GetServices.ShowToast(context, response.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    GetServices.ShowToast(context, "Oops!!! Please try again");
                }
            });
        } else {
            // Starts the 500 ms retry loop, which calls this method again once the network is
            // back.
            GetNet();
        }
    }

    public void GetNet() {
        // Each call queues another run. onDestroy removes all pending copies.
        handler.postDelayed(runnable, 500);
    }

    @Override
    public void onDestroy() {
        // Pending retries are removed so the runnable never fires for a destroyed screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, and only the two known request codes are handled.
        if (resultCode == RESULT_OK) {
            if(requestCode==220)
            {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    Cursor cursor = null;
                    try {
                        // Looks up the file-system path of the picked image from the media DATA
                        // column. A null cursor or a missing column throws, and the catch below
                        // absorbs it.
                        cursor = context.getContentResolver().query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        String selectedImagePath = cursor.getString(columnIndex);
                        // The path is only wrapped in a File here. Whether it can be read surfaces
                        // at upload, where FileNotFoundException is caught.
                        SelectedFile1=new File(selectedImagePath);
                        // Previews the picked file in the first slot, scaled with fitCenter.
                        Glide.with(context).load(SelectedFile1).apply(RequestOptions
                                .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).fitCenter()).into(imgOne);
                    } catch (Throwable e) {
                        // an unreadable selection is ignored
                    } finally {
                        // The cursor is closed on every path, including a failed lookup.
                        if (cursor != null)
                            cursor.close();
                    }
                }
            }
            // Same lookup for the second slot. The result goes into SelectedFile2 and previews in
            // imgSecond.
            if(requestCode==250)
            {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    Cursor cursor = null;
                    try {
                        cursor = context.getContentResolver().query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        String selectedImagePath = cursor.getString(columnIndex);
                        SelectedFile2=new File(selectedImagePath);
                        Glide.with(context).load(SelectedFile2).apply(RequestOptions
                                .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).fitCenter()).into(imgSecond);
                    } catch (Throwable e) {
                        // an unreadable selection is ignored
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Spinner adapter that draws the closed view and each dropdown row with the same layout and
     * the custom regular font.
     */
    public class SpinnerAdapter extends ArrayAdapter<QueryTypeData> {
        List<QueryTypeData> AdapterList;
        public int mResource;
        LayoutInflater inflater;
        /**
         * The text view id is passed only to the superclass. createItemView fills lblType itself.
         */
        public SpinnerAdapter(Activity context, int resourceId, int textViewId, List<QueryTypeData> list){
            super(context,resourceId,textViewId, list);
            mResource = resourceId;
            inflater = context.getLayoutInflater();
            AdapterList=list;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent){
            return createItemView(position, convertView, parent);
        }
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent){
            return createItemView(position, convertView, parent);
        }
        private View createItemView(int position, View convertView, ViewGroup parent){
            // Inflates a new view on every call, ignoring convertView, so each row is built and
            // styled from scratch.
            final View view = inflater.inflate(mResource, parent, false);
            TextView typeName = view.findViewById(R.id.lblType);
            typeName.setText(AdapterList.get(position).getName());
            // The font is taken using the outer activity's context field.
            typeName.setTypeface(GetServices.CustomRegularFont(context));
            return view;
        }
    }

    /**
     * Returns the JSON text that SendQuery parses into MyPrm for its request field names.
     */
    public native String stringFromJNI();
}
