/*
 * A bottom-sheet dialog that sets how far back the history search reaches. Creating it clears the
 * stored search keys in the parent's preferences. onCreateView builds ViewParts, which puts the
 * given timestamp into a hidden date field and wires each range button. A click moves that date
 * back by the button's calendar amount, or marks it "-1" for every period. applySearch then saves
 * the start time and flags to preferences, calls the listener and dismisses.
 */
package app.history.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.logging.AppUtilsKt
import app.logging.AppLogger
import app.ui.binding.DateFilterBinding
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp
import java.text.ParseException
import java.util.Calendar

@SuppressLint("ValidFragment")
class DateFilterDialog(private val _parent: HistoryFragment,
                       private val timestamp: Long,
                       private val _listener: OnSearchListener) : DialogFragment() {
    private lateinit var mParts: ViewParts

    /**
     * Runs at construction, before any view exists, so old filter values are gone before the
     * dialog shows. A later search writes back only pref_exchange, pref_action and hist_time_stt,
     * so the other removed keys stay absent.
     */
    init {
        // 初期値を削除
        val prefsEditor = this._parent.mPrefs.edit()

        prefsEditor.remove("pref_exchange")
        prefsEditor.remove("pref_db_id")
        prefsEditor.remove("pref_action")
        prefsEditor.remove("hist_time_stt")
        prefsEditor.remove("hist_time_end")
        prefsEditor.remove("hist_act")
        prefsEditor.remove("hist_act_typ1")
        prefsEditor.remove("hist_note")
        prefsEditor.apply()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dialog object exists by this point in the fragment lifecycle, so it can be styled as
        // a bottom dialog here.
        AppUtilsKt.setupBottomDialog(dialog as Dialog, context!!, 1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mParts = ViewParts(inflater, container)

        with(mParts.binding.etDateFrom) {
            // This formatted timestamp is the base date that every shift button moves back from.
            setText(AppUtilsKt.dateFormat.format(this@DateFilterDialog.timestamp))
        }

        return mParts.binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (_parent.activity!!.application as AnalyticsApp).logEvent(this.javaClass.simpleName, "start", "")
    }

    override fun onStop() {
        super.onStop()
    }

    interface OnSearchListener {
        fun onSearch()
    }

    inner class ViewParts internal constructor(inflater: LayoutInflater, container: ViewGroup?) {
        internal val binding = DataBindingUtil.inflate<DateFilterBinding>(
            inflater, R.layout.history_searchlight_fragment, container, false)

        init {
            binding.etDateFrom.setOnClickListener(DatePickerClickListener(binding.etDateFrom, this))
            binding.etDateFrom.setOnLongClickListener(FocusOnLongClickListener())
            // The field is hidden, so touches cannot reach its click and long-click listeners. It
            // only carries the date text between the buttons and applySearch.
            binding.etDateFrom.visibility = View.GONE

            // An amount of -99 marks "all periods"; the -1 field is never used in that branch.
            bindDateShift(binding.btAll, -1, -99) // 前期間全て表示
            bindDateShift(binding.bt3Year, Calendar.YEAR, -3)
            bindDateShift(binding.btYear, Calendar.YEAR, -1)
            bindDateShift(binding.bt6Month, Calendar.MONTH, -6)
            bindDateShift(binding.bt3Month, Calendar.MONTH, -3)
            bindDateShift(binding.btMonth, Calendar.MONTH, -1)
            // Adding -2 to WEEK_OF_MONTH moves the date back 14 days.
            bindDateShift(binding.bt2Week, Calendar.WEEK_OF_MONTH, -2)
            bindDateShift(binding.btn1Week, Calendar.WEEK_OF_MONTH, -1)

            binding.btCalendar.setOnClickListener(ProxyClickListener(this))
        }

        /**
         * 日付選択後の検索条件確定
         */
        internal fun applySearch(parts: ViewParts) {
            // This stays -1 when the field holds "-1", so the "all" button stores -1 as the start
            // time.
            var timestampShift = -1L

            try {
                val dateFrom = parts.binding.etDateFrom.text.toString()
                // An empty field returns before the listener call and dismiss, so the dialog stays
                // open.
                if (dateFrom.isEmpty()) return

                AppLogger.info(dateFrom)

                if (dateFrom != "-1") {
                    timestampShift = AppUtilsKt.dateFormat.parse(dateFrom).time
                }

                val prefsEditor = this@DateFilterDialog._parent.mPrefs.edit()
                prefsEditor.putBoolean("pref_exchange", true)
                prefsEditor.putInt("pref_action", 2)
                prefsEditor.putLong("hist_time_stt", timestampShift)
                prefsEditor.apply()
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            this@DateFilterDialog._listener.onSearch()

            // ダイアログを閉じる
            this@DateFilterDialog.dismiss()
        }

        fun bindDateShift(button: Button, field: Int, amount: Int) {
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val calendar = Calendar.getInstance()
                    val el = binding.etDateFrom
                    val date: String

                    // For example, with MONTH and -3, a field showing May 10 becomes February 10.
                    // That date is written back to the field before the search.
                    if (amount == -99) {
                        date = "-1"
                    } else {
                        // The field holds only the day, so " 00:00" is appended to match the
                        // pattern AppUtilsKt.parseDate expects; if parsing gives null the click does
                        // nothing and no search runs.
                        date = AppUtilsKt.parseDate(el.text.toString() + " 00:00")?.let {
                            calendar.time = it
                            calendar.add(field, amount)
                            AppUtilsKt.dateFormat.format(calendar.timeInMillis)
                        } ?: return
                    }

                    el.setText(date)

                    // applySearch reads the text that was just set, not the timestamp passed to
                    // the constructor.
                    applySearch(this@ViewParts)
                }
            })
        }
    }
}
