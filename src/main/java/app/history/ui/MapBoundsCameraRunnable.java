/*
 * Moves the fragment's GoogleMap camera. With cameraAll set, it fits the whole bounds; otherwise
 * it centers on the bounds at zoom 16. Both paths read the fragment's bounds and map, so it must
 * run only after both are set. Missing bounds raise an UninitializedPropertyAccessException, and a
 * missing map fails the null check.
 */
package app.history.ui;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.brasavo.lifelog.history.HistoryMapGrpFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import kotlin.jvm.internal.Intrinsics;

public final class MapBoundsCameraRunnable implements Runnable {

    public final HistoryMapGrpFragment.DataLoader owner;

    public MapBoundsCameraRunnable(HistoryMapGrpFragment.DataLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        CameraUpdate c;

        HistoryMapGrpFragment fragment = this.owner.fragment;

        if (fragment.cameraAll) {

            LatLngBounds bounds = fragment.bounds;
            if (bounds != null) {
                    // 10 is the padding, in pixels, kept between the bounds and the map edge.
                    c = CameraUpdateFactory.newLatLngBounds(bounds, 10);
                Intrinsics.checkNotNullExpressionValue(c, "CameraUpdateFactory.newLatLngBounds(mBounds, 10)");
            } else {

                Intrinsics.throwUninitializedPropertyAccessException("mBounds");
                throw null;
            }

        } else {

            LatLngBounds bounds = fragment.bounds;
            if (bounds != null) {

                // center of the bounds, handling bounds that cross the antimeridian
                LatLng southwest = bounds.southwest;
                double south = southwest.latitude;
                LatLng northeast = bounds.northeast;
                // The latitude center is a plain average, since latitudes do not wrap.
                double centerLat = (south + northeast.latitude) / 2.0d;
                double east = northeast.longitude;
                double west = southwest.longitude;
                // Example: west 170 and east -170 cross the antimeridian, so east becomes 190 and
                // the center longitude is (190 + 170) / 2 = 180.
                if (west > east) {

                    east += 360.0d;
                }
                c = CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, (east + west) / 2.0d), 16.0f);
                Intrinsics.checkNotNullExpressionValue(c, "CameraUpdateFactory.newL\u2026Zoom(mBounds.center, 16f)");

            } else {

                Intrinsics.throwUninitializedPropertyAccessException("mBounds");
                throw null;
            }
        }


        GoogleMap map = this.owner.fragment.map;

        Intrinsics.checkNotNull(map);


            // moveCamera jumps to the new view without animation.
            map.moveCamera(c);

    }
}
