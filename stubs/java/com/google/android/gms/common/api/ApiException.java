// Stand-in for com.google.android.gms.common.api.ApiException (Google Play services / Firebase are not available here):
// the failure of a Google API call, with its status code (e.g. 12501: sign-in cancelled).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
