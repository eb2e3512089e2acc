// Stand-in for com.google.android.gms.ads.AdSize (Google Play services / Firebase are not available here):
// the members the app uses.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
