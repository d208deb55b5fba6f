/*
 * Builds the timer screen and links its list adapter, its controller and the saved preferences.
 * When the view is created, it reads the preferences. If the "pref_exchange" flag is set, it takes
 * the play length stored in slot 1 of the preferences. It then turns the play and rest lengths
 * into controller units. Row clicks come in through onClick, go to the controller, and then the
 * list is redrawn. saveTimer writes one timer to the preferences and redraws the list. The
 * controller's blink task is scheduled in onResume, and its callback is removed from the list view
 * in onPause.
 */
package app.timer

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.history.HistoryStore
import app.history2.HistoryEntry
import app.logging.BaseScreen
import com.brasavo.lifelog.MainActivity
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp

/**
 * The timer tab: play and rest timers of one cycle, with the history record they are logged into.
 * A timer preset picked in the history tab (HistoryEntry slot 1 with "pref_exchange") gives the
 * play length and starts the first play.
 */
class TimerFragment : BaseScreen(), TimerAdapterListener {

  interface WakeupListener {
    fun onWakeup()
  }

  /** type: 1 pause/resume, 2 restart the play, 3 delete, 4 next play or rest. */
  class ClickAction(val type: Int, val item: TimerItem)

  lateinit var mPrefs: SharedPreferences
  var mBase: Context? = null
  lateinit var mTimersList: ListView
  lateinit var mHistory: TextView
  /** Play and rest lengths in ms. */
  var mLengths: IntArray? = null
  var mTypeface: Typeface? = null
  lateinit var mDBAdapter: HistoryStore
  var mNotificationManager: NotificationManager? = null
  var wakeupListener: WakeupListener? = null
  lateinit var adapter: TimerAdapter
  lateinit var controller: TimerController

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.timer_fragment, container, false)
    val context = requireContext()
    mBase = context
    mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    mTimersList = view.findViewById(R.id.timer_list)
    mHistory = view.findViewById(R.id.timer_history)
    mTypeface = (requireActivity().application as AnalyticsApp).typeface
    mDBAdapter = HistoryStore(context)
    mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    adapter = SortedTimerAdapter(context, mPrefs, this)
    mTimersList.adapter = adapter

    // The flag is removed in the same edit that stores the play length, so a later re-creation of
    // the view does not start another play from the same preset.
    val exchange = mPrefs.getBoolean("pref_exchange", false)
    if (exchange) {
      val entry = HistoryEntry()
      entry.load(mPrefs, 1)
      mPrefs.edit().remove("pref_exchange").putInt("timer_play_length", entry.timeLength).apply()
    }
    // Index 0 is the play length saved in the preferences, or 0 if none is saved. Index 1 is the
    // rest-length resource times 1000, so a resource value of 60 gives 60000 ms.
    mLengths = intArrayOf(
      mPrefs.getInt("timer_play_length", 0),
      resources.getInteger(R.integer.timer_rest_length) * 1000
    )
    controller = TimerController(this)
    // This uses integer division, so 90500 ms with a timeUnit of 1000 gives 90, and the part below
    // one unit is dropped.
    controller.playLengths = intArrayOf(mLengths!![0] / controller.timeUnit, mLengths!![1] / controller.timeUnit)

    adapter.sortTimers()
    // A play starts only when the preset came in during this call and its length is positive, so
    // an empty preset with length 0 creates no timer.
    if (exchange && mLengths!![0] > 0) {
      controller.currentMode = 3
      controller.createTimers(controller.playLengths[0], 1)
    }
    adapter.notifyDataSetChanged()
    return view
  }

  override fun onResume() {
    super.onResume()
    controller.scheduleBlink()
  }

  override fun onPause() {
    super.onPause()
    mTimersList.removeCallbacks(controller.blinkTask)
  }

  override fun onClick(action: ClickAction) {
    controller.handleClick(action)
    // The redraw is skipped when the fragment is no longer attached to its activity.
    if (isAdded) {
      adapter.notifyDataSetChanged()
    }
  }

  fun saveTimer(t: TimerItem) {
    t.save(mPrefs)
    adapter.notifyDataSetChanged()
  }

  /** The toolbar and drawer items lead back to the history tab. */
  override fun onResultReceived(taskkey: Int, result: Map<String, String>?): Boolean {
    (requireActivity() as MainActivity).selectTab(0)
    return true
  }
}
