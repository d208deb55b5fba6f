package app.timer

import android.content.Intent
import android.content.SharedPreferences
import android.widget.ListView
import android.widget.TextView
import app.logging.AppLogger
import app.logging.AppUtilsKt
import app.history.HistoryStore
import app.history2.HistoryEntry
import com.brasavo.lifelog.MainActivity
import com.brasavo.lifelog.timer.TimerReceiver

/**
 * Manages the timer logic of [TimerFragment].
 *
 * Holds [prefs], [timersList], [historyView] and [dbAdapter] from the host fragment,
 * together with the play/rest cycle state shared by handleClick, toggleTimer,
 * createTimers and related methods.
 *
 * BlinkTask updates adapter items directly via the host's adapter and
 * calls saveTimer on the host to persist state changes.
 */
class TimerController(private val host: TimerFragment) {

  // -- Timer-cycle state --
  var playCount = 1
  var restCount = 1
  var timeUnit = 1000 // 1000=second, 100=1/10second

  /** Play/rest lengths: [0]=play, [1]=rest. */
  var playLengths = intArrayOf(-1, -1)

  /** Current timer mode being selected (-1 = none). */
  var currentMode = -1

  val blinkTask: Runnable = BlinkTask()

  // -- Context accessors (from host) --
  private val prefs: SharedPreferences = host.mPrefs
  private val base = host.mBase
  private val timersList: ListView = host.mTimersList
  private val historyView: TextView = host.mHistory
  private val lengths = host.mLengths
  private val typeface = host.mTypeface
  private val dbAdapter: HistoryStore = host.mDBAdapter
  private val notificationManager = host.mNotificationManager

  // -- Callback reference --
  var wakeupListener: TimerFragment.WakeupListener? = host.wakeupListener

  // ── BlinkTask ──

  private inner class BlinkTask : Runnable {
    private var on = true
    private val period = 200

    override fun run() {
      val adapter = host.adapter
      val wasOn = on
      // The phase toggles on each run, so with a 500 ms repost it blinks once a second.
      on = !on
      val changed = wasOn != on
      for (i in 0 until adapter.count) {
        val timer = adapter.getItem(i) as TimerItem
        val view = timer.view
        if (view != null) {
          val item = view as TimerListItem

          // Update elapsed time display
          if (timer.state == 1
            || timer.state == 3
          ) {
            val isForeground = false
            item.showTime(timer.elapsedText(isForeground), isForeground)
          }

          // Detect zero-remaining completion
          if (timer.remaining <= 0L && timer.state != 3) {
            timer.state = 3
            host.saveTimer(timer)
            item.circleTimer?.let { ct ->
              ct.running = false
            }
            item.countingTimer?.let { ct ->
              ct.setTimerRunning(true, true)
            }
          }

          // Update blinking only when the blink phase changed
          if (changed) {
            when (timer.state) {
              2 -> item.setTextBlink(on)
              3 -> item.setCircleBlink(on)
            }
          }
        }
      }
      timersList.postDelayed(this, 500L)
    }
  }

  init {
    // omake option
    val optPrefs = prefs.getString("expand_omake", "")!!
    // A non-numeric option yields 0, so no option bit is set and timeUnit stays 1000.
    val option = try {
      if (optPrefs.isEmpty()) 0 else optPrefs.toInt()
    } catch (e: Exception) {
      AppLogger.errorWith("Parse Error", e)
      0
    }
    if (option and 0x10 != 0) {
      timeUnit = 100
    }
  }

  fun handleClick(action: TimerFragment.ClickAction) {
    val adapter = host.adapter
    when (action.type) {
      2 -> { // ACTION_PLUS - restart play timer
        deleteTimer(action.item, false)
        adapter.reset()
        val len = playLengths[0]
        AppLogger.info("[@@@] ACTION_PLUS - len=$len")
        createTimers(len, 6)
        scheduleBlink()
      }

      4 -> { // ACTION_PLAY - switch to play/rest
        deleteTimer(action.item, false)
        adapter.reset()
        val len: Int
        // Mode alternates 3 (play) and 7 (rest); any other mode, including -1, starts a play
        // cycle.
        if (currentMode == 3) {
          len = playLengths[1] // rest length
          AppLogger.info("[@@@] ACTION_REST - Playing Length=$len")
          currentMode = 7
          restCount++
        } else {
          len = playLengths[0] // play length
          AppLogger.info("[@@@] ACTION_PLAY - playing Length=$len")
          currentMode = 3
          playCount++
        }
        createTimers(len, currentMode)

        scheduleBlink()
      }

      1 -> { // ACTION_STOP - play/pause toggle
        AppLogger.info("[@@@] ACTION_STOP")
        toggleTimer(action.item)
        host.saveTimer(action.item)
        adapter.notifyDataSetChanged()
      }

      3 -> { // ACTION_DELETE - close the timer
        deleteTimer(action.item, true)
        host.saveTimer(action.item)
        if (wakeupListener == null) {
          // normal timer
          AppLogger.info("[@@@] ACTION_DELETE - normal")
          (host.activity as MainActivity).selectTab(
            0
          )
        } else {
          // wakeup timer
          AppLogger.info("[@@@] ACTION_DELETE - wakeup")
        }
      }
    }

    // Notify the listener after every action
    wakeupListener?.onWakeup()
  }

