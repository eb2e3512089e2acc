// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Play services / Firebase are not available here):
// gives the sign-in Intent and forgets the signed-in account on revokeAccess().
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** The account picker; whoever answers it returns the chosen account in the result Intent's extras. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
