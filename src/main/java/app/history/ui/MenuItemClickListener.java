/*
 * Sends the editor menu's picks to the editor's listener: the map item as command 0 with no map,
 * the share item as command 1 with the row id under iDB_ID. Any other item is reported as handled
 * as well.
 */
package app.history.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.brasavo.lifelog.R;

import java.util.Collections;

/**
 * Picks of the editor's menu: the map of the entry (command 0) or sharing it (command 1).
 */
public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final EditorFragment owner;

    public MenuItemClickListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_map) {
            owner.listener.notifyChanged(0, null);
        } else if (id == R.id.menu_item_share) {
            owner.listener.notifyChanged(1, Collections.<String, Object>singletonMap("iDB_ID", owner.dbId));
        }
        return true;
    }
}
