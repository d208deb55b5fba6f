package ads.mediation;

import android.os.Bundle;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

/**
 * Forwards ad metadata changes from the ad view to the mediation listener.
 */
public final class AdMetadataForwarder extends AdMetadataListener {
    public final InterstitialAd adView;
    public final MediationRewardedVideoAdListener listener;

    public AdMetadataForwarder(InterstitialAd adView, MediationRewardedVideoAdListener listener) {
        super();
        this.adView = adView;
        this.listener = listener;
    }

    @Override
    public final void onAdMetadataChanged() {
        // Does nothing unless both the ad view and listener are present.
        if (this.adView != null && this.listener != null) {
            // Without metadata an empty bundle is still forwarded; the listener must be called on
            // the main UI thread.
            Bundle bundle = this.adView.getAdMetadata();
            this.listener.zzb(bundle);
        }

    }
}
