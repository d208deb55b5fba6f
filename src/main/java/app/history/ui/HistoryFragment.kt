/*
 * Shows the history list in a RecyclerView and routes taps, long presses, shortcut buttons and
 * task results to HistoryMenuController, mostly as menu item ids. onCreateView wires everything in
 * order: preferences and layout choice, layout manager, store, adapter, a filter preset to the
 * last 30 days, the controller, a static item-click listener, and a scroll listener that shifts
 * the filter's range. A local "list_update" broadcast makes the filter reload its count. onPause
 * detaches the adapter after saving the first visible position, and onResume reattaches it. A
 * camera result becomes a MediaStore row plus a saved HistoryEntry.
 */
package app.history.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.category.CategoryResources
import app.history.HistoryStore
import app.history2.HistoryEntry
import app.logging.AppLogger
import app.logging.BaseScreen
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp
import com.brasavo.lifelog.history.doLayoutMgr
import java.util.Calendar

class HistoryFragment : BaseScreen() {
  lateinit var mAdapter: HistoryAdapter
  lateinit var mDBAdapter: HistoryStore
  var savedState: Bundle? = null

  /**
   * DateEditDialog reads mCustomArray and mPrefs, so they must be set by onCreateView before such
   * a dialog is built.
   */
  lateinit var mCustomArray: CategoryResources
  lateinit var mLayoutMgr: doLayoutMgr
  lateinit var lstViewHistory: RecyclerView
  lateinit var mResources: Resources
  lateinit var mPrefs: SharedPreferences
  lateinit var mDoCmd: HistoryMenuController
  lateinit var mFilter: HistoryFilter

  var listModeChat: Boolean = false
  /**
   * Passed to mLayoutMgr.setReverseLayout in onCreateView.
   */
  @JvmField var reverseLayout: Boolean = true
  private var firstItem: Int = 0
  private var lastItem: Int = 0
  private var visibleCount: Int = 0

  /**
   * kind selects the menu id sent on click, from 0 (app_bar_search) through 4 (app_bar_calendar);
   * for example, kind 3 sends app_bar_add_camera. Any other kind throws NullPointerException.
   */
  class ShortcutClickListener(
    private val kind: Int,
    private val fragment: HistoryFragment,
    private val typeface: Typeface
  ) :
    View.OnClickListener {

    override fun onClick(v: View) {
      when (kind) {
        0 -> {    //btAdd
          fragment.mDoCmd.onMenuItemSelected(R.id.app_bar_search, null)
        }
        1 -> {    //btAdd_quick
          fragment.mDoCmd.onMenuItemSelected(R.id.app_bar_add_quick, null)
        }
        2 -> {    //btAdd_list
          fragment.mDoCmd.onMenuItemSelected(R.id.app_bar_add_list, null)
        }
        3 -> {    //btAdd_timer
          fragment.mDoCmd.onMenuItemSelected(R.id.app_bar_add_camera, null)
        }
        4 -> {    //btAdd_offon
          fragment.mDoCmd.onMenuItemSelected(R.id.app_bar_calendar, null)
        }
        else -> throw NullPointerException()
      }
    }
  }

  /**
   * This receiver is registered in onCreateView and unregistered in onDestroy, and it ignores
   * every action except "list_update".
   */
  private val receiver = object : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      AppLogger.logCaller()