  /**
   * Marks the timer as deleted and tells [TimerReceiver] to cancel it.
   */
  fun deleteTimer(item: TimerItem, toLog: Boolean) {
    AppLogger.info("mState=" + item.state)
    item.status = 4

    host.adapter.reset()
    AppLogger.logCaller()
    // The two literals are equal, so this save never runs.
    if ("delete_timer" != "delete_timer") {
      item.save(prefs)
    }
    val context = host.activity!!
    val intent = Intent()
    AppLogger.info("[@@@]Broadcast action=" + "delete_timer" + ", id=" + item.id)
    intent.setClass(context, TimerReceiver::class.java)
    // A single id goes under "timer.intent.extra"; broadcastTimers uses "timer.intent.extra2" with
    // a list.
    intent.putExtra("timer.intent.extra", item.id)
    intent.action = "delete_timer"
    context.sendBroadcast(intent)
    if (toLog) {
      logTimerEvent(item, 4)
    }
  }

  /**
   * Pauses the running timers or resumes the paused ones.
   */
  fun toggleTimer(item: TimerItem) {
    AppLogger.info("mState=" + item.state)
    val adapter = host.adapter
    val from = item.state
    item.previousState = from
    if (from == 1) {
      item.status = 2
      // 全タイマの状態を停止に変更
      val running = ArrayList<TimerItem>()
      for (i in 0 until adapter.count) {
        val elem = adapter.getItem(i) as TimerItem
        elem.state = 2
        elem.elapsedText(true)
        running.add(elem)
      }
      broadcastTimers(running, "timer_stop")
      item.view?.let { view ->
        val holder = view as TimerListItem
        holder.circleTimer?.let { ct ->
          ct.running = false
          // Adds only the span since the last start, so pausing twice without a resume would count
          // that span twice.
          ct.accumulatedTime += System.currentTimeMillis() - ct.startTime
        }
        holder.countingTimer?.setTimerRunning(false, true)
      }

      logTimerEvent(item, 2)
    } else if (from == 2) {
      item.status = 3
      // 全タイマの状態を実行中に変更
      val stopped = ArrayList<TimerItem>()
      for (i in 0 until adapter.count) {
        val elem = adapter.getItem(i) as TimerItem
        elem.state = 1
        // Backdates the start so elapsed time resumes from length - remaining instead of
        // restarting at zero.
        elem.startTime = System.currentTimeMillis() - (elem.length - elem.remaining)
        stopped.add(elem)
      }
      broadcastTimers(stopped, "start_timer")
      item.view?.let { view ->
        val holder = view as TimerListItem
        holder.refreshView()
      }
      logTimerEvent(item, 3)
    }
  }

  /**
   * Creates the timers of one cycle and starts them.
   */
  fun createTimers(timerLength: Int, action: Int) {
    AppLogger.info("timerLength=$timerLength, action=$action")

    val multiplier = 4
    // Integer math, so with timeUnit 1000 and timerLength 90: 90000/4 = 22500 ms, giving slots of
    // 90000, 45000 and 67500 ms. The product is Int and can overflow before the cast to Long.
    val timeInterval = ((timerLength * timeUnit) / multiplier).toLong()
    // Slot 1 is the full length; the -1L slot is skipped below, so index 1 never yields a timer
    // and ids end in 0, 2 or 3.
    val times = listOf(timeInterval * 4, -1L, timeInterval * 2, timeInterval * 3)

    val timers = ArrayList<TimerItem>()
    var groupId = -1
    for (i in times.indices) {
      if (times[i] == -1L) continue
      val timerItem = TimerItem(times[i])
      // Derive a per-slot id from the generated one
      timerItem.id = timerItem.id / 1000 * 100 + i
      AppLogger.info("[@@@] no=$i, len=" + times[i] + ", id=" + timerItem.id)
      timerItem.state = 1
      timerItem.position = i + 1
      if (i == 0) {
        // the first timer's id becomes the group id
        groupId = timerItem.id
        timerItem.status = action
        logTimerEvent(timerItem, action)
      }
      timerItem.groupId = groupId
      timers.add(timerItem)
    }

    val adapter = host.adapter
    for (elem in timers) {
      // Only the position-1 timer joins the adapter; the others are still broadcast and saved
      // below.
      if (elem.position == 1) {
        adapter.timers.add(0, elem)
      }
    }
    adapter.sortTimers()
    adapter.release()
    broadcastTimers(timers, "start_timer")
    timersList.setSelection(timersList.count)
    scheduleBlink()
  }

