/*
 * Routes the history list's menu actions to dialogs, sharing, the geo service and storage. The
 * controller copies its fragment's filter, adapter, layout manager, preferences and store when it
 * is built, so it must be created while the fragment is attached. Menu picks arrive through
 * onMenuItemSelected, with the selected row passed in an extra map. Most branches either change
 * the filter's range mode and reload, or open a dialog. Edits and new items hand their state to
 * dialogs through SharedPreferences keys written before the dialog is shown, and the nested
 * callbacks save through saveItem and may then start the geo service or the editor.
 */
package app.history.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.history.HistoryStore
import app.history2.HistoryEntry
import app.logging.AppLogger
import app.icon.SecretDialog
import app.renterio.ItemDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.brasavo.lifelog.MainActivity
import com.brasavo.lifelog.R
import com.brasavo.lifelog.history.HistoryMapGrpFragment
import com.brasavo.lifelog.history.doLayoutMgr
import com.brasavo.lifelog.service.HistoryGeoService

class HistoryMenuController(mParent: HistoryFragment) {

    // parent's values
    val mParent: HistoryFragment = mParent
    val listState: HistoryFilter = mParent.mFilter
    val listCounter: HistoryAdapter = mParent.mAdapter
    val layoutManager: doLayoutMgr = mParent.mLayoutMgr
    val mPrefs: SharedPreferences = mParent.mPrefs
    val store: HistoryStore = mParent.mDBAdapter
    val fragmentManager: FragmentManager? = mParent.fragmentManager
    val activity: FragmentActivity? = mParent.activity
    val context: Context? = mParent.context
    /**
     * Built eagerly with a non-null activity and context, so constructing the controller while the
     * fragment is detached throws here.
     */
    val actionHandler = BitmapLoader(this, activity!!, context!!)

