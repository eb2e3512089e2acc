/*
 * Checks that an interstitial loaded through GetServices stays loaded over three CashOut screens
 * and no longer reports loaded after the fourth.
 */
package com.pellerel.spintoearn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.InterstitialAd;
import com.pellerel.spintoearn.Activities.CashOutActivity;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The interstitial shows on every fourth screen that counts (CashOut, Transfer, ...). */
public class AdsTest extends AppTestBase {

    @Test
    public void interstitialShowsOnFourthScreen() {
        // The counter is static and outlives earlier tests in the same JVM, so it is zeroed to
        // make this screen count start at one.
        GetServices.AdShowCount = 0;
        SaveData.setInterstitialOne(app(), "interstitial-key");
        GetServices.GetInterstitialAd1(app(), new InterstitialAd(app()));
        InterstitialAd ad = GetServices.interstitialAd1;
        for (int i = 0; i < 3; i++) {
            Robolectric.setupActivity(CashOutActivity.class);
            assertTrue(ad.isLoaded());
        }
        Robolectric.setupActivity(CashOutActivity.class);
        assertFalse(ad.isLoaded());
    }
}
