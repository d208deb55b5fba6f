package com.brasavo.lifelog.about

import android.content.Context
import com.google.android.gms.ads.MobileAds

/**
 * Starts the Mobile Ads SDK once, with the application context DriveHolder.initialize leaves here.
 */
object AdsInitializer {
    @JvmField var context: Context? = null
    private var started = false

    @JvmStatic
    fun initialize() {
        val appContext = context ?: return
        if (started) return
        started = true
        MobileAds.initialize(appContext)
    }
}
