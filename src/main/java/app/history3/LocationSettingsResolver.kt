/*
 * Turns a location-settings Status that needs user action into the system resolution dialog. As a
 * (Status) -> Unit it can be passed wherever a status handler function is expected, and invoke
 * simply delegates to showResolution.
 */
package app.history3

import android.content.IntentSender
import com.google.android.gms.common.api.Status
import app.logging.AppLogger
import com.brasavo.lifelog.app.AnalyticsApp

class LocationSettingsResolver(private val locationClient: GoogleLocationClient) :
    (Status) -> Unit {
    override fun invoke(status: Status) {
        showResolution(status)
    }

    /**
     * The dialog is hosted on the activity held by AnalyticsApp, and the result returns there with
     * request code 123. The cast throws if the application is not an AnalyticsApp.
     */
    fun showResolution(status: Status) {
        AppLogger.info("Location settings are not satisfied. Show the user a dialog to upgrade location settings ")
        try {
            val analyticsApp = locationClient.service.application as AnalyticsApp
            status.startResolutionForResult(
                analyticsApp.activity,
                123
            )
        } catch (e: IntentSender.SendIntentException) {
            // Ignore the error.
            AppLogger.info("PendingIntent unable to execute request.")
        }
    }
}
