package app.history.ui

import app.history2.HistoryEntry
import com.brasavo.lifelog.history.doLayoutMgr

/**
 * Handles the save and command callbacks of the item editor.
 */
class CommandHandler(val host: HistoryMenuController): EditorFragment.ItemChangedListener {

    /**
     * The returned value is passed back to the caller unchanged; only -1 also resets the selection
     * and scroll position.
     */
    override fun save(index: Int, entry: HistoryEntry): Int {
        val result = host.saveItem(entry, index)
        // -1 moves the selection and the list back to the top
        if( result == -1) {
            val manager: doLayoutMgr = host.layoutManager
            manager.selectPosition = 0
            manager.firstVisiblePos = 0
            manager.scrollToSelectPosition()
        }
        // The list is refreshed on every save, after any scroll reset.
        host.listState.loadCount()
        return result
    }

    override fun notifyChanged(command: Int, map: Map<String, Any>?) {
        when(command) {
            // export the selected item
            0 ->
                host.exportItem(host.layoutManager.selectPosition)
            // share the item with the given database id
            1 -> {
                // Without a map or an "iDB_ID" key, the id falls back to -1 before the database
                // lookup.
                val id =
                    if (map!=null && map.containsKey("iDB_ID")) map["iDB_ID"] as Int
                    else -1
                host.shareItem(host.store.query.getItem(id))
            }
            // the item with the given database id was edited
            2 -> {
                // Command 2 does nothing when no map is given.
                if (map==null) return
                val id = if (map.containsKey("iDB_ID")) map["iDB_ID"] as Int
                         else -1
                host.listCounter.update(-1, id)
                host.listState.loadCount()
            }
        }
    }
}
