/*
 * Handles a dialog button press by deleting the database row whose time matches the given DicItem,
 * then removing that same item from the owner's list adapter so the visible list matches storage.
 */
package app.renterio

import android.content.DialogInterface
import android.widget.ArrayAdapter

class DeleteClickListener(private val owner: RenteRioController, private val item: DicItem) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) { // delete from db
        val db = owner.getDbHelper()
        db.getWritableDb()
        db.deleteByTime(item.time)
        db.dbHelper.close()
        // delete from list
        val adp = owner.getListView().getAdapter() as ArrayAdapter<DicItem>
        adp.remove(item)
    }
}