      if (intent.action == "list_update") {
        mFilter.loadCount()
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Request 82 is the camera return. The photo gets a MediaStore row named after the last path
    // segment, the file is copied to that row's URI string, and that string becomes the note of
    // the saved entry.
    if (requestCode == 82 && resultCode == Activity.RESULT_OK) {
      val actionHandler = mDoCmd.actionHandler
      AppLogger.info("file=${actionHandler.mFilePathForCamera}")
      val values = ContentValues().apply {
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        put(MediaStore.MediaColumns.DISPLAY_NAME, actionHandler.mFilePathForCamera?.substringAfterLast('/'))
      }
      // "null" when no content resolver is available
      val szPath: String = actionHandler.activity?.contentResolver?.insert(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        values
      ).toString()
      actionHandler.copyCameraFile(szPath)
      AppLogger.logCaller()

      val dicItem = HistoryEntry().apply {
        activity = 1
        type = 0
        activityType1 = 2
        note = szPath
      }

      // Every camera entry is saved with activity 1, type 0 and activityType1 2.
      dicItem.save((actionHandler.activity!!.application as AnalyticsApp).prefs, 1)
      actionHandler.cmdHandler.startGeoService(1, 0)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val context = requireContext()
    mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    mResources = context.resources
    // Defaults to true, so the chat layout is used until the preference holds false.
    listModeChat = mPrefs.getBoolean("list_mode_chat", true)

    val resourceId =
      if (listModeChat) R.layout.history_fragment_chat else R.layout.history_fragment

    val view = inflater.inflate(
      resourceId,
      container,
      false
    )

    val typeface = (activity?.application as AnalyticsApp).typeface

    mLayoutMgr = doLayoutMgr(context)
    mLayoutMgr.setReverseLayout(reverseLayout)

    mDBAdapter = HistoryStore(context)
    mCustomArray = CategoryResources(context)
    mAdapter = HistoryAdapter(this)

    lstViewHistory = view.findViewById<RecyclerView>(R.id.lstViewHistory).apply {
      layoutManager = this@HistoryFragment.mLayoutMgr
      setHasFixedSize(true)
      adapter = this@HistoryFragment.mAdapter
      val scale = AnimationUtils.loadAnimation(context, R.anim.item_motion)
      startAnimation(scale)
    }

    // startTime and defaultStart share one instant. Adding 30 days back to the same calendar makes
    // endTime the moment getInstance captured. For example, a call at 10:00 on the 31st of a
    // 31-day month gives the range from the 1st at 10:00 to the 31st at 10:00.
    mFilter = HistoryFilter(this).apply {
      AppLogger.logCaller()
      // range: 30 days back up to now
      val cal = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, -30)
      }
      cal.timeInMillis.also {
        startTime = it
        defaultStart = it
      }
      cal.add(Calendar.DAY_OF_MONTH, 30)
      cal.timeInMillis.also {
        endTime = it
        defaultEnd = endTime
      }

    }
    mDoCmd = HistoryMenuController(this)

    // This listener lives in a static slot on EntryViewHolder, so it holds one listener at a time,
    // and onDestroy sets it back to null.
    EntryViewHolder.clickListener =
      object : HistoryAdapter.ItemListener {

        override fun onItemClick(mPosition: Int, view: View, id: Int) {
          if (mPosition == -1) {
            view.context.let {
              AppLogger.toast("error position", it)
            }
            return
          }

          var idReal = id
          with(mLayoutMgr) {
            // The selection moves before the item lookup, so it changes even when the item is
            // null.
            setSelectPosition(mPosition)
          }
          AppLogger.info("pos=$mPosition, id=$idReal")

          val item = mAdapter.getItem(mPosition)
          if (item == null) {
            AppLogger.error("param error pos=$mPosition, id=$idReal")
            return
          }
          // For activity 5, activityType1 1 is treated as a tap on tvHHMM and 5 as a tap on
          // gridview. When type is not 2, tvHHMM exports and tvMenu opens the popup; when type is
          // 2, only tvEdit reaches editItem and every other id exports. All remaining cases fall
          // through to editItem. For example, activity 5, activityType1 1, type 0 exports, while
          // activityType1 5 with the same values edits.
          item.apply {
              if (5 == activity) {
                when (activityType1) {
                  1 -> {
                    idReal = R.id.tvHHMM
                  }
                  5 -> {
                    idReal = R.id.gridview
                  }
                }
              }

              if (2 != type) {
                when (idReal) {
                  R.id.tvHHMM -> {
                    mDoCmd.exportItem(mPosition)
                    return
                  }
                  R.id.tvMenu -> {
                    mDoCmd.showPopupMenu(view)
                    return
                  }
                }
              } else when (idReal) {
                R.id.tvEdit -> {
                }
                else -> {
                  mDoCmd.exportItem(mPosition)
                  return
                }
              }
              mDoCmd.editItem(mPosition)
            }
        }

        override fun onItemLongClick(mPosition: Int, view: View) {
          if (mPosition == -1) {
            view.context.let {
              AppLogger.toast("error position", it)
            }
            return
          }

          with(mLayoutMgr) {
            setSelectPosition(mPosition)
          }
          mDoCmd.showPopupMenu(view)
        }
      }

