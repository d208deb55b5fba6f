package com.brasavo.lifelog.service

import android.content.Intent
import android.os.AsyncTask
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.history.ui.HistoryExchangeObj
import app.history2.HistoryEntry
import app.logging.AppLogger
import com.google.gson.Gson

/** The geo service's commands (the `cmd` its helpers call). */
class HistoryGeoCommand(private val service: HistoryGeoService) {

    /** 1 while a row waits for the next fix (taken whatever the distance), else 0. */
    val mode: Int
        get() = if (service.traceCtrl.pendingDbId != -1) 1 else 0

    /**
     * Runs one start request. Actions: 0 start/boot (mode 0: settings changed), 1 record the
     * entry of prefs slot 1 (mode 0) or a quick place record (mode -1), 2 trace on (mode 1) or
     * off, 8 shared photos, 10 shared text, 11 tag row `mode`, 99 screen resumed, 110 screen on.
     */
    fun sendCommand(action: Int, mode: Int, note: String) {
        AppLogger.info("action=$action,mode=$mode,note=$note")
        val s = service
        when (action) {
            0 -> {
                if (mode == 0) {
                    s.param.loadSettings()
                    s.mGApi.resetClient()
                }
                if (s.traceCtrl.lastDbId != -1) s.syncTrace(true)
            }
            1 -> {
                val entry = HistoryEntry()
                if (mode == 0) entry.load(s.prefs, 1) else entry.set(5, -1L, 0, "", 0)
                val id = s.dBAdapter.saveItem(entry, 1, "", -1)
                // an entry that brings its own place (from the map) keeps it
                s.tagNextFix(if (entry.place.isEmpty()) id else -1)
            }
            2 -> s.syncTrace(mode == 1)
            8 -> {
                val json = s.prefs.getString("HistoryExchangeObj", null) ?: return
                s.prefs.edit().remove("HistoryExchangeObj").apply()
                for (entry in Gson().fromJson(json, HistoryExchangeObj::class.java).objs) {
                    s.dBAdapter.saveItem(entry, 1, "", -1)
                }
                notifyChanged()
            }
            10 -> if (note.isNotEmpty()) {
                val entry = HistoryEntry()
                entry.set(7, -1L, 0, note, 0)
                s.tagNextFix(s.dBAdapter.saveItem(entry, 1, "", -1))
            }
            11 -> s.tagNextFix(mode)
            110 -> s.mGApi.requestUpdates()
        }
    }

    /** Writes the last fix: as the place of the row waiting for it, and as a trace line. */
    fun refresh() {
        val s = service
        val loc = s.mGApi.lastLocation
        if (loc[0] == -1.0 && loc[1] == -1.0) return
        val latLon = "${loc[0]},${loc[1]}"
        val pending = s.traceCtrl.pendingDbId
        if (pending != -1) {
            val entry = HistoryEntry()
            entry.place = latLon
            s.dBAdapter.updateItem(entry, pending, 2)
            s.traceCtrl.pendingDbId = -1
        }
        if (s.traceCtrl.lastDbId != -1) {
            // saveItem adds "\n[HH:mm]": the map reads "[HH:mm] lat,lon"
            s.dBAdapter.saveItem(HistoryEntry(), 2, " $latLon", s.traceCtrl.lastDbId)
            if (s.weatherDue) {
                s.weatherDue = false
                // doInBackground takes its params as a String[]
                @Suppress("UNCHECKED_CAST")
                (s.weather.WeatherTask() as AsyncTask<String, Any, Any>).execute()
            }
        }
    }

    /** Tells the history list to reload. */
    fun notifyChanged() {
        LocalBroadcastManager.getInstance(service).sendBroadcast(Intent("list_update"))
    }

    /** Inserts today's trace record (activity recordType, sub-type subType, entry type recordType: the map draws type 5 as a route) and returns its id. */
    fun createRecord(subType: Int, recordType: Int): Int {
        val entry = HistoryEntry()
        entry.set(recordType, System.currentTimeMillis(), subType, "", recordType)
        return service.dBAdapter.saveItem(entry, 1, "", -1)
    }
}
