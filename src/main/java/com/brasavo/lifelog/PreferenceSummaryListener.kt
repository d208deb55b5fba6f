package com.brasavo.lifelog

import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference

/**
 * 設定値を変更された時に実行されるクラス。<br></br>
 * 画面の設定項目のサマリーは、このクラスの onPreferenceChange によって決定されます
 */
internal class PreferenceSummaryListener : Preference.OnPreferenceChangeListener {

    /**
     * Always returns true, so every change is saved; this only refreshes the summary.
     */
    override fun onPreferenceChange(preference: Preference, value: Any): Boolean {

        val stringValue = value.toString()
        var summary: CharSequence? = stringValue

        if (preference is ListPreference) {

            // For list preferences, look up the correct display value in
            // the preference's 'entries' list (since they have separate labels/values).
            val listPreference = preference
            val prefIndex = listPreference.findIndexOfValue(stringValue)
            if (prefIndex >= 0) {
                // Shows the human-readable label, not the stored value; a value not in entryValues
                // leaves the summary blank.
                summary = listPreference.entries[prefIndex]
            } else {
                summary = null
            }

        } else if (preference is EditTextPreference) {

            // For EditTextPreference, the summary is just the plain text preference value.

        } else {

            // For all other preferences, set the summary to the value's simple string representation.
            summary = stringValue
        }

        preference.summary = summary
        return true
    }
}