    // A scroll with dy < 0 that brings the adapter's end on screen calls shiftRange(lastItem - 1,
    // true), and a scroll with dy > 0 while position 0 is first visible calls shiftRange(0,
    // false). For example, 50 items, first visible 42 and 8 children gives 50 <= 50, so
    // shiftRange(49, true) is called.
    lstViewHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        visibleCount = recyclerView.childCount
        lastItem = mLayoutMgr.itemCount
        firstItem = mLayoutMgr.findFirstVisibleItemPosition()

        if (dy < 0 && lastItem <= firstItem + visibleCount) {
          AppLogger.info("@toOld = $lastItem")
          mFilter.shiftRange(lastItem - 1, true)
        } else if (dy > 0 && firstItem == 0) {
          AppLogger.info("@toNew = $firstItem")
          mFilter.shiftRange(firstItem, false)
        }
      }
    })

    // A tap sends app_bar_add_list and a long press sends app_bar_add; returning true consumes the
    // long press.
    view.findViewById<FloatingActionButton>(R.id.fab).apply {
      setOnClickListener {
        mDoCmd.onMenuItemSelected(R.id.app_bar_add_list, null)
      }
      setOnLongClickListener {
        mDoCmd.onMenuItemSelected(R.id.app_bar_add, null)
        true
      }
    }

    view.findViewById<Button>(R.id.btAdd).apply {
      setTypeface(typeface)
      setOnClickListener(ShortcutClickListener(0, this@HistoryFragment, typeface))
    }
    view.findViewById<Button>(R.id.btAdd_quick).apply {
      setTypeface(typeface)
      setOnClickListener(ShortcutClickListener(1, this@HistoryFragment, typeface))
    }
    view.findViewById<Button>(R.id.btAdd_list).apply {
      setTypeface(typeface)
      setOnClickListener(ShortcutClickListener(2, this@HistoryFragment, typeface))
    }
    // A tap sends kind 3 (app_bar_add_camera), while a long press sends app_bar_add_timer
    // directly.
    view.findViewById<Button>(R.id.btAdd_timer).apply {
      setTypeface(typeface)
      setOnClickListener(ShortcutClickListener(3, this@HistoryFragment, typeface))
      setOnLongClickListener{
        mDoCmd.onMenuItemSelected(R.id.app_bar_add_timer, null)
        true
      }
    }
    view.findViewById<Button>(R.id.btAdd_offon).apply {
      setTypeface(typeface)
      setOnClickListener(ShortcutClickListener(4, this@HistoryFragment, typeface))
    }

    // -3 is the default for a missing key, so startGeoService(2, 1) runs only when trace_rec_dbid_
    // is unset or stored as -3.
    if (mPrefs.getInt("trace_rec_dbid_", -3) == -3) {
      mDoCmd.startGeoService(2, 1)
    }

    mFilter.loadCount()
    mLayoutMgr.scrollToSelectPosition()

    IntentFilter().apply {
      addAction("list_update")
    }.also { filter ->
      LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter)
    }

    (activity?.application as AnalyticsApp).logEvent(
      HistoryFragment::class.java.simpleName, "start", ""
    )
    return view
  }

  override fun onDestroy() {
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
    // The static listener refers to this fragment's members, so clearing it drops that reference
    // once the fragment is destroyed.
    EntryViewHolder.clickListener = null
    super.onDestroy()
  }

  override fun onPause() {
    AppLogger.logCaller()
    super.onPause()
    // remember the first visible position before detaching the adapter
    mLayoutMgr.firstVisiblePos = mLayoutMgr.findFirstVisibleItemPosition()
    lstViewHistory.adapter = null
  }

  override fun onResume() {
    AppLogger.logCaller()
    super.onResume()
    // This is the counterpart of the detach in onPause, followed by a scroll back to the selected
    // position.
    lstViewHistory.adapter = mAdapter
    mLayoutMgr.scrollToSelectPosition()
    lstViewHistory.invalidate()
    mDoCmd.startGeoService(99, -1)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The restored bundle is kept so onSaveInstanceState can copy it into the next outState; on a
    // first creation it stays null and nothing is copied.
    savedInstanceState?.let { savedState = it }
    super.onCreate(savedInstanceState)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    savedState?.let { outState.putAll(it) }
  }

  /**
   * The task key is used as a menu item id for the controller, and the method always returns
   * false.
   */
  override fun onResultReceived(taskkey: Int, result: Map<String, String>?): Boolean {
    mDoCmd.onMenuItemSelected(taskkey, null)
    return false
  }

  override fun onReady() {}
}
