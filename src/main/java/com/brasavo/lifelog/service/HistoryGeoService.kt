package com.brasavo.lifelog.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.IBinder
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import app.history.HistoryStore
import app.history2.HistoryEntry
import app.history3.GoogleLocationClient
import app.history3.HistoryModeRecorder
import app.history3.LocationTracker
import app.history3.ScreenStateTracker
import app.history3.SensorTracker
import app.history3.TraceConfig
import app.history3.WeatherFetcher
import app.logging.AppLogger
import app.logging.AppUtilsKt
import com.brasavo.lifelog.R

/**
 * Background geo service: keeps the day's trace (HistoryModeRecorder) and gives records the next
 * location fix. Started with the int extras history_geo_action_ / history_geo_mode_ and the
 * string extra history_geo_note_, which [HistoryGeoCommand.sendCommand] dispatches.
 * Every helper is built with this service and reads its members, so the order below matters.
 */
class HistoryGeoService : Service() {
    lateinit var prefs: SharedPreferences
    lateinit var dBAdapter: HistoryStore
    lateinit var mActyCalling: Context
    lateinit var param: TraceConfig
    lateinit var traceCtrl: HistoryModeRecorder
    lateinit var cmd: HistoryGeoCommand
    lateinit var mGApi: LocationTracker
    lateinit var screen: ScreenStateTracker
    lateinit var sensorCtrl: SensorTracker
    lateinit var weather: WeatherFetcher

    /** Set when a new trace record starts; its first fix fetches the weather. */
    var weatherDue = false

    override fun onCreate() {
        super.onCreate()
        AppLogger.logCaller()
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        dBAdapter = HistoryStore(this)
        mActyCalling = this
        param = TraceConfig(this)
        traceCtrl = HistoryModeRecorder(this)
        // the trace record of the last run ("trace_rec_dbid_" is written by resolveDbId)
        traceCtrl.lastDbId = AppUtilsKt.accessIntPref(prefs, 2, "trace_rec_dbid_", -1)
        cmd = HistoryGeoCommand(this)
        mGApi = GoogleLocationClient(this)
        screen = ScreenStateTracker(this)
        sensorCtrl = SensorTracker(this)
        weather = WeatherFetcher(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startInForeground()
        // A sticky restart has no intent: it resumes like a boot start.
        cmd.sendCommand(
            intent?.getIntExtra("history_geo_action_", 0) ?: 0,
            intent?.getIntExtra("history_geo_mode_", -1) ?: -1,
            intent?.getStringExtra("history_geo_note_") ?: ""
        )
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        screen.syncRegistration(false)
        sensorCtrl.setSensorsEnabled(false)
        mGApi.disconnect(false)
        super.onDestroy()
    }

    /**
     * Turns the day's trace on or off. resolveDbId keeps today's record (a new one on a new day);
     * a record that ends gets the step count, a new one starts the steps from 0.
     */
    fun syncTrace(on: Boolean) {
        val before = traceCtrl.lastDbId
        traceCtrl.resolveDbId(5, on)
        val after = traceCtrl.lastDbId
        if (before != after) {
            if (before != -1) dBAdapter.saveItem(HistoryEntry(), 2, " " + weather.describeWalk(0), before)
            if (after != -1) {
                sensorCtrl.stepTracker.steps[0] = 0L
                sensorCtrl.stepTracker.persist()
                // the first fix of the new record is taken whatever the distance
                traceCtrl.recording = true
                weatherDue = true
            }
        }
        screen.syncRegistration(on)
        sensorCtrl.setSensorsEnabled(on)
        if (on) mGApi.requestUpdates() else mGApi.disconnect(false)
    }

    /** Row dbId gets the next fix as its place. */
    fun tagNextFix(dbId: Int) {
        cmd.notifyChanged()
        if (dbId == -1) return
        traceCtrl.pendingDbId = dbId
        mGApi.requestUpdates()
    }

    private fun startInForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel("history_geo", getString(R.string.geo_channel_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, "history_geo")
            .setSmallIcon(R.mipmap.ic_launcher_alarmclock)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.geo_notification_text))
            .build()
        startForeground(1, notification)
    }
}
