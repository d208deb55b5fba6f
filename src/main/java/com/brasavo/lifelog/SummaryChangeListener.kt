/*
 * Sets a changed preference's summary to "accept : " plus the new value and accepts it; a null
 * value is rejected and not saved.
 */
package com.brasavo.lifelog

import android.preference.Preference

/**
 * 設定値を変更された時の処理。
 */
 class SummaryChangeListener : Preference.OnPreferenceChangeListener {

     override fun onPreferenceChange(preference: Preference, o: Any?): Boolean {

        if (o == null) {
            return false
        }

        val value = o.toString()

        preference.summary = "accept : $value"
        return true
    }

     companion object {

        /**
         * One shared instance, created when the companion initializes.
         */
        val instance: SummaryChangeListener

        init {
            instance = SummaryChangeListener()
        }
    }
}
