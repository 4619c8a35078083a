/*
 * Holds one row of a RecyclerView list. The label view, its starting text colour and a localized
 * dismiss-time prefix are captured once when the holder is built, while every other getter looks
 * up its view in itemView on each call.
 */
package LR

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrolix.LifeReminders.R

/** The views of one shedule_row in a RecyclerView, for [ReminderAdapter]. */
class ReminderViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
    private var itemIdValue = 0
    private val labelView: TextView = view.findViewById(R.id.txtName)
    /**
     * This is read right after the label is found, before any caller can recolor it, so it still
     * gives the layout's own default colour after the label's colour changes.
     */
    private val defaultTextColor = labelView.textColors.defaultColor
    private val closedPrefix = context.getString(R.string.lblDismissTime)

    fun setItemId(id: Int) {
        itemIdValue = id
    }

    fun getClosedPrefix(): String = closedPrefix
    fun getDefaultTextColor(): Int = defaultTextColor
    fun getLabelView(): TextView = labelView
    fun getElapsedView(): TextView = itemView.findViewById(R.id.txtDateDiff)
    fun getElapsedIcon(): ImageView = itemView.findViewById(R.id.iconDiff)
    fun getStatusIcon(): ImageView = itemView.findViewById(R.id.iconCurrentState)
    fun getStatusView(): TextView = itemView.findViewById(R.id.txtLine3)
    /**
     * This is the only nullable lookup: a row layout without panelCurrentStatus gives null here,
     * while the other getters are typed non-null.
     */
    fun getStatusPanel(): LinearLayout? = itemView.findViewById(R.id.panelCurrentStatus)
    fun getMessageView(): TextView = itemView.findViewById(R.id.txtErrorMessage)
    fun getBadgeView(): ImageView = itemView.findViewById(R.id.ivIconContentType)
    fun getIconContent(): ImageView = itemView.findViewById(R.id.ivIconContent)
    fun getIconBackground(): ImageView = itemView.findViewById(R.id.ivIconBackground)
    fun getDetailView(): TextView = itemView.findViewById(R.id.txtLine1)
    fun getDateView(): TextView = itemView.findViewById(R.id.txtLine2)
    fun getRepeatIcon(): ImageView = itemView.findViewById(R.id.ivRepeat)
    fun getImageView(): ImageView = itemView.findViewById(R.id.ivImage)
}