  fun broadcastTimers(list: List<TimerItem>, action: String) {
    AppLogger.logCaller()
    // Save timer data to preferences
    for (i in list) {
      i.save(prefs)
    }
    val context = host.activity!!
    val intent = Intent()

    // 該当IDを追加
    var ids = ""
    for (f in list) {
      val id = f.id.toString()
      ids += "$id/"
    }
    AppLogger.info("[@@@]Broadcast action=$action, id=$ids")
    intent.setClass(context, TimerReceiver::class.java)
    intent.putExtra("timer.intent.extra2", ids)
    intent.action = action
    context.sendBroadcast(intent)
  }

  /**
   * Writes the timer event into the history record and shows it in [historyView].
   */
  fun logTimerEvent(item: TimerItem, action: Int) {
    val adapter = dbAdapter
    var atype = -1
    when (action) {
      // Event codes fold into four record types; any other code writes nothing.
      1, 11 -> atype = 1
      7, 9 -> atype = 2
      12, 14 -> atype = 3
      4, 13 -> atype = 4
    }
    if (atype == -1) {
      return
    }
    val timeLength = item.length.toInt()
    val elemSec =
      if (timeLength == 0) 0 else timeLength / 1000
    val min = elemSec / 60
    val sec = elemSec % 60
    var note = String.format("(%1\$02d:%2\$02d)", min, sec)
    var restart = -1
    var step = atype
    var hi = HistoryEntry()
    // The stored record id links events of one session; -1 means no open record, so a new one is
    // started.
    restart = adapter.mPrefs.getInt("pref_db_id_list", -1)
    if (restart == -1) {
      hi.id = item.groupId
      hi.activity = 3
      hi.timeLength = timeLength
      hi.activityValue = 0
      hi.note = "<start>"
      step = 1
    } else {
      hi = adapter.query.getItem(restart)
      if (atype == 1 || atype == 2) {
        // Play and rest events add the remaining time onto the running total kept in
        // activityValue.
        hi.activityValue = (hi.activityValue + item.remaining).toInt()
        hi.timeLength = timeLength
      } else if (atype == 4) {
        // A delete closes the record: the total minus what is left is stored as its length, the
        // total is cleared and -1 is stored below in place of the record id.
        hi.timeLength = (hi.activityValue - item.remaining).toInt()
        hi.activityValue = 0
        note = note + "\n-----"
      }
      step = 2
      if (atype == 4) {
        step = 3
      }
    }
    AppLogger.debug("@timer_timer=$timeLength,iMode=$atype")
    // The label is indexed by the raw action code, not atype, so mTimerModes must cover every code
    // mapped above.
    note = StringBuilder().append(adapter.mTimerModes[action]).append(note).toString()
    val date = System.currentTimeMillis()
    val strTime = AppUtilsKt.bracketTimeFormat.format(date)
    if (step == 1) {
      hi.note = StringBuilder().append(hi.note).append("\n").append(strTime).append(note).toString()
      hi.timeStart = date
      restart = adapter.insertItem(hi).toInt()
    } else if (step == 2 || step == 3) {
      hi.note = StringBuilder().append(hi.note).append("\n").append(strTime).append(note).toString()
      hi.timeEnd = date
      adapter.updateItem(hi, restart)
    } else {
      restart = -1
    }
    // Step 1 saves the new record id so later events update it; step 3 stores -1 on close, so
    // the next session starts a new record.
    if (step == 1 || step == 3) { // store the current record id
      val pref = adapter.mPrefs.edit()
      pref.putInt("pref_db_id_list", if (step == 3) -1 else restart)
      pref.apply()
    }
    if (restart != -1) {
      hi = adapter.query.getItem(restart)
      val text = StringBuilder("<Start:")
        .append(playCount).append("/Rest:").append(restCount)
        .append(">").append('\n').append(hi.note)
          .toString()
      historyView.text = text
    }
  }

  fun scheduleBlink() {
    timersList.removeCallbacks(blinkTask)
    timersList.postDelayed(
      blinkTask,
      500L,
    )
  }
}
