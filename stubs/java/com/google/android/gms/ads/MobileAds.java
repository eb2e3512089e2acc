// Stand-in for com.google.android.gms.ads.MobileAds (Google Play services / Firebase are not available here):
// hands out a rewarded video ad that loads at once and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            @Override
            public void loadAd(String adUnitId, AdRequest request) {
            }
        };
    }
}
