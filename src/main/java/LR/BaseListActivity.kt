package LR

import android.app.ListActivity
import android.view.View
import com.welrolix.LifeReminders.R

/**
 * A platform list screen. The app's list layouts give their list the app id `list` (the search
 * screen finds it by that id); the platform screen looks for `android.R.id.list`, which the list
 * takes when the content is set.
 */
abstract class BaseListActivity : ListActivity() {
    override fun onContentChanged() {
        // Renamed before super, because the platform's onContentChanged throws when no
        // android.R.id.list view exists.
        findViewById<View>(R.id.list)?.id = android.R.id.list
        super.onContentChanged()
    }
}