    @SuppressLint("RestrictedApi")
    fun showPopupMenu(view: View) {
        AppLogger.logCaller()
        val menu = MenuBuilder(context)
        MenuInflater(context).inflate(R.menu.history_list_menu, menu)
        val optionsMenu =
            MenuPopupHelper(context!!, menu, view, false, R.attr.popupMenuStyle, 0)
        optionsMenu.setForceShowIcon(true)
        menu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                // The selected row is read when the item is chosen, not when the popup opens, and
                // is handed on under the key that onMenuItemSelected looks for.
                val selectPosition = layoutManager.selectPosition
                val map = mapOf("selectPosition" to selectPosition)
                this@HistoryMenuController.onMenuItemSelected(item.itemId, map)
                return false
            }
            override fun onMenuModeChange(menu: MenuBuilder) {
                AppLogger.logCaller()
            }
        })
        optionsMenu.show()
    }

    fun openSearch() {
        AppLogger.logCaller()

        // The selection is reset first, so the dialog starts from the date of the row at the reset
        // position; if there is no row there, the filter's default start is used.
        layoutManager.initSelectPosition()
        val obj = listCounter.getItem(layoutManager.selectPosition)
        val edDateSt = obj?.timeStart ?: listState.defaultStart

        DateEditDialog(mParent,
            edDateSt,
            object : DateEditDialog.DateListener {
                override fun onConfirm() {
                    // On confirm, the filter is reloaded from preferences and counted again, and
                    // the list scrolls to its last row.
                    listState.restore(mPrefs)
                    listState.loadCount()
                    layoutManager.scrollToPosition(listCounter.itemCount - 1)
                }
            })
            .show(fragmentManager!!, "Search")
    }

    fun shareItem(obj: HistoryEntry) {
        AppLogger.logCaller()
        val hostActivity = activity!!
        val from = hostActivity.componentName
        val intent = Intent().setAction(Intent.ACTION_SEND)
        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", hostActivity.packageName)
        intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", hostActivity.packageName)
        intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", from)
        intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", from)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        // The app label becomes the chooser title, the subject is fixed, and the shared text is
        // the entry's note.
        val text = hostActivity.getText(R.string.app_label_full)
        intent.putExtra(Intent.EXTRA_SUBJECT, "[LifeLog]")
        intent.putExtra(Intent.EXTRA_TEXT, obj.note as CharSequence?)
        intent.setType("text/plain")
        if (Intent.ACTION_SEND_MULTIPLE == intent.action) {
            intent.setAction(Intent.ACTION_SEND)
            intent.removeExtra(Intent.EXTRA_STREAM)
        }
        hostActivity.startActivity(Intent.createChooser(intent, text))
    }

    fun updateSecureTitle(secEnd: Int) {
        val mainActivity = activity as MainActivity
        val menuSec = mParent.mResources.getStringArray(R.array.menuSec)

        // A secEnd of -1 selects the second title string; any other value selects the first.
        val szWork = if (secEnd == -1) {
            menuSec[1]
        } else {
            menuSec[0]
        }
        val drawerController = mainActivity.drawerController
        val navigationView: NavigationView = drawerController.activity.findViewById(R.id.nav_view)
        val menu = navigationView.menu
        val menuItem = menu.findItem(R.id.nav_securet)
        menuItem?.title = szWork
        // Going back to range mode 1 and recounting refreshes the list after the title change.
        listState.rangeMode = 1
        listState.loadCount()
    }

    fun onMenuItemSelected(menuId: Int, extra: Map<String, Any>?): Boolean {
        // Without the key the position is -1, and the item-level branches below pass that value on
        // unchanged.
        val selectPosition = if (extra != null && extra.containsKey("selectPosition")) {
            extra["selectPosition"] as Int
        } else {
            -1
        }

        when (menuId) {
            R.id.menu_send_clipboard -> {
                activity!!.also {
                    val hist = listCounter.getItem(selectPosition)
                    MemoSignInRouter(it, hist)
                }
                Snackbar.make(
                    activity?.findViewById<Toolbar>(R.id.toolbar)!!,
                    "Share Text, Let's goto browse [diary-share.example]",
                    Snackbar.LENGTH_SHORT
                ).show()
            }
            R.id.nav_todo -> {
                // This toggles the mode: 2 becomes 1, and any other mode, including 1, becomes 2.
                // The list is then recounted.
                listState.rangeMode = if (listState.rangeMode == 2) {
                    1
                } else {
                    2
                }
                listState.loadCount()
            }
            R.id.nav_securet -> {
                // The dialog is marked validated only when the store has no last note.
                val limit = store.lastNote.isEmpty()
                val dlg = SecretDialog()
                val fm = fragmentManager!!
                dlg.listener = SpeechResultListener(this)
                dlg.validated = limit
                dlg.run {
                        // With no place filter set, the dialog is shown. Otherwise the filter is
                        // cleared and its old value decides the drawer title, so the next pick of
                        // this item opens the dialog again.
                        if (listState.placeFilter == -1) {
                            show(fm, "tag")
                        } else {
                            val secEnd = listState.placeFilter
                            listState.placeFilter = -1
                            updateSecureTitle(secEnd)
                        }
                    }
            }
            R.id.nav_search -> openSearch()
            R.id.nav_list -> {
                listState.rangeMode = 1
                listState.restore(mPrefs)
                listState.loadCount()
            }
            R.id.app_bar_add -> editItem(-1)
            R.id.app_bar_add_list -> showItemDialog(-1)
            R.id.app_bar_add_camera -> actionHandler.takePhotoAction()
            // Quick add asks the geo service for command 1 with no current id.
            R.id.app_bar_add_quick -> startGeoService(1, -1)
            R.id.app_bar_add_timer -> showItemDialog(3)
            R.id.app_bar_search -> openSearch()
            R.id.app_bar_calendar -> {
                AppLogger.logCaller()
                layoutManager.initSelectPosition()
                val obj = listCounter.getItem(layoutManager.selectPosition)
                val edDateSt = obj?.timeStart ?: listState.defaultStart
                DateFilterDialog(mParent, edDateSt,
                    ReloadCallback(this)).show(fragmentManager!!, "Search")
            }
            R.id.menu_item_edit -> editItem(selectPosition)
            R.id.menu_item_share -> {
                val localObj = listCounter.getItem(selectPosition)
                localObj?.also { shareItem(localObj) }
            }
            R.id.menu_item_delete -> listCounter.deleteItem(selectPosition, -1)
        }
        return false
    }

    fun editItem(position: Int, dbId: Int = -1) {
        AppLogger.info("pos=$position,db_id=$dbId")
        var localeObj: HistoryEntry?
        var editId = -1
        // A database id takes priority over the list position. If neither finds an entry, a blank
        // one is created and pref_db_id stays -1.
        localeObj = if (dbId != -1) {
            store.query.getItem(dbId)
        } else {
            listCounter.getItem(position)
        }
        if (localeObj == null) {
            localeObj = HistoryEntry()
        } else {
            editId = localeObj.dbId
        }
        // The entry is stored in preference slot 1 and the keys below are written before the
        // editor opens, because the editor receives no entry directly, only the controller's
        // CommandHandler.
        localeObj.save(mPrefs, 1)

        val editor = mPrefs.edit()
        editor.putInt("pref_db_id", editId)
        editor.putInt("pref_action", 1)
        editor.putBoolean("pref_include_obj", true)
        editor.putBoolean("pref_exchange", true)
        editor.apply()

        EditorFragment(mParent, CommandHandler(this)).show(fragmentManager!!, "tag")
    }

    fun exportItem(position: Int) {
        AppLogger.info("position=$position")
        val obj = listCounter.getItem(position)
        if (obj == null) {
            AppLogger.info("error iPos or obj")
            return
        }

        var entry = ArrayList<Int>()

        // An entry of type 2 exports its tag ids, and any other type exports its own database id.
        // An empty list returns without launching anything.
        if (obj.type == 2) {
            entry = obj.tags
        } else {
            entry.add(obj.dbId)
        }

        if (entry.size == 0)
            return

        //Exchange object
        val exchange = HistoryExchange(entry)
        // The ids are passed as JSON under the HistoryExchange key with pref_exchange set, and the
        // activity is then started as a new task.
        val exchangeJson = Gson().toJson(exchange)

        val editor = mPrefs.edit()
        editor.putBoolean("pref_exchange", true)
        editor.putString("HistoryExchange", exchangeJson).apply()
        editor.apply()

        val intent = Intent(context, HistoryMapGrpFragment::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION)
        context?.startActivity(intent)
    }

    /** Picture of a note that is a content:// or file:// image, list size; null for any other note. */
    fun getSourceBitmap(url: String): Bitmap? = when (actionHandler.getSourceType(url)) {
        1 -> actionHandler.getUriBitmap(url, false)
        2 -> actionHandler.getFileBitmap(url, false)
        else -> null
    }

    fun startGeoService(command: Int, currentId: Int) {
        val intent = Intent()
        val extras = Bundle()
        // For example, the quick-add menu sends command 1 with mode -1, and saving with geoType 1
        // sends command 11 with the new row id.
        extras.putInt("history_geo_action_", command)
        extras.putInt("history_geo_mode_", currentId)
        intent.setClass(context!!, HistoryGeoService::class.java)
        intent.putExtras(extras)
        context?.startService(intent)
    }

    fun saveItem(obj: HistoryEntry, dbId: Int): Int {
        // A dbId of -1 means insert, and the returned row id is used; any other value updates that
        // row and returns the same id. In both cases the id is kept under pref_db_id_list.
        var idNew = dbId
        if (dbId != -1) {
            store.updateItem(obj, dbId)
        } else {
            idNew = store.insertItem(obj).toInt()
        }
        AppLogger.info("id=$idNew")
        val editor = mPrefs.edit()
        editor.putInt("pref_db_id_list", idNew)
        editor.apply()

        return idNew
    }

    fun showItemDialog(type: Int): Boolean {
        // The type is -1 for the list add and 3 for the timer add. The dialog reports back through
        // ExchangeCallback, which picks one of these two save paths.
        val saveAndExchange = SaveAndExchangeFn(this)
        val saveAction = SaveActionFn(this)
        ItemDialog(
            mParent, type,
            ExchangeCallback(saveAndExchange, saveAction),
            true, null
        ).run {
            show(this@HistoryMenuController.fragmentManager!!, "tag")
        }
        return true
    }

    class SaveAndExchangeFn(private val menuCtrl: HistoryMenuController)  {
        fun saveAndExchange(obj: HistoryEntry): Int {
            // The entry goes to preference slot 1 before timeStart is set to now, so the stored
            // copy keeps the earlier start time while the database row gets the current one.
            obj.save(menuCtrl.mPrefs, 1)
            obj.timeStart = System.currentTimeMillis()

            val editor = menuCtrl.mPrefs.edit()
            editor.putBoolean("pref_exchange", true)
            editor.apply()

            val dbId = menuCtrl.saveItem(obj, -1)
            // A saved entry with activity 3 and a nonzero length switches the main screen to tab
            // 1.
            if (obj.activity == 3 && obj.timeLength != 0){
                (menuCtrl.activity as MainActivity).selectTab(1)
            }
            return dbId
        }
    }

    class SaveActionFn(private val menuCtrl: HistoryMenuController)  {
        fun saveWithActions(obj: HistoryEntry, editFlag: Int, geoType: Int): Int {
            // This always inserts a new row. A geoType of 1 then starts the geo service with
            // command 11 for that row, and an editFlag of 1 reopens it in the editor by database
            // id.
            val dbId = menuCtrl.saveItem(obj, -1)

            if (geoType == 1) {
                menuCtrl.startGeoService(11, dbId)
            }
            if (editFlag == 1) {
                menuCtrl.editItem(-1, dbId)
            }
            return dbId
        }
    }

    class ExchangeCallback(
        val saveAndExchange: SaveAndExchangeFn,
        val saveAction: SaveActionFn,
    ) :
        ItemDialog.OnItemDecidedListener {
        override fun onItemDecided(obj: HistoryEntry, vararg params: Int) {
            // params must hold at least three values, or indexing throws. Index 0 is the geo type
            // and index 2 the edit flag; index 1 is not read.
            val geoType = params[0]
            val editFlag = params[2]
            // Activity -1 is saved and opened in the editor without geo. Activities 3 and 6 go
            // through saveAndExchange and ignore params, and every other activity uses the passed
            // flags.
            when (obj.activity) {
                -1 -> {
                    saveAction.saveWithActions(obj, 1, 0)
                }
                3, 6 -> {
                    saveAndExchange.saveAndExchange(obj)
                }
                else -> {
                    saveAction.saveWithActions(obj, editFlag, geoType)
                }
            }
        }
    }

    companion object {
        fun reverseAndShift(controller: HistoryMenuController, s: String, z: Boolean): String{
            // Reverses the string, then shifts each character by the string's length, up for true
            // and down for false. For example, "ab" with true reverses to "ba" and becomes "dc".
            val sbInput = StringBuilder(s)
            val length = sbInput.length
            val value2 = sbInput.reverse().toString()
            val shift = if (z) length else - length
            val sbWord = StringBuilder()
            for (ch in value2) {
                sbWord.append(ch + shift)
            }
            AppLogger.debug("_value=$s, sbWord=$sbWord")

            return sbWord.toString()
        }
    }
}
