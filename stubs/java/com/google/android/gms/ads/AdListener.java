// Stand-in for com.google.android.gms.ads.AdListener (Google Play services / Firebase are not available here):
// the ad callbacks; the stand-in ads call onAdLoaded/onAdOpened, a host may call the others as a person would.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
