/*
 * Handles picks from the map info window's popup menu, always acting on the marker the fragment's
 * navigator currently holds. The label item opens a dialog whose text field is kept on the
 * fragment as mEdtNote, prefilled with the marker's snippet, with Set going to a
 * NoteSaveClickListener built on that fragment; the record item hands the marker to makeRecord.
 */
package app.core.common.history

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.EditText
import android.widget.PopupMenu

import com.brasavo.lifelog.R
import com.brasavo.lifelog.history.HistoryMapGrpFragment

import app.history.ui.NoOpDialogClickListener
import app.history.ui.NoteSaveClickListener

/**
 * 情報ウィンドウのメニュー: 選択中のマーカーのラベル編集と記録作成
 */
class InfoWindowMenuListener(private val activity: HistoryMapGrpFragment) : PopupMenu.OnMenuItemClickListener {

  override fun onMenuItemClick(item: MenuItem): Boolean {
    // With no selected marker the pick is not handled and false is returned, whatever item was
    // chosen.
    val marker = activity.markerNavigator.currentMarker ?: return false
    when (item.itemId) {
      R.id.menu_map_edit_label -> {
        val builder = AlertDialog.Builder(activity, R.style.AwesomeDialogTheme)
        builder.setTitle("Enter Label")

        val view = LayoutInflater.from(activity).inflate(R.layout.history_map_editor, null)
        activity.mEdtNote = view.findViewById<EditText>(R.id.etNote)
        activity.mEdtNote.setText(marker.snippet)
        builder.setView(view)
        builder.setNegativeButton("Cancel", NoOpDialogClickListener.INSTANCE)
        builder.setPositiveButton("Set", NoteSaveClickListener(activity))
        builder.show()
      }
      R.id.menu_map_make_record -> activity.makeRecord(marker)
      else -> return false
    }
    return true
  }
}
