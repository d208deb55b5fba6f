/*
 * Holds one interstitial ad that initialize() creates and starts loading; interstitialAd stays
 * null until initialize runs, and calling it again replaces the ad with a new one.
 */
package app.backup;

import android.content.Context;

import com.brasavo.lifelog.R;
import com.brasavo.lifelog.about.AdsInitializer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class DriveHolder {
    public InterstitialAd interstitialAd;

    // Creates the interstitial shown on leaving the About screen and starts loading it.
    public void initialize(Context context) {
        // The application context is stored in the static field so that it does not keep the
        // passed screen alive.
        AdsInitializer.context = context.getApplicationContext();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.about_interstitial_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
