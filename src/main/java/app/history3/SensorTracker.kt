/*
 * Counts steps from the step detector sensor while enabled and keeps the running total in
 * SharedPreferences so it survives restarts. setSensorsEnabled attaches or detaches one shared
 * listener. Each detector event is routed into StepStore, which bumps the count and writes it back
 * immediately.
 */
package app.history3

import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.logging.AppLogger
import app.logging.AppUtilsKt as PreferenceUtil
import com.brasavo.lifelog.service.HistoryGeoService

class SensorTracker(parent: HistoryGeoService) {
    private val sensorManager = parent.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * getDefaultSensor gives null on devices without the sensor, so entries may be null;
     * setSensorsEnabled skips them.
     */
    private val sensors = listOf(
        Sensor.TYPE_STEP_DETECTOR
    ).map {
        sensorManager.getDefaultSensor(it)
    }

    init {
        for(obj in sensors) {
            AppLogger.info("obj=$obj")
        }
    }


    /**
     * Returns true in both branches, including when no sensor could be registered.
     */
    fun setSensorsEnabled(enabled: Boolean): Boolean {
        return if(enabled) {
            for(sensor in sensors) {
                AppLogger.info("set sensor = $sensor")
                sensor?.let {
                    sensorManager.registerListener(
                        sensorListener,
                        sensor,
                        SensorManager.SENSOR_DELAY_NORMAL
                    )
                }
            }
            true
        } else {
            // Removes the listener from every sensor it was registered on.
            sensorManager.unregisterListener(sensorListener)
            true
        }

    }
    @JvmField val stepTracker = StepStore(parent.prefs)
    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val sensor = event.sensor
            when (sensor.type) {
                // Each event adds exactly one step, whichever of these two types sent it.
                Sensor.TYPE_STEP_COUNTER -> stepTracker.incrementStep()
                Sensor.TYPE_STEP_DETECTOR -> stepTracker.incrementStep()
            }

        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }
    }


    class StepStore(private val prefs: SharedPreferences) {
        /**
         * A one-element list gives Java callers a mutable count through the field; index 0 is the
         * only slot used.
         */
        @JvmField val steps = mutableListOf(0L)

        init {
            // Restore the saved step count.
            steps[0] = PreferenceUtil.accessLongPref(prefs, 2, "history_geo_trace_step_", 0L)
        }

        fun incrementStep() {
            // Persisting on every increment means the stored count is never more than the
            // in-memory one behind.
            steps[0]++
            persist()
        }

        fun persist() {
            // Writes under the same key the init block reads, so a new StepStore resumes from this
            // value.
            PreferenceUtil.accessLongPref(prefs, 1, "history_geo_trace_step_", steps[0])
        }
    }


}
