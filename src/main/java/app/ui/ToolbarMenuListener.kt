/*
 * Forwards every toolbar menu click to the BaseScreen in R.id.content with the item id and null
 * data, then reports it handled.
 */
package app.ui

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.logging.BaseScreen
import com.brasavo.lifelog.R

class ToolbarMenuListener(private val host: NavigationHolder) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val screen: BaseScreen = host.fragmentManager.findFragmentById(R.id.content) as BaseScreen
        screen.onResultReceived(item.getItemId(), null)
        return true
    }
}
