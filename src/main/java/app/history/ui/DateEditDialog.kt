/*
 * Shows a bottom dialog with a date and search form whose start field is prefilled from
 * dateMillis, and hands its buttons' clicks to listeners that receive the Parts object. Building
 * the dialog clears several history keys from the parent fragment's preferences. onCreateView then
 * builds Parts and fills the field, and onActivityCreated styles the already created dialog.
 */
package app.history.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.category.CategoryResources
import app.history2.HistoryEntry
import app.logging.AppUtilsKt
import app.renterio.DicItem
import app.ui.binding.SearchBinding
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp
import java.text.ParseException
import unnamed.DateRangeSaveClickListener

/**
 * parent must already have run its onCreateView, because the init block reads parent.mPrefs and
 * Parts reads parent.mCustomArray, and both are lateinit.
 */
@SuppressLint("ValidFragment")
class DateEditDialog(@JvmField val parent: HistoryFragment, private val dateMillis: Long, @JvmField val listener: DateListener) : DialogFragment() {

    /** The system calls this to get the DialogFragment's layout, regardless
     * of whether it's being displayed as a dialog or an embedded fragment. */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout to use as dialog or embedded fragment
        mParts = Parts(inflater, container)
        // The start field is prefilled with the given time in AppUtilsKt.dateFormat, the same
        // format parseDate reads back.
        mParts.binding.etDateFrom.setText(AppUtilsKt.dateFormat.format(dateMillis))

        return mParts.binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (parent.activity!!.application as AnalyticsApp).logEvent(
            DateEditDialog::class.java.simpleName, "start", ""
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after the dialog exists and the fragment is attached, and context!! throws if
        // no context is attached.
        AppUtilsKt.setupBottomDialog(dialog as Dialog, context!!, 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Parts is built on each onCreateView; the click listeners receive this instance and reach the
     * binding, dialog, resources and item through its fields.
     */
    inner class Parts(inflater: LayoutInflater, container: ViewGroup?) {

        @JvmField val dialog = this@DateEditDialog
        /**
         * The typeface from these resources is applied to the note field and to all three buttons.
         */
        val customArray: CategoryResources = parent.mCustomArray
        @JvmField val binding: SearchBinding = DataBindingUtil.inflate(
            inflater, R.layout.history_search_fragment, container, false)
        @JvmField val item = DicItem(-1L, "", HistoryEntry(), 0, 0, -1)

        init {
            binding.etNote.typeface = customArray.typeface
            binding.btnAction.apply {
                setTypeface(customArray.typeface)
                setOnClickListener(StyleChooserClickListener(this@Parts))
            }
            // btCancel and btSearch share one listener class and are told apart by its first
            // argument: 0 for btCancel, 1 for btSearch.
            binding.btCancel.apply {
                setTypeface(customArray.typeface)
                setOnClickListener(DateRangeSaveClickListener(0, this@Parts))
            }
            binding.btSearch.apply {
                setTypeface(customArray.typeface)
                setOnClickListener(DateRangeSaveClickListener(1, this@Parts))
            }
        }

        /**
         * Empty text or the literal "-1" gives -1, text in AppUtilsKt.dateFormat gives epoch
         * milliseconds, and text that fails to parse gives null. An unset date and an unreadable
         * one therefore stay distinct.
         */
        fun parseDate(szDate: String) : Long?  {
            return when (szDate) {
                "", "-1" -> {
                    -1
                }
                else -> {
                    try {
                        AppUtilsKt.dateFormat.parse(szDate).time
                    } catch (e: ParseException) {
                        e.printStackTrace()
                        null
                    }
                }
            }
        }
    }

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mParts: Parts

    interface DateListener {
        fun onConfirm()
    }

    init {
        // This runs at construction, before onCreate, and removes all these keys in one edit that
        // apply() writes asynchronously.
        parent.mPrefs.edit().apply {
            remove("pref_exchange")
            remove("pref_db_id")
            remove("pref_action")
            remove("hist_time_stt")
            remove("hist_time_end")
            remove("hist_act")
            remove("hist_act_typ1")
            remove("hist_note")
        }.apply()
    }

}
