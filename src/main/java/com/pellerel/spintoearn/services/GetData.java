package com.pellerel.spintoearn.services;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Builds the HTTP client for the API calls.
 */
public class GetData {

    /**
     * A new client on each call. With withToken the stored login token goes in the "token" header,
     * by which the server knows the user.
     */
    public static AsyncHttpClient GetClient(Context context, boolean withToken) {
        AsyncHttpClient client = new AsyncHttpClient();
        if (withToken) {
            client.addHeader("token", SaveData.getLoginToken(context));
        }
        return client;
    }
}
