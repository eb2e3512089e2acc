// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Google Play services / Firebase are not available here):
// the members the app uses.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
