package LR

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorTreeAdapter
import android.widget.TextView

/**
 * A cursor tree adapter shaped like SimpleCursorTreeAdapter: group and child rows are inflated
 * from layouts and the named columns are shown in the given text views. Its cursors come from
 * loaders, which reload them on change, so the adapter does not requery them itself.
 */
abstract class ReminderCursorTreeAdapter(
    context: Context,
    cursor: Cursor?,
    private val groupLayout: Int,
    private val groupFrom: Array<String>,
    private val groupTo: IntArray,
    private val childLayout: Int,
    private val childFrom: Array<String>,
    private val childTo: IntArray
) : CursorTreeAdapter(cursor, context, false) {
    private val inflater = LayoutInflater.from(context)

    private fun bindTexts(view: View, cursor: Cursor, from: Array<String>, to: IntArray) {
        for (i in from.indices) {
            // from and to pair by index, so to needs at least as many ids as from. Ids absent from
            // the row layout are skipped.
            val text = view.findViewById<TextView>(to[i]) ?: continue
            // A SQL NULL shows as "", which also clears text left in a recycled view. An unknown
            // column name throws.
            text.text = cursor.getString(cursor.getColumnIndexOrThrow(from[i])) ?: ""
        }
    }

    /**
     * parent is passed only for layout params; the list attaches the returned view itself.
     */
    override fun newGroupView(context: Context?, cursor: Cursor?, isExpanded: Boolean, parent: ViewGroup?): View =
        inflater.inflate(groupLayout, parent, false)

    override fun newChildView(context: Context?, cursor: Cursor?, isLastChild: Boolean, parent: ViewGroup?): View =
        inflater.inflate(childLayout, parent, false)

    override fun bindGroupView(view: View?, context: Context?, cursor: Cursor?, isExpanded: Boolean) {
        if (view != null && cursor != null) bindTexts(view, cursor, groupFrom, groupTo)
    }

    override fun bindChildView(view: View?, context: Context?, cursor: Cursor?, isLastChild: Boolean) {
        if (view != null && cursor != null) bindTexts(view, cursor, childFrom, childTo)
    }
}
