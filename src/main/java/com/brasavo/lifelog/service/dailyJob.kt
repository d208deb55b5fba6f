package com.brasavo.lifelog.service

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.logging.AppLogger
import app.logging.AppUtilsKt
import java.util.concurrent.TimeUnit

/**
 * Daily job ("lifeLogTag"): at the night boundary the geo service is started so the day's trace
 * moves to a new record, then the job queues itself for the next night. Its output msg is the
 * msg it was given.
 */
class dailyJob(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    override fun doWork(): Result {
        val msg = inputData.getString("msg") ?: ""
        AppLogger.info("msg=$msg")
        val intent = Intent(applicationContext, HistoryGeoService::class.java)
        intent.putExtra("history_geo_action_", 0)
        intent.putExtra("history_geo_mode_", -1)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext.startForegroundService(intent)
        } else {
            applicationContext.startService(intent)
        }
        val delay = AppUtilsKt.getTimeRange(AppUtilsKt.MODE_NIGHT)[0] - System.currentTimeMillis()
        val next = OneTimeWorkRequest.Builder(dailyJob::class.java)
            .setInputData(Data.Builder().putString("msg", "daily").build())
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(applicationContext)
            .enqueueUniqueWork("lifeLogTag", ExistingWorkPolicy.APPEND_OR_REPLACE, next)
        return Result.success(Data.Builder().putString("msg", msg).build())
    }
}
