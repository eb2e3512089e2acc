// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Play services / Firebase are not available here):
// the account chosen by the person, as read by GoogleSignIn from the sign-in result Intent.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id, displayName, givenName, familyName, email;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String displayName, String givenName, String familyName, String email, Uri photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
