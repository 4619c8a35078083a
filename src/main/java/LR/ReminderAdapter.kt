/*
 * Turns reminder records into list rows. onCreateViewHolder inflates a row, onBindViewHolder picks
 * the reminder at that position, and bindReminder fills the holder's views. Which date, status
 * text and icon a row shows depends on three timestamps: the schedule, the snooze and the dismiss
 * time. A status of 4 marks a reminder as closed. Category colours, icon and label come from the
 * map built at construction.
 */
package LR

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.welrolix.LifeReminders.R
import java.util.Calendar
import java.util.Date

/**
 * Binds reminder rows from the given list to the shedule_row layout; the list is read directly
 * on each bind and count, so changes to it show only after the adapter is notified.
 */
class ReminderAdapter(
    val reminders: ArrayList<Reminder>,
    val context: Context
    ) : RecyclerView.Adapter<ReminderViewHolder>() {
    /** The categories by uid, read once: their colours, icon and label show on each row. */
    private val categories = ReminderDatabase.getCategories(context, false, false).filterNotNull().associateBy { it.uid }

    /**
     * The snooze time counts only when the reminder is snoozed. Otherwise it stays 0, and 0 means
     * "not snoozed" in every later branch.
     */
    fun bindReminder(holder: ReminderViewHolder, item: Reminder) {
        var expired = false
        val category = categories[item.categoryUid]

        holder.setItemId(item.id)

        if (item.status == 4)
            expired = true

        val orgDate = item.sheduleTime
        var snoozeDate = if (item.isSnoozed) item.effectiveSnoozeTime else 0L
        val closedDate = item.dissmissTimeValue

        // A negative snooze time has no date, so it is clamped to 0 and the row takes the
        // not-snoozed path.
        if (snoozeDate < 0) {
            snoozeDate = 0 // open, no date
        }

        val orgDateWithMS = Date(orgDate)
        val snoozeDateWithMS = Date(snoozeDate)
        val closedDateWithMS = Date(closedDate)

        // For a closed reminder the elapsed text spans from the schedule to the dismiss time. For
        // any other reminder it spans from the schedule to now.
        if (expired) {
            holder.getElapsedView().text = DateTimeUtils.formatTimeDifference(context, closedDate, orgDate)
        } else {
            holder.getElapsedView().text = DateTimeUtils.formatTimeDifference(context, System.currentTimeMillis(), orgDate)
        }

        // The elapsed icon is visible only when the elapsed text is null or empty.
        holder.getElapsedIcon().visibility = if (holder.getElapsedView().text.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE

        // f1, f2 and f3 give the weekday, date and time of the schedule, snooze and dismiss times.
        // All three are built even when unused, and a width of 1 in the format pads nothing.
        val f1 = String.format("%1s %2s %3s",
            DateTimeUtils.getWeekdayFormat().format(orgDateWithMS),
            DateTimeUtils.getDateFormat(context).format(orgDateWithMS),
            DateTimeUtils.getTimeFormat(context,false).format(orgDateWithMS) )

        val f2 = String.format("%1s %2s %3s",
            DateTimeUtils.getWeekdayFormat().format(snoozeDateWithMS),
            DateTimeUtils.getDateFormat(context).format(snoozeDateWithMS),
            DateTimeUtils.getTimeFormat(context,false).format(snoozeDateWithMS) )

        val f3 = String.format("%1s %2s %3s",
            DateTimeUtils.getWeekdayFormat().format(closedDateWithMS),
            DateTimeUtils.getDateFormat(context).format(closedDateWithMS),
            DateTimeUtils.getTimeFormat(context,false).format(closedDateWithMS) )

        var dateLabel : String
        var statusLabel : String

        // When closed, the date line shows the schedule and the status shows the closed prefix
        // with the dismiss time. When snoozed, the date line shows the snooze time and the status
        // shows the original schedule with the sleep icon. Otherwise the status text is set but
        // hidden below, because snoozeDate is 0.
        if (expired) {
            statusLabel = holder.getClosedPrefix() + f3
            dateLabel = f1
            holder.getStatusIcon().setImageResource(R.drawable.ic_calendar_check)
        } else {
            if (snoozeDate!=0L) {
                dateLabel = f2
                statusLabel = f1
                holder.getStatusIcon().setImageResource(R.drawable.ic_sleep)
            } else {
                dateLabel = f1
                statusLabel = holder.getClosedPrefix() + f3
                holder.getStatusIcon().setImageResource(R.drawable.ic_calendar_check)
            }
        }

        holder.getStatusView().text = statusLabel

        // Closed rows show the status text, the elapsed text and the status panel, if the layout
        // has one. Open rows without a snooze hide the status text and panel. Snoozed open rows
        // keep the visibility they already had.
        if (expired) {
            holder.getStatusView().visibility = View.VISIBLE

            holder.getElapsedView().visibility = View.VISIBLE
            if (holder.getStatusPanel() != null) {
                holder.getStatusPanel()?.visibility = View.VISIBLE
            }
        } else {
            if (snoozeDate == 0L) {
                holder.getStatusView().visibility = View.GONE
                holder.getStatusPanel()?.visibility = View.GONE
            }
        }

        holder.getElapsedView().visibility = View.VISIBLE

        // A reminder is overdue when its schedule is at or before now and it is not closed. For
        // example, one scheduled at 10:00, viewed at 10:05, with status 2 gets a red label and a
        // red elapsed icon.
        var expiredItem = false
        if (item.sheduleTime <= Calendar.getInstance().timeInMillis &&
            item.status != 4)
            expiredItem =true

        // Display icons / colours of the item

        val iconScheme = item.actionType
        // A missing category, or a colour of -1 or 0, falls back to the default orange background.
        // The same rule gives a white foreground.
        var iconBackgroundColour = category?.color ?: -1
        if (iconBackgroundColour == -1 || iconBackgroundColour == 0) { // Colour has not been set, use default
            iconBackgroundColour = ContextCompat.getColor(context, R.color.colorOrange)
        }

        var iconLabelColour = category?.colorForeground ?: -1
        if (iconLabelColour == -1 || iconLabelColour == 0) { // Colour has not been set, use default
            iconLabelColour = ContextCompat.getColor(context, R.color.white)
        }

        var imgUrl: String? = category?.iconName
        if (imgUrl.isNullOrEmpty())
            imgUrl = null

        var imgResourceID: Int
        var itemLabelString: String

        // Action type 2 or 3 is mail and 4 is a call; any other value is a task. Mail and call
        // labels are prefixed with the bracketed contact name, so contact name A and label B give
        // "[A] B".
        when (iconScheme) {

            2, 3 -> { // Mail
                imgResourceID = R.drawable.ic_custom_mail
                itemLabelString = "[" + item.contactName + "] " + item.label
                holder.getLabelView().text = itemLabelString
                holder.getMessageView().text = item.comment
                // The message line appears only when the comment text is non-empty.
                if (holder.getMessageView().length()>0)
                    holder.getMessageView().visibility = View.VISIBLE
                else
                    holder.getMessageView().visibility = View.GONE
            }

            4 -> { // Call
                imgResourceID = R.drawable.ic_custom_call
                itemLabelString = "[" + item.contactName + "] " + item.label
                holder.getLabelView().text = itemLabelString
                holder.getMessageView().visibility = View.GONE
            }

            else -> {
                imgResourceID = R.drawable.ic_custom_task// TASK
                itemLabelString = item.label
                holder.getLabelView().text = itemLabelString
                holder.getMessageView().visibility = View.GONE
            }

        }

        // When the category names an icon, the badge takes the action-type icon and the main icon
        // switches to the category icon. Without one, the badge is hidden and the main icon stays
        // the action-type icon.
        if (imgUrl != null) {
            holder.getBadgeView().setImageResource(imgResourceID)
            imgResourceID = ThemeHelper.getIconResourceId(context, imgUrl)
            holder.getBadgeView().visibility = View.VISIBLE
        } else {
            holder.getBadgeView().visibility = View.GONE
        }

        // The main icon is tinted with the foreground colour, and the circle behind it with the
        // background colour.
        holder.getIconContent().setImageResource(imgResourceID)
        holder.getIconContent().setColorFilter(iconLabelColour)
        holder.getIconBackground().setColorFilter(iconBackgroundColour)

        if (expiredItem) {
            holder.getLabelView().setTextColor(Color.RED)
            ImageViewCompat.setImageTintList(holder.getElapsedIcon(), ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red)))
        } else {
            holder.getLabelView().setTextColor(holder.getDefaultTextColor())
            ImageViewCompat.setImageTintList(holder.getElapsedIcon(), ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorGrey)))
        }

        holder.getDetailView().text = category?.label ?: ""
        holder.getDateView().text = dateLabel

        // A reminder that does not repeat hides the repeat icon.
        if (!item.isRepeatingEvent) {
            holder.getRepeatIcon().visibility = View.GONE
        } else {
            holder.getRepeatIcon().visibility = View.VISIBLE
        }

        // ---------- Image ----------------------------------------------------------------
        val imageUrl = item.media

        // An empty media string hides the image and ends the bind here. Any other value is parsed
        // as a URI and its thumbnail is loaded during the bind with size argument 220.
        if (imageUrl == ""){
            holder.getImageView().visibility = View.GONE // remove image
            return
        }

        val imgUri = Uri.parse(imageUrl)

        val bmpImage = BitmapLoader.loadThumbnail(context, imgUri, 220)

        // A thumbnail that cannot be loaded hides the image view.
        if (bmpImage == null) {
            holder.getImageView().visibility = View.GONE
        } else {
            holder.getImageView().setImageBitmap(bmpImage)

            holder.getImageView().visibility = View.VISIBLE
            holder.getImageView().scaleType = ImageView.ScaleType.CENTER_CROP
            // The colour filter is cleared so a tint from a recycled row does not stay on the
            // photo.
            holder.getImageView().setColorFilter(null)

        }

    }

    /**
     * The size is read from the shared list on every call, so it follows changes to that list.
     */
    override fun getItemCount(): Int {
        return reminders.size
    }

    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
        // The position indexes the list directly, so it must be below the current list size.
        val shActionRow: Reminder = reminders[position]

        bindReminder(holder,shActionRow)
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder {

        // LayoutInflater converts xml layout to view
        val inflater = LayoutInflater.from(context)


        // Inflate the layout
        val photoView: View = inflater.inflate(R.layout.shedule_row, parent, false)

        // With attachToRoot false above, RecyclerView adds the inflated row to the parent itself.
        return ReminderViewHolder(context, photoView)

    }

}
