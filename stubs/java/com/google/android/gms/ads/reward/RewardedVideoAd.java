// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd (Google Play services / Firebase are not available here):
// the member the app uses.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest request);
}
