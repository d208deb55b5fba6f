/*
 * Holds a single ad-view adapter reference in a final field, fixed at construction.
 */
package ads.mediation;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class AdapterRef {
    public final AbstractAdViewAdapter adapter;

    public AdapterRef(AbstractAdViewAdapter adapter) {
        this.adapter = adapter;
    }
}
