/*
 * Tracks position through the Play services fused location API, driven by a GoogleApiClient that
 * connectClient builds and resetClient drops. requestUpdates opens a timed window: it connects
 * after a delay, and later calls disconnect(true). disconnect removes the location listener and
 * then disconnects. Once updates are registered with mLocationRequest, locationCallback compares
 * each fix with lastLocation. It only moves lastLocation and lastTime, and refreshes service.cmd,
 * when the move is large enough or an update is forced. googleApiClient is the shared state, so
 * every method checks it for null or connection first.
 */
package app.history3

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import app.logging.AppLogger
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.brasavo.lifelog.service.HistoryGeoService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.RemoveUpdatesCallback
import kotlin.math.abs

class GoogleLocationClient(parent: HistoryGeoService) : LocationTracker(parent) {
    /**
     * Must be assigned before updateLocation(true) runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLocationRequest: LocationRequest
    /**
     * Null means no client was built (Play services missing) or resetClient has cleared it.
     */
    @JvmField var googleApiClient: GoogleApiClient? = null

    override fun requestUpdates() {
        // connectClient already calls connect, so the delayed connect below repeats it on the same
        // client.
        if(googleApiClient == null) {
            AppLogger.info("reconnect")
            connectClient()
        }
        GlobalScope.launch(Dispatchers.IO) {
            AppLogger.info("connect - delay=${config.startTime}")
            // Both delays are in seconds; a startTime of 5 waits 5000 ms before connecting.
            delay(config.startTime * 1000L)
            // Safe call: resetClient() may have cleared the client during the delay.
            googleApiClient?.connect()
            // After disconnectInterval seconds disconnect(true) tears the session down, so each
            // request is a bounded connect-then-disconnect window.
            GlobalScope.launch {
                AppLogger.info("disconnect - delay=${config.disconnectInterval}")
                delay(config.disconnectInterval * 1000L)
                disconnect(true)
            }
        }
    }



    override fun connectClient(): Boolean {
        // A client is rebuilt when absent or already connected; an existing unconnected client is
        // reused and just reconnected.
        if(googleApiClient == null || googleApiClient!!.isConnected) {
            val googleAPI = GoogleApiAvailability.getInstance()
            if (googleAPI.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                googleApiClient = GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(LocationConnectionCallbacks(this))
                    .addOnConnectionFailedListener(LocationFailedListener.instance)
                    .build()
            }
            else {
                AppLogger.info("Not Install GooglePlay")
                googleApiClient = null
            }
        }
        // Returns true only when no client could be built, and false once connect has been
        // started.
        if (googleApiClient != null) {
            googleApiClient!!.connect()
        } else {
            return true
        }
        return false
    }

    /**
     * Disconnects and forgets the client, so the next requestUpdates builds a fresh one.
     */
    override fun resetClient() {
        if(googleApiClient != null) {
            googleApiClient!!.disconnect()
            googleApiClient = null
        }
    }

    override fun stop() {

    }


    /**
     * With quiet false, the command object refreshes and notifies before teardown; requestUpdates
     * passes true, so timed disconnects stay silent.
     */
    override fun disconnect(quiet: Boolean) {
        if(googleApiClient == null) {
            AppLogger.info("mGoogleApiClient is Null")
            return
        }
        GlobalScope.launch {
            AppLogger.info("disconnect - delay=${config.startTime}")

            if(!quiet) {
                service.cmd.refresh()
                service.cmd.notifyChanged()
            }
            AppLogger.info("GoogleApiClient.disconnect")
            // Updates are removed first because updateLocation acts only on a connected client;
            // after disconnect the removal would be skipped.
            updateLocation(false)
            googleApiClient?.disconnect()
            client.pendingDbId = -1
        }
    }

    /**
     * The same listener instance is passed to both request and removal, so removeLocationUpdates
     * can match it.
     */
    private val locationCallback: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            AppLogger.info("GoogleApiClient.onLocationChanged")
            if (location == null) {
                AppLogger.info("no location")
                return
            }
            val loc = doubleArrayOf(location.latitude, location.longitude)
            var isUpdate: Boolean
            // Sum of absolute degree differences. For example, lastLocation (35.0, 139.0) and a
            // fix at (35.001, 139.0005) give ld 0.0015 and dist 210.
            val ld = abs(lastLocation[0] - loc[0]) + abs(lastLocation[1] - loc[1])
            // Scales degrees by 140000, e.g. 0.001 degrees gives 140; compared with
            // config.smallestDisplacement.
            val dist = 140000 * ld
            // An update is forced when recording is set or mode is 1, and recording is cleared
            // so only one fix bypasses the distance check.
            isUpdate = if (dist > config.smallestDisplacement || client.recording || service.cmd.mode == 1) {
                client.recording = false
                true
            } else {
                false
            }
            // lastLocation advances only on an update, so small steps add up until their total
            // from the last stored point passes the threshold.
            if (isUpdate) {
                AppLogger.info("update location")
                lastLocation = loc
                lastTime = location.time
            } else {
                AppLogger.info("not update location")
            }
            if (isUpdate) {
                service.cmd.refresh()
                service.cmd.notifyChanged()
            }
        }

    }

    // The fine location permission is checked below before updates are requested.
    @SuppressLint("MissingPermission")
    fun updateLocation(newState: Boolean) {
        if (googleApiClient != null &&
            googleApiClient!!.isConnected
        ) {
            if (!newState) {
                // A failure while removing updates is printed and swallowed, so disconnect still
                // proceeds.
                try {
                    //noinspection MissingPermission
                    LocationServices.FusedLocationApi
                        .removeLocationUpdates(googleApiClient!!, locationCallback)
                        .setResultCallback(RemoveUpdatesCallback.loggingCallback)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val permissionCheck = ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                if (permissionCheck) {
                    LocationServices.FusedLocationApi
                        .requestLocationUpdates(
                            googleApiClient!!,
                            mLocationRequest,
                            locationCallback
                        )
                        .setResultCallback(RemoveUpdatesCallback.silentCallback)
                } else {
                    // Without the permission, no request is made and only a log line records it.
                    AppLogger.info("Permission Fail (GEO)")
                }
            }
        } else {
            AppLogger.info("GoogleApiClient is Null or Not Connected")
        }
    }

}
