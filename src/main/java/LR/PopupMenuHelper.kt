package LR

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu

/** A popup menu from a menu resource at a view, its title as a first, disabled item. */
class PopupMenuHelper {
    interface PopupMenuListener {
        fun onMenuItemClick(item: MenuItem)
    }

    /**
     * Stays null until setListener is called; clicks before then are consumed and ignored.
     */
    private var listener: PopupMenuListener? = null

    fun setListener(listener: PopupMenuListener) {
        this.listener = listener
    }

    fun show(anchor: View, menuRes: Int, title: String, subtitle: String) {
        val popup = PopupMenu(anchor.context, anchor)
        val heading = if (subtitle.isEmpty()) title else "$title - $subtitle"
        // Added before inflating so it is always the first item; left out only when both title and
        // subtitle are empty.
        if (heading.isNotEmpty()) popup.menu.add(heading).isEnabled = false
        popup.menuInflater.inflate(menuRes, popup.menu)
        // Returning true marks every click as handled, even when no listener is set.
        popup.setOnMenuItemClickListener { item -> listener?.onMenuItemClick(item); true }
        popup.show()
    }
}
