/*
 * Builds a single-pane settings screen from pref_general and pref_base and shows each bound
 * setting's stored value as its summary. onPostCreate loads both resources before binding keys,
 * because findPreference only finds preferences already added to the screen. updateSummary
 * attaches summaryListener and pushes the stored value through it once, so summaries are right
 * before any edit. Leaving the screen starts HistoryGeoService with zero action and mode extras.
 */
package com.brasavo.lifelog

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceCategory
import android.preference.PreferenceManager
import com.brasavo.lifelog.app.AnalyticsApp
import com.brasavo.lifelog.service.HistoryGeoService
import app.logging.AppLogger

class SettingsActivity : PreferenceActivity() {

    internal val summaryListener = PreferenceSummaryListener()

    override fun onIsMultiPane(): Boolean {
        return false
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {

        super.onPostCreate(savedInstanceState)

        var storageContext: Context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            storageContext = createDeviceProtectedStorageContext()
        } else {
            storageContext = this@SettingsActivity
        }

        /*
        レガシーの分の設定をロード
         */
        var prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(storageContext)
        val key = "expand_omake"
        val omake = prefs.getString(key, "")!!
        // An unset value becomes 0; any other text must parse as an Int, e.g. "12" gives 12, while
        // "abc" makes toInt throw NumberFormatException and aborts onPostCreate.
        val iOmake = if (omake.isEmpty()) 0 else omake.toInt()
        AppLogger.info("iWork=" + iOmake)

        // pref_general.xmlから設定ロード
        addPreferencesFromResource(R.xml.pref_general)

        // Bind the summaries of Legacy preferred category,
        // use Expanded to version
        val pfc = PreferenceCategory(this)
        // The category has no title or children; added between the two resource loads, it
        // separates pref_general's items from pref_base's.
        preferenceScreen.addPreference(pfc)
        addPreferencesFromResource(R.xml.pref_base)

        run {
            // This listener on "expand_omake" is replaced by SummaryChangeListener at the end of
            // onPostCreate, so summaryListener only sets its initial summary.
            val preference =  findPreference(key)
            updateSummary(preference)
        }

        run  {
            val key = "trace_smallestdisplacement"
            val preference =  findPreference(key)
            updateSummary(preference)
        }

        run  {
            val key = "trace_interval_scan"
            val preference =  findPreference(key)
            updateSummary(preference)
        }

        run  {
            val key = "trace_interval_disconnect"
            val preference =  findPreference(key)
            updateSummary(preference)
        }

        run  {
            val key = "trace_interval_screenon"
            val preference =  findPreference(key)
            updateSummary(preference)
        }

        run  {
            val key = "trace_map_skip_same_location_dist"
            val preference =  findPreference(key)
            updateSummary(preference)
        }

        run {
            val key = "expand_omake"
            // The cast throws ClassCastException unless "expand_omake" is an EditTextPreference;
            // after this, edits show "accept : value".
            val preference =  findPreference(key) as EditTextPreference
            preference.setOnPreferenceChangeListener(SummaryChangeListener.instance)
        }
    }

    /**
     * The cast requires the Application to be AnalyticsApp.
     */
    protected override fun onStart() {

        super.onStart()
        (application as AnalyticsApp).logEvent(SettingsActivity::class.java.simpleName, "start", "")
    }

    override protected fun onStop() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putInt("history_geo_action_", 0)
        bundle.putInt("history_geo_mode_", 0)
        intent.setClass(this, HistoryGeoService::class.java)
        intent.putExtras(bundle)
        // On O and later the service must call startForeground soon after starting, or the system
        // stops the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        super.onStop()
    }

    /**
     * 設定値 を、サマリーに表示されるようにバインディングします。<br></br>
     * バインディングすると、サマリーの内容は
     * [SettingsActivity.summaryListener.onPreferenceChange] によって生成されるようになります
     */
    private fun updateSummary(preference: Preference) {

        preference.onPreferenceChangeListener = summaryListener

        val sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(preference.context)

        // A missing key yields "", which for a ListPreference finds no entry unless an entry value
        // is empty, so the summary is cleared to null.
        val preferenceString = sharedPreferences.getString(preference.key, "")!!
        summaryListener.onPreferenceChange(preference, preferenceString)
    }
}
