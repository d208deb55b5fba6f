/*
 * Handles navigation drawer selections. Settings and help start activities, and every other item
 * id is forwarded to the BaseScreen shown in R.id.content with null data. The drawer is then
 * closed for every item.
 */
package app.ui

import android.content.Intent
import android.view.MenuItem
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import app.logging.BaseScreen
import com.brasavo.lifelog.R
import com.brasavo.lifelog.SettingsActivity
import com.brasavo.lifelog.about.AboutFragment3

class NavigationItemListener(private val host: NavigationHolder) : NavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_setting -> {
                host.activity.startActivity(Intent(host.activity, SettingsActivity::class.java))
            }
            R.id.nav_help -> {
                val intent: Intent = Intent(host.activity, AboutFragment3::class.java)
                // The help screen is started in a new task, with the no-user-action flag set.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION
                host.activity.startActivity(intent)
            }
            else -> {
                // The cast throws if R.id.content holds no fragment or one that is not a
                // BaseScreen.
                val screen: BaseScreen = host.fragmentManager.findFragmentById(R.id.content) as BaseScreen
                screen.onResultReceived(item.getItemId(), null)
            }
        }

        val drawer: DrawerLayout = host.activity.findViewById(R.id.drawer_layout)
        drawer.closeDrawer((GravityCompat.START))
        // Returning true marks the item as handled and selected.
        return true
    }
}
