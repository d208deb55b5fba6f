package ads.mediation;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.ads.mediation.AbstractAdViewAdapter;

import d.c.b.a.g.a.em2;
import d.c.b.a.g.a.nh;
import d.c.b.a.g.a.nk2;

/**
 * Forwards ad metadata changes from the ad view to the mediation listener.
 */
public final class AdMetadataForwarder extends d.c.b.a.a.b0.a {
    public final AbstractAdViewAdapter adapter;

    public AdMetadataForwarder(AbstractAdViewAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void I() {
        // Does nothing unless both the ad view and listener are present.
        if (AbstractAdViewAdapter.zzb(this.adapter) != null && AbstractAdViewAdapter.zza(this.adapter) != null) {
            em2 adManager = AbstractAdViewAdapter.zzb(this.adapter).a_4;
            Bundle bundle;
            try {
                nk2 remote = adManager.e;
                if (remote != null) {
                    // Without a remote, or when the call fails, an empty bundle is still
                    // forwarded.
                    bundle = remote.l2();
                } else {
                    bundle = new Bundle();
                }
            } catch (RemoteException e) {
                d.c.b.a.c.a.e3("#007 Could not call remote method.", e);
                bundle = new Bundle();
            }

            nh listener = (nh) AbstractAdViewAdapter.zza(this.adapter);
            // Must run on the main UI thread.
            d.c.b.a.c.a.j("#008 Must be called on the main UI thread.");
            d.c.b.a.c.a.k3("Adapter called onAdMetadataChanged.");
            try {
                listener.a.X(bundle);
            } catch (RemoteException e) {
                d.c.b.a.c.a.e3("#007 Could not call remote method.", e);
            }
        }

    }
}
