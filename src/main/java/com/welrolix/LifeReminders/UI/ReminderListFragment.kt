/*
 * Shows reminders for one status and category in an expandable list, with category groups and
 * reminder rows, and runs selection and batch actions on them. A group loader with id -1 returns
 * the group cursor. When the adapter asks for a group's children, a separate loader starts whose
 * id is that group's position. Its cursor comes back through onLoadFinished and is handed to
 * setChildrenCursor. Long clicks and icon clicks start an action mode that collects reminder ids
 * in selectedIds, and the batch delete, close, snooze and clear-history actions read those ids.
 * onCreate must read the arguments before onActivityCreated binds the list and starts loading, and
 * onStop destroys the group loader so that onStart rebuilds it.
 */
package com.welrolix.LifeReminders.UI

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.database.Cursor
import android.database.CursorWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckedTextView
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import LR.AnalyticsTracker
import LR.Preferences
import LR.AppState
import LR.BackupHelper
import LR.ConfirmSnackbar
import LR.DateTimeUtils
import LR.ErrorReporter
import LR.EventCursorHelper
import LR.EventUris
import LR.Logger
import LR.ReminderCleaner
import LR.ReminderCursorTreeAdapter
import LR.ReminderDatabase
import LR.BitmapLoader
import LR.CallActions
import LR.SyncStatus
import LR.ThemeHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date

class ReminderListFragment : Fragment(), ExpandableListView.OnChildClickListener, LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Registered while the fragment is constructed, so it exists before any launch. Only an OK
     * result passes its data to onEditResult, but the host's showInterstitialAd runs after every
     * return from the edit screen, whatever the result code.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) onEditResult(result.data)
        refreshMainList()
    }
    /**
     * Non-null while contextual selection is running. onChildClick and handleItemClick use it to
     * decide whether a click toggles a selection or opens the reminder or starts the mode.
     */
    var actionMode: ActionMode? = null

    /**
     * Reminder ids stored as strings. Null and an empty list both mean nothing is selected.
     * addSelectedId creates the list lazily and clearSelection drops it back to null.
     */
    private var selectedIds: ArrayList<String>? = null
    /**
     * Drives the contextual action bar: it builds the menu, hides the dismiss and snooze items for
     * the history list, sends item clicks to the batch confirmations and clears the selection when
     * the mode ends.
     */
    val actionModeCallback: ActionMode.Callback =
        object : ActionMode.Callback {
            // Called when the action mode is created; startActionMode() was called
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // Without a mode there is no inflater to fill the menu, and returning false aborts
                // entering the mode.
                if (mode == null) return false
                mode.menuInflater.inflate(R.menu.main_context_menu, menu)
                // Starts the mode with no leftover ids. handleItemClick adds the first id only
                // after it has asked for the mode.
                clearSelection()
                val lv = expandableList
                // Rebinding every visible row lets bindChildView drop highlight backgrounds for
                // ids that are no longer selected.
                lv!!.invalidateViews()
                return true
            }

            // Called each time the action mode is shown. Always called after onCreateActionMode,
            // but
            // may be called multiple times if the mode is invalidated.
            override fun onPrepareActionMode(
                mode: ActionMode,
                menu: Menu
            ): Boolean {
                // dismiss and snooze are hidden in the history list (status 2)
                val dismiss = menu.findItem(R.id.ctxDismiss)
                val snooze = menu.findItem(R.id.ctxSnooze)
                if (reminderStatus == null || reminderStatus != 2) {
                    dismiss.isVisible = true
                    snooze.isVisible = true
                } else {
                    dismiss.isVisible = false
                    snooze.isVisible = false
                }
                return false // Return false if nothing is done
            }

            // Called when the user selects a contextual menu item
            override fun onActionItemClicked(
                mode: ActionMode,
                item: MenuItem
            ): Boolean {
                // Each handled item returns true to consume the click. The mode is not finished
                // here: the batch work and showSnoozeDialog finish it themselves, and the delete
                // and dismiss confirmations do nothing when the selection is empty.
                when (item.itemId) {
                    R.id.ctxDelete -> {
                        confirmDeleteSelected()
                        return true
                    }

                    R.id.ctxDismiss -> {
                        Toast.makeText(activity, "Dismiss", Toast.LENGTH_LONG).show()
                        confirmCloseSelected()
                        return true
                    }

                    R.id.ctxSnooze -> {
                        showSnoozeDialog(false)
                        return true
                    }

                    else -> return false
                }
            }

            // Called when the user exits the action mode
            override fun onDestroyActionMode(mode: ActionMode) {
                // Runs for every way the mode can end, including the last deselection and the
                // batch jobs calling finish. It drops the ids and unchecks every adapter position
                // from 0 to count-1.
                clearSelection()
                val lv = expandableList
                val count = lv!!.adapter.count
                for (i in 0 until count) {
                    expandableList!!.setItemChecked(i, false)
                }
                // The identity check clears the field only when the ending mode is the stored one,
                // so a mode started in the meantime keeps its reference.
                if (mode === actionMode) {
                    actionMode = null
                }
                val listView = expandableList
                listView!!.invalidateViews()
            }
        }

    /**
     * Binds category header rows and reminder rows from cursors. Display preferences are read once
     * when the adapter is built and once per inflated row in createChildHolder, so bindChildView
     * only sets per-row data. getChildrenCursor never returns a cursor directly; it starts a
     * loader instead.
     */
    inner class ReminderListAdapter(
        var context: Context,
        var fragment: ReminderListFragment,
        groupLayout: Int,
        childLayout: Int,
        groupFrom: Array<String>,
        groupTo: IntArray,
        childrenFrom: Array<String>,
        childrenTo: IntArray
    ) : ReminderCursorTreeAdapter(
        context,
        null,
        groupLayout,
        groupFrom,
        groupTo,
        childLayout,
        childrenFrom,
        childrenTo
    ) {
        var layoutInflater: LayoutInflater
        var compactMode: Boolean
        var boldChildren = false
        var boldTitles = false
        /**
         * Group _id to cursor position, filled each time getChildrenCursor runs. Entries are only
         * ever added or overwritten, never removed.
         */
        val positionByGroupId: HashMap<Int, Int>

        /**
         * Preferences are read only here, so a change shows up only when a new adapter is created.
         * boldTitles and boldChildren both come from the same bold-label preference.
         */
        init {
            boldTitles = Preferences.isListBoldLabel(requireContext())
            positionByGroupId = HashMap()
            layoutInflater =
                fragment.requireActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            compactMode =
                Preferences.isListSquareIconText(requireContext())
            boldChildren = Preferences.isListBoldLabel(requireContext())
        }

        /**
         * Rebuilds every part of a recycled reminder row from the cursor's current row: selection
         * highlight, trigger icon, time difference, date lines, status panel, category colors and
         * icon, late coloring, repeat icon and media thumbnail.
         */
        override fun bindChildView(
            view: View?,
            context: Context?,
            cursor: Cursor?,
            isLastChild: Boolean
        ) {
            super.bindChildView(view, context, cursor, isLastChild)
            if (view == null || cursor == null) {
                return
            }

            // The tag is the holder set in newChildView. A view created any other way would make
            // this cast throw.
            val holder = view.tag as ReminderViewHolder
            // Late means the scheduled time is at or before now and status is not 4. For example,
            // sheduleTime 1000 with the clock at 2000 is late unless the status is 4.
            val isLate =
                cursor.getLong(cursor.getColumnIndexOrThrow("sheduleTime")) <= Calendar.getInstance().timeInMillis && cursor.getInt(
                    cursor.getColumnIndexOrThrow("status")
                ) != 4
            val isDismissed =
                cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 4
            val hasLocationItem =
                cursor.getInt(cursor.getColumnIndexOrThrow("fireEventOn")) == 3
            val theActivityIsTriggered =
                cursor.getInt(cursor.getColumnIndexOrThrow("loc_is_triggered")) == 1
            // Kept on the holder so that the icon click and the long click can find the reminder
            // id without the cursor.
            holder.reminderId =
                cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
            // The background is set on both branches because views are recycled. Assigning null
            // removes a highlight left over from another reminder.
            if (isSelected(cursor.getString(cursor.getColumnIndexOrThrow("_id")))) {
                view.background = ThemeHelper.selectedBackground(requireContext())
            } else {
                view.background = null
            }
            // Rows whose fireEventOn is 3 show the map icon and hide the time-delta panel, and
            // further down they show loc_name instead of a date.
            if (hasLocationItem) {
                holder.clockIcon!!.setImageResource(android.R.drawable.ic_dialog_map)
                holder.timeDeltaPanel!!.visibility = View.GONE
            } else {
                holder.clockIcon!!.setImageResource(R.drawable.ic_calendar_clock)
                holder.timeDeltaPanel!!.visibility = View.VISIBLE
            }
            val shedule =
                cursor.getLong(cursor.getColumnIndexOrThrow("sheduleTime"))
            var snooze =
                cursor.getLong(cursor.getColumnIndexOrThrow("snoozeTime"))
            val dissmiss =
                cursor.getLong(cursor.getColumnIndexOrThrow("dissmissTime"))

            // A negative snooze time is treated as 0, so the row counts as not snoozed below and
            // its Date is the epoch rather than a time before it.
            if (snooze < 0) {
                snooze = 0
            }
            val sheduleDate = Date(shedule)
            val snoozeDate = Date(snooze)
            val dismissDate = Date(dissmiss)

            // compute difference between sheduled and dismiss time if it's aleady dismissed or between sheduled time and now else
            if (isDismissed) {
                // For a dismissed row the difference is measured from the schedule to the dismiss
                // time; otherwise it is measured from the schedule to the current clock.
                holder.dateDiffView!!.text =
                    DateTimeUtils.formatTimeDifference(
                        requireContext(),
                        dissmiss,
                        shedule
                    )
            } else {
                holder.dateDiffView!!.text =
                    DateTimeUtils.formatTimeDifference(
                        requireContext(),
                        System.currentTimeMillis(),
                        shedule
                    )
            }
            // INVISIBLE keeps the icon's space, so rows line up whether or not a difference text
            // exists.
            holder.diffIcon!!.visibility =
                if (holder.dateDiffView!!.text.length > 0) View.VISIBLE else View.INVISIBLE
            // The 1, 2 and 3 in the pattern are minimum widths, not argument positions, so
            // non-empty parts get no padding. The result is weekday, date and time joined by
            // single spaces.
            var dateString = String.format(
                "%1s %2s %3s",
                DateTimeUtils.getWeekdayFormat().format(sheduleDate),
                DateTimeUtils.getDateFormat(requireContext()).format(sheduleDate),
                DateTimeUtils.getTimeFormat(requireContext(), false).format(sheduleDate)
            )
            val snoozeDateString = String.format(
                "%1s %2s %3s",
                DateTimeUtils.getWeekdayFormat().format(snoozeDate),
                DateTimeUtils.getDateFormat(requireContext()).format(snoozeDate),
                DateTimeUtils.getTimeFormat(requireContext(), false).format(snoozeDate)
            )
            val dimissDateString = String.format(
                "%1s %2s %3s",
                DateTimeUtils.getWeekdayFormat().format(dismissDate),
                DateTimeUtils.getDateFormat(requireContext()).format(dismissDate),
                DateTimeUtils.getTimeFormat(requireContext(), false).format(dismissDate)
            )
            val message: String
            if (isDismissed) {
                message = holder.dismissTimeLabel!! + dimissDateString
                holder.stateIcon!!.setImageResource(R.drawable.ic_calendar_check)
            } else if (snooze != 0L) {
                holder.stateIcon!!.setImageResource(R.drawable.ic_sleep)
                // a snoozed reminder shows its schedule on line 3 and the snooze time on line 2
                message = dateString
                dateString = snoozeDateString
            } else {
                message = holder.dismissTimeLabel!! + dimissDateString
                holder.stateIcon!!.setImageResource(R.drawable.ic_calendar_check)
            }
            holder.line3View!!.text = message

            if (isDismissed) {
                holder.line3View!!.visibility = View.VISIBLE
                holder.dateDiffView!!.visibility = View.VISIBLE
                holder.statusPanel!!.visibility = View.VISIBLE
            } else if (snooze == 0L) {
                holder.line3View!!.visibility = View.GONE
                holder.statusPanel!!.visibility = View.GONE
            } else {
                holder.line3View!!.visibility = View.VISIBLE
                holder.statusPanel!!.visibility = View.VISIBLE
            }

            holder.dateDiffView!!.visibility = View.VISIBLE

            // actionType picks the type icon and the name format in the when below. Category
            // colors fall back to orange on white only when Logger.isSet reports neither color as
            // set.
            val customLabelId =
                cursor.getInt(cursor.getColumnIndexOrThrow("actionType"))
            var customLabelColor =
                cursor.getInt(cursor.getColumnIndexOrThrow("CAT_COLOR"))
            var customLabelForegroundColor =
                cursor.getInt(cursor.getColumnIndexOrThrow("CAT_COLOR_FOREGROUND"))
            if (!Logger.isSet(customLabelColor) && !Logger.isSet(customLabelForegroundColor)) {
                customLabelColor = ContextCompat.getColor(requireContext(), R.color.colorOrange)
                customLabelForegroundColor = ContextCompat.getColor(requireContext(), R.color.white)
            }
            var iconName =
                cursor.getString(cursor.getColumnIndexOrThrow("CAT_ICON_NAME"))
            // An empty icon name is folded into null so that the icon choice below needs only one
            // check.
            if (iconName == null || iconName == "")
                iconName = null
            var iconId: Int

            var data: String?
            when (customLabelId) {
                2, 3 -> {
                    iconId = R.drawable.ic_custom_mail
                    data = "[" + cursor.getString(cursor.getColumnIndexOrThrow("contactName")) + "]" +
                            " " + cursor.getString(cursor.getColumnIndexOrThrow("label"))
                    holder.nameView!!.text = data
                    holder.errorView!!.text =
                        cursor.getString(cursor.getColumnIndexOrThrow("errorMsg"))
                    holder.errorView!!.visibility =
                        if (holder.errorView!!.length() > 0) View.VISIBLE else View.GONE
                }

                4 -> {
                    iconId = R.drawable.ic_custom_call
                    data = "[" + cursor.getString(cursor.getColumnIndexOrThrow("contactName")) + "]" +
                            " " + cursor.getString(cursor.getColumnIndexOrThrow("label"))
                    holder.nameView!!.text = data
                }

                else -> {
                    iconId = R.drawable.ic_custom_task
                    data = cursor.getString(cursor.getColumnIndexOrThrow("label"))
                    holder.nameView!!.text = data
                    holder.errorView!!.visibility = View.GONE
                }
            }
            // With a category icon, the small type indicator shows the mail, call or task icon,
            // and the main content icon switches to the category icon that ThemeHelper resolves
            // from iconName. Without one, the type icon itself becomes the main icon and the
            // indicator is hidden.
            if (iconName != null) {
                holder.contentTypeIcon!!.setImageResource(iconId)
                iconId = (ThemeHelper.getIconResourceId(
                    requireContext(),
                    iconName
                ))
                holder.contentTypeIcon!!.visibility = View.VISIBLE
            } else {
                holder.contentTypeIcon!!.visibility = View.GONE
            }
            // The foreground color tints the glyph and the category color tints the shape behind
            // it, which createChildHolder set to a square or a circle.
            holder.contentIcon!!.setImageResource(iconId)
            holder.contentIcon!!.setColorFilter(customLabelForegroundColor)
            holder.backgroundIcon!!.setColorFilter(customLabelColor)
            // The && binds tighter than ||, so a row turns red when its location was triggered, or
            // when it is late and not a location row. A late location row that has not been
            // triggered keeps the normal label color.
            if (theActivityIsTriggered || isLate && !hasLocationItem) {
                holder.nameView!!.setTextColor(Color.RED)
                ImageViewCompat.setImageTintList(
                    holder.diffIcon!!,
                    ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.red))
                )
            } else {
                holder.nameView!!.setTextColor(holder.textColor)
                ImageViewCompat.setImageTintList(
                    holder.diffIcon!!,
                    ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorGrey))
                )
            }
            holder.line1View!!.text =
                cursor.getString(cursor.getColumnIndexOrThrow("CAT_LABEL"))

            if (hasLocationItem) {
                holder.line2View!!.text =
                    cursor.getString(cursor.getColumnIndexOrThrow("loc_name"))
            } else {
                holder.line2View!!.text = dateString
            }
            val FireOnId =
                cursor.getInt(cursor.getColumnIndexOrThrow("fireEventOn"))
            val timesUnitId =
                cursor.getInt(cursor.getColumnIndexOrThrow("repeatUnitId"))
            // The repeat icon is hidden when fireEventOn is 1, or when fireEventOn is 2 and
            // repeatUnitId is 0. Every other combination shows it.
            if (FireOnId == 2 && timesUnitId == 0 || FireOnId == 1) {
                holder.repeatIcon!!.visibility = View.GONE
            } else {
                holder.repeatIcon!!.visibility = View.VISIBLE
            }
            // Set again on every bind so that the listener always belongs to the current adapter.
            // The icon's click goes through the same selection path as a long click.
            holder.backgroundIcon!!.setOnClickListener { v -> handleCheckboxClick(this@ReminderListFragment, v) }

            // imageView
            val mediaUriString =
                cursor.getString(cursor.getColumnIndexOrThrow("media"))
            // The thumbnail is decoded synchronously during binding, with 220 passed as the size.
            // If decoding yields no bitmap, the image view is hidden rather than left showing an
            // older picture.
            if (mediaUriString != null && mediaUriString != "") {
                val mediaUri = Uri.parse(mediaUriString)
                val bitmap: Bitmap? = BitmapLoader.loadThumbnail(requireContext(), mediaUri, 220)
                if (bitmap == null) {
                    holder.imageView!!.visibility = View.GONE
                } else {
                    holder.imageView!!.setImageBitmap(bitmap)
                    holder.imageView!!.visibility = View.VISIBLE
                    holder.imageView!!.scaleType = ImageView.ScaleType.CENTER_CROP
                    holder.imageView!!.setColorFilter(null)
                }
                // Location rows with media drop the status panel and the repeat icon as well,
                // overriding the choices made earlier in this method.
                if (hasLocationItem) {
                    holder.statusPanel!!.visibility = View.GONE
                    holder.repeatIcon!!.visibility = View.GONE
                }
            } else {
                holder.imageView!!.visibility = View.GONE
            }
        }

        /**
         * Two special group ids from AppState get the fixed labels prepared in newGroupView, and
         * every other group shows its label column. The NB column is shown in parentheses, so 3
         * becomes "(3)".
         */
        override fun bindGroupView(
            view: View?,
            context: Context?,
            cursor: Cursor?,
            isExpanded: Boolean
        ) {
            super.bindGroupView(view, context, cursor, isExpanded)
            if (cursor == null || view == null) {
                return
            }
            val holder = view.tag as GroupViewHolder
            val _id =
                cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
            if (_id == AppState.getAllCategoryId()) {
                holder.titleView!!.text = holder.lateLabel
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow("_id")) == AppState.getLateCategoryId()) {
                holder.titleView!!.text = holder.locationLabel
            } else {
                holder.titleView!!.text =
                    cursor.getString(cursor.getColumnIndexOrThrow("label"))
            }
            val cursorColumnID = cursor.getColumnIndexOrThrow("NB")
            val itemCount = "(" + cursor.getString(cursorColumnID) + ")"
            holder.countView!!.text = itemCount
        }

        /**
         * Records the group's position and starts or refreshes a loader whose id is that position.
         * It always returns null, and the rows arrive later through handleLoadFinished and
         * setChildrenCursor. A detached fragment starts no loader, and failures are reported and
         * still return null.
         */
        override fun getChildrenCursor(groupCursor: Cursor?): Cursor? {
            if (groupCursor == null) {
                return null
            }
            try
            {
                val groupPos = groupCursor.position
                val groupId = groupCursor.getInt(groupCursor.getColumnIndexOrThrow("_id"))
                positionByGroupId[groupId] = groupPos
                if (fragment.detached) return null
                val lm = reminderLoaderManager()
                val loader = lm.getLoader<Cursor>(groupPos)
                // initLoader creates the loader when none exists or the old one was reset.
                // restartLoader throws away the running query so that expanding the group again
                // fetches fresh rows.
                if (loader == null || loader.isReset) {
                    lm.initLoader(groupPos, null, fragment)
                } else {
                    lm.restartLoader(groupPos, null, fragment)
                }
            } catch (exception: Exception) {
                ErrorReporter.report(requireContext(), exception)
            }
            return null // the children cursor is delivered later by the group's loader
        }

        /**
         * Group labels are resolved once per inflated header and kept on its holder, so
         * bindGroupView does not look up strings for each bind.
         */
        override fun newGroupView(
            context: Context?,
            cursor: Cursor?,
            isExpanded: Boolean,
            parent: ViewGroup?
        ): View {
            val view = layoutInflater.inflate(R.layout.shedule_group_row, parent, false)
            val holder = GroupViewHolder()
            holder.titleView = view.findViewById<View>(R.id.txtLabel) as TextView
            holder.countView = view.findViewById<View>(R.id.txtCount) as TextView
            holder.lateLabel = context!!.getString(R.string.groupLate)
            holder.locationLabel = context.getString(R.string.groupLocation)
            view.tag = holder
            return view
        }

        /**
         * Each reminder row gets a fully styled holder once. Bold is applied again after
         * createChildHolder, because with bold labels off that method replaces the typefaces.
         */
        override fun newChildView(
            context: Context?,
            cursor: Cursor?,
            isLastChild: Boolean,
            parent: ViewGroup?
        ): View {
            val rowView: View = layoutInflater.inflate(R.layout.shedule_row, parent, false)
            val holder: ReminderViewHolder = createChildHolder(context!!, rowView)
            rowView.tag = holder
            if (boldChildren) holder.nameView!!.setTypeface(holder.nameView!!.typeface, Typeface.BOLD)
            return rowView
        }

        /**
         * Every plain notification is routed to the overload with false.
         */
        override fun notifyDataSetChanged() {
            notifyDataSetChanged(false)
        }

        /**
         * Finds each child view once and applies the size, color, font and visibility preferences.
         * 1979 is the value for no custom color, and it falls back to theme colors.
         */
        private fun createChildHolder(
            context: Context,
            view: View
        ): ReminderViewHolder {
            val holder = ReminderViewHolder()
            holder.dismissTimeLabel = this@ReminderListFragment.getString(R.string.lblDismissTime)
            holder.snoozedTimeLabel = this@ReminderListFragment.getString(R.string.lblSnoozedUntilTime)
            holder.nameView = view.findViewById<View>(R.id.txtName) as CheckedTextView
            holder.contentTypeIcon = view.findViewById<View>(R.id.ivIconContentType) as ImageView
            holder.diffIcon = view.findViewById<View>(R.id.iconDiff) as ImageView
            holder.stateIcon = view.findViewById<View>(R.id.iconCurrentState) as ImageView
            holder.clockIcon = view.findViewById<View>(R.id.iconClock) as ImageView
            holder.repeatIcon = view.findViewById<View>(R.id.ivRepeat) as ImageView
            holder.dateDiffView = view.findViewById<View>(R.id.txtDateDiff) as TextView
            holder.errorView = view.findViewById<View>(R.id.txtErrorMessage) as TextView
            holder.line1View = view.findViewById<View>(R.id.txtLine1) as TextView
            holder.line2View = view.findViewById<View>(R.id.txtLine2) as TextView
            holder.line3View = view.findViewById<View>(R.id.txtLine3) as TextView
            holder.contentIcon = view.findViewById<View>(R.id.ivIconContent) as ImageView
            holder.backgroundIcon = view.findViewById<View>(R.id.ivIconBackground) as ImageView
            holder.imageView = view.findViewById<View>(R.id.ivImage) as ImageView
            holder.categoryPanel = view.findViewById<View>(R.id.lineCategory) as LinearLayout?
            holder.iconPanel = view.findViewById<View>(R.id.panelListIcon) as LinearLayout?
            holder.timeDeltaPanel = view.findViewById<View>(R.id.panelTimeDelta2) as LinearLayout?
            holder.statusPanel = view.findViewById<View>(R.id.panelCurrentStatus) as LinearLayout

            //setup default background icon.
            if (Preferences.isListSquareIconText(requireContext()))
                // The shape behind each content icon depends on the square-icon preference and is
                // tinted with the category color in bindChildView.
                holder.backgroundIcon!!.setImageResource(R.drawable.lr_icon_list_square) else holder.backgroundIcon!!.setImageResource(
                R.drawable.lr_icon_list_circle_48
            )
            // List mode 1 never shows the category line. In the other modes the show-category
            // preference decides.
            val showCategory =
                if (Preferences.getListMode(requireActivity()) != 1) {
                    if (reminderCategory != -1 && reminderCategory == -1) false
                    else Preferences.isShowCategory(requireContext())
                } else false
            holder.categoryPanel!!.visibility =
                if (showCategory) View.VISIBLE else View.GONE
            holder.iconPanel!!.visibility =
                if (!Preferences.isListIconShown(requireContext())) View.GONE else View.VISIBLE
            val textSize =
                Preferences.getListItemLabelSize(requireContext()).toFloat()
            val line2TextSize =
                Preferences.getListItemDateSize(requireContext()).toFloat()
            val infoTextSize =
                Preferences.getListItemSecondarySize(requireContext()).toFloat()
            holder.nameView!!.textSize = textSize
            if (Preferences.isListBoldLabel(requireContext())) {
                holder.nameView!!.setTypeface(holder.nameView!!.typeface, Typeface.BOLD)
            }
            var textColor: Int = Preferences.getListItemSecondaryColor(requireContext())
            // 1979 marks "no custom color"
            if (textColor == 1979) textColor = ContextCompat.getColor(requireContext(), R.color.secondary_text)
            holder.line1View!!.textSize = infoTextSize
            holder.line1View!!.setTextColor(textColor)
            holder.line3View!!.textSize = infoTextSize
            holder.line3View!!.setTextColor(textColor)
            holder.dateDiffView!!.textSize = infoTextSize
            holder.dateDiffView!!.setTextColor(textColor)
            var textColor2: Int = Preferences.getListItemDateColor(requireContext())
            if (textColor2 == 1979) textColor2 = ContextCompat.getColor(requireContext(), R.color.secondary_text)
            holder.line2View!!.textSize = line2TextSize
            holder.line2View!!.setTextColor(textColor2)
            // holder.textColor holds the label color used for rows that are not late; 1979 falls
            // back to the theme's primary text color.
            holder.textColor = Preferences.getListItemLabelColor(requireContext())
            // The sentinel is replaced by the theme's primary text color. bindChildView restores
            // this value on every row that is not shown in red.
            if (holder.textColor == 1979) {
                val typedValue = TypedValue()
                val theme = context.theme
                theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
                holder.textColor = ContextCompat.getColor(requireContext(), typedValue.resourceId)
            }
            holder.repeatIcon!!.visibility = View.GONE
            // The font file is loaded from assets for every new row holder. It replaces the
            // typefaces only when bold labels are off.
            val rbRegularFT =
                Typeface.createFromAsset(requireContext().assets, "Roboto-Regular.ttf")
            if (!boldTitles) {
                holder.nameView!!.typeface = rbRegularFT
                holder.dateDiffView!!.typeface = rbRegularFT
                holder.errorView!!.typeface = rbRegularFT
                holder.line1View!!.typeface = rbRegularFT
                holder.line2View!!.typeface = rbRegularFT
                holder.line3View!!.typeface = rbRegularFT
            }
            return holder
        }

        /**
         * v is the background icon. Its third ancestor is the row view that carries the
         * ReminderViewHolder, so changing the nesting of shedule_row would break this cast.
         */
        fun handleCheckboxClick(
            b: ReminderListFragment,
            v: View
        ) {
            val parentListLine = v.parent.parent.parent as View
            val holder = parentListLine.tag as ReminderViewHolder
            b.handleItemClick(parentListLine, holder.reminderId)
        }

        /**
         * Built in newGroupView and attached as the header view's tag. The two labels are filled
         * from string resources once per view.
         */
        inner class GroupViewHolder {
            var lateLabel: String? = null
            var locationLabel: String? = null
            var titleView: TextView? = null
            var countView: TextView? = null
        }

        /**
         * Filled by createChildHolder and attached as the row view's tag. reminderId is updated on
         * every bind and read by the click handlers.
         */
        inner class ReminderViewHolder {
            var reminderId = 0
            var snoozedTimeLabel: String? = null
            var dismissTimeLabel: String? = null
            var nameView: CheckedTextView? = null
            var dateDiffView: TextView? = null
            var line1View: TextView? = null
            var line2View: TextView? = null
            var line3View: TextView? = null
            var contentTypeIcon: ImageView? = null
            var diffIcon: ImageView? = null
            var clockIcon: ImageView? = null
            var stateIcon: ImageView? = null
            var contentIcon: ImageView? = null
            var backgroundIcon: ImageView? = null
            var imageView: ImageView? = null
            var statusPanel: LinearLayout? = null
            var timeDeltaPanel: LinearLayout? = null
            var categoryPanel: LinearLayout? = null
            var iconPanel: LinearLayout? = null
            var repeatIcon: ImageView? = null
            var errorView: TextView? = null
            /**
             * Stays 1979 until createChildHolder stores the preference color or the theme
             * fallback.
             */
            var textColor = 1979
        }
    }

    /**
     * Writes the companion's currentTag, which all instances share. A null tag falls back to this
     * fragment's own tag.
     */
    fun setCurrentTag(tag: String?) {
        currentTag = tag ?: getTag()
    }

    /**
     * The quick-action fields describe the reminder last opened for editing. They are saved in
     * onSaveInstanceState and restored in restoreQuickAction. Reading quickActionUri before either
     * sets it throws UninitializedPropertyAccessException.
     */
    private lateinit var quickActionUri: Uri
    var quickActionGroupPos = 0
    var quickActionChildPos = 0
    var quickActionReminderId: Long = 0
    var ListReminderLayout: LinearLayout? = null
    var mFragmentActivity: FragmentActivity? = null
    var expandableList: ExpandableListView? = null
    /**
     * Keys are group _ids and values are expanded flags. setGroupExpandedState and
     * restoreExpandedGroups write it, and getExpandedGroups reads it back for saving.
     */
    private var checkedItems: SparseBooleanArray? = null
    var destroyed = false
    /**
     * True while expandAllGroups runs. It stops a second run from starting and keeps the expand
     * listener from writing to checkedItems in the meantime.
     */
    var loading = false

    /**
     * Starts true, turns false in onAttach and true again in onDetach. getChildrenCursor reads it
     * before starting a child loader.
     */
    private var detached = true
    /**
     * Status 2 switches the whole fragment to history behavior: the tag, menus, loader selections
     * and sort direction. A category of -1 adds no category clause to either loader.
     */
    private var reminderStatus: Int? = null
    private var reminderCategory: Int? = null

    /**
     * The loader callback is wrapped so that any failure while binding results is reported instead
     * of thrown.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        try {
            handleLoadFinished(loader, cursor)
        } catch(e:Exception)
        {
            ErrorReporter.report(requireContext(),e)
        }
    }

    /**
     * A loader id other than -1 is a child loader whose id is a group position, and its cursor
     * goes to that group. The group loader's result becomes the group cursor in mode 1 or in
     * history, and in other modes it is replaced by a cursor from EventCursorHelper. Both paths
     * end by updating the empty view.
     */
    fun handleLoadFinished(mc: Loader<Cursor>, cursor: Cursor?) {
        val groupId = mc.id
        if (groupId != groupLoaderId()) // load child
        {
            if (cursor == null) return
            if (!cursor.isClosed) {
                // Registering the events URI makes the child cursor report changes whenever rows
                // under EventUris.CONTENT_URI are notified, which is what the batch jobs do
                // after they finish.
                cursor.setNotificationUri(
                    requireActivity().contentResolver,
                    EventUris.CONTENT_URI
                )
                // The id is the position at the moment the loader started. If a newer group cursor
                // has fewer groups, a late result would point past the end, so it is not applied.
                if (groupId < adapter.groupCount) adapter.setChildrenCursor(
                    groupId,
                    cursor
                )
            }
        } else {
            val mode = Preferences.getListMode(requireActivity())
            val mode2 = if (reminderStatus != null && reminderStatus == 2) 1 else mode
            if (mode2 == 1) {
                // In the other modes the group rows are built from reminderCategory, which must be
                // non-null here or the !! throws.
                adapter.setGroupCursor(cursor)
            } else {
                adapter.setGroupCursor(
                    EventCursorHelper.createCursor(
                        requireContext(),
                        false,
                        reminderCategory!!
                    )
                )
            }
            // The auto-expand preference decides whether groups open. The loading flag keeps the
            // expand listener from recording these expansions.
            expandAllGroups() // expand if needed!
        }

        // Show/hide empty view based on adapter data
        updateEmptyState()
    }

    /**
     * Checks groups in order and stops at the first one that has children. With groups holding 0,
     * 0 and 2 children, the list shows when the third group is reached. With no groups at all, the
     * empty view shows.
     */
    fun updateEmptyState() {
        // The empty view is shown only when no group has any children, and the list again as soon
        // as any group has them. Group headers alone do not count as content.
        for (i in 0 until adapter.groupCount) {
            if (adapter.getChildrenCount(i) > 0) {
                expandableListView!!.visibility = View.VISIBLE
                (ListReminderLayout!!.findViewById<View>(R.id.empty) as TextView).visibility = View.GONE
                return
            }
        }
        expandableListView!!.visibility = View.GONE
        (ListReminderLayout!!.findViewById<View>(R.id.empty) as TextView).visibility = View.VISIBLE
    }

    /**
     * Wrapped like onLoadFinished so that a failure while releasing cursors is reported rather
     * than thrown.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        try
        {
            handleLoaderReset(loader)
        } catch (ex:Exception)
        {
            ErrorReporter.report(requireContext(),ex)
        }
    }

    /**
     * Drops the adapter's reference before the loader's cursor goes away. Child cursors are
     * cleared only when the position still exists, and the group loader clears the whole group
     * cursor.
     */
    fun handleLoaderReset(loader: Loader<Cursor>) {
        val groupId = loader.id
        if (groupId != groupLoaderId()) // reset child
        {
            try {
                if (adapter.groupCount > groupId) {
                    adapter.setChildrenCursor(groupId, null)
                }
            } catch (e: NullPointerException) {
                ErrorReporter.report(requireContext(), e)
            }
        } else {
            adapter.setGroupCursor(null)
        }
    }

    /**
     * While selecting, a child click toggles the row by the id the list passes in. Otherwise it
     * opens the reminder for editing. Both paths return false.
     */
    override fun onChildClick(
        parent: ExpandableListView,
        view: View,
        group: Int,
        child: Int,
        id: Long
    ): Boolean {
        if (actionMode != null) {
            toggleItemSelected(view, id.toInt())
            return false
        }
        openReminderForEdit(group, child, id)
        return false
    }

    /**
     * Records which row was opened, then opens ReminderDetailsView in edit mode for that
     * reminder's uri. Its result comes back through launcher.
     */
    fun openReminderForEdit(groupPos: Int, childPos: Int, id: Long) {
        quickActionUri = ContentUris.withAppendedId(EventUris.CONTENT_URI, id)
        quickActionGroupPos = groupPos
        quickActionChildPos = childPos
        quickActionReminderId = id
        val intent = Intent(mFragmentActivity!!.baseContext, ReminderDetailsView::class.java)
        intent.action = Intent.ACTION_EDIT
        intent.data = quickActionUri
        launcher.launch(intent)
    }

    /**
     * Context-menu selections reach every fragment instance. An instance returns false when the
     * shared currentTag is non-empty and names another fragment; otherwise it claims the menu by
     * storing its own tag.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        super.onContextItemSelected(item)
        val reminderId: Int
        val currentTag = Companion.currentTag
        if (currentTag != null && currentTag != "" && currentTag != this.tag) return false
        val info = item.menuInfo as ExpandableListView.ExpandableListContextMenuInfo
        reminderId = info.id.toInt()
        Companion.currentTag = this.tag
        ContentUris.withAppendedId(EventUris.CONTENT_URI, reminderId.toLong())
        return true
    }

    /**
     * requireArguments throws when the fragment has no arguments, and getInt yields 0 for a
     * missing key. Both values must be set before the list is bound or a loader is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        reminderStatus =
            requireArguments().getInt("REMINDER_STATUS")
        reminderCategory =
            requireArguments().getInt("REMINDER_CATEGORY")
    }

    /**
     * Keeps the host activity and the root layout for later lookups. The list itself is bound in
     * onActivityCreated, after any saved status and category are restored.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragmentActivity = super.getActivity()
        ListReminderLayout =
            inflater.inflate(R.layout.reminder_list, container, false) as LinearLayout
        restoreQuickAction(savedInstanceState)
        return ListReminderLayout
    }


    override fun onDestroy() {
        destroyed = true
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        detached = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_multi_select) {
            showMultiSelectMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keys for status, category, currentTag and expanded groups end with the fragment's tag, and
     * onActivityCreated reads them back the same way. A null tag, status or category makes the !!
     * throw here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("QUICK_ACTION_GROUP_POS", quickActionGroupPos)
        outState.putInt("QUICK_ACTION_CHILD_POS", quickActionChildPos)
        outState.putLong(
            "QUICK_ACTION_REMINDER_ID",
            quickActionReminderId
        )
        outState.putInt(
            "REMINDER_STATUS" + tag!!,
            reminderStatus!!
        )
        outState.putInt(
            "REMINDER_CATEGORY" + tag!!,
            reminderCategory!!
        )
        outState.putString("CURRENT_TAG" + tag!!, currentTag)
        val expandedGroups: ArrayList<Int> = getExpandedGroups()
        outState.putIntegerArrayList(
            "REMINDER_EXPAND_GROUPS" + tag!!,
            expandedGroups
        )
    }

    /**
     * Starting again reloads the group loader, which onStop destroyed.
     */
    override fun onStart() {
        super.onStart()
        reloadRemindersOnStart()
    }

    /**
     * Only the group loader is destroyed here. Child loaders stay registered under their position
     * ids.
     */
    override fun onStop() {
        super.onStop()
        try {
            reminderLoaderManager().destroyLoader(groupLoaderId())
        } catch (e: Exception) {
            ErrorReporter.report(requireContext(), e)
        }
    }

    /**
     * Expansion changes are recorded by group _id so that they can be saved.
     * registerForContextMenu lets long presses the long-click listener does not consume open a
     * context menu.
     */
    private fun setupListListeners() {
        expandableList!!.setOnGroupExpandListener { i ->
            onGroupExpanded(this, i)
        }
        expandableList!!.setOnGroupCollapseListener { i ->
            onGroupCollapsed(this, i)
        }
        registerForContextMenu(expandableList!!)
    }

    /**
     * The tag separates the active list from the history list. Multiple choice lets setItemChecked
     * mark rows. The empty view is also toggled by updateEmptyState.
     */
    private fun bindListView() {
        expandableList =
            ListReminderLayout!!.findViewById<View>(R.id.list) as ExpandableListView
        if (reminderStatus == null || reminderStatus != 2) expandableList!!.tag =
            "LV_ACTIVE" else expandableList!!.tag = "LV_HISTORY"
        expandableList!!.setOnChildClickListener(this)
        expandableList!!.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        expandableList!!.itemsCanFocus = false
        expandableList!!.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { au, view, position, id ->
                onItemLongClick(
                    au,
                    view,
                    position,
                    id
                )
            }
        val empty = ListReminderLayout!!.findViewById<View>(R.id.empty) as TextView
        expandableList!!.setEmptyView(empty)
        expandableList!!.setOnCreateContextMenuListener(this)
    }

    /**
     * True only for the history list, status 2. It decides which batch items the popup menu shows.
     */
    private fun isHistoryMode(): Boolean {
        return reminderStatus != null && reminderStatus == 2
    }

    /**
     * Null and empty selections both answer false without scanning the list.
     */
    private fun isSelected(id: String): Boolean {
        return if (selectedIds == null || selectedIds!!.size == 0) false else selectedIds!!.contains(
            id
        )
    }

    /**
     * Saved status and category are restored before bindListView, because the list tag depends on
     * the status. Missing keys give status 0 and category -1. Loading starts last, once the
     * listeners are in place.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            reminderStatus = savedInstanceState.getInt(
                "REMINDER_STATUS" + tag!!,
                0
            )
            reminderCategory = savedInstanceState.getInt(
                "REMINDER_CATEGORY" + tag!!,
                -1
            )
            currentTag = savedInstanceState.getString("CURRENT_TAG" + tag!!)
            restoreExpandedGroups(savedInstanceState.getIntegerArrayList("REMINDER_EXPAND_GROUPS" + tag!!))
        }
        bindListView()
        setupListListeners()
        ThemeHelper.apply(requireContext(), mFragmentActivity!!.window.decorView, false)
        reloadReminders()
    }

    /**
     * detached is cleared before the base class runs its own attach steps.
     */
    override fun onAttach(context: Context) {
        detached = false
        super.onAttach(context)
    }

    /**
     * Group headers carry a GroupViewHolder, so the safe cast gives null and the long press is not
     * consumed, which leaves it to the context menu. Reminder rows go into selection by their
     * reminder id.
     */
    private fun onItemLongClick(
        au: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ): Boolean {
        // Selections hold reminder ids, as the icon click and the child click store them.
        val holder = view.tag as? ReminderListAdapter.ReminderViewHolder ?: return false
        handleItemClick(view, holder.reminderId)
        return true
    }

    /**
     * Expansions are ignored while expandAllGroups runs, so only the user's own expansions reach
     * checkedItems.
     */
    private fun onGroupExpanded(
        b: ReminderListFragment,
        i: Int
    ) {
        if (!b.loading) setGroupExpandedState(i, true)
    }

    private fun onGroupCollapsed(
        b: ReminderListFragment,
        i: Int
    ) {
        if (!b.loading) setGroupExpandedState(i, false)
    }

    /**
     * Removing the last id finishes the mode, and onDestroyActionMode then clears the rest of the
     * state. The subtitle update is skipped once actionMode is null.
     */
    private fun removeSelectedId(id: String) {
        if (selectedIds == null) return
        selectedIds!!.remove(id)
        if (selectedIds!!.size == 0) actionMode!!.finish()
        updateActionModeTitle()
    }

    /**
     * Needs the host activity to be Main, or the cast throws.
     */
    private fun refreshMainList() {
        (activity as Main).showInterstitialAd()
    }

    private fun clearSelection() {
        selectedIds = null
        updateActionModeTitle()
    }

    /**
     * The list is created on first use, so a null selection becomes a list holding one id.
     */
    private fun addSelectedId(id: String) {
        if (selectedIds == null) selectedIds = ArrayList()
        selectedIds!!.add(id)
        updateActionModeTitle()
    }

    fun onEditResult(data: Intent?) {}

    /**
     * The value passed in is a reminder id taken from selectedIds. Its alarms are cancelled, the
     * uri is built and processed, and the uri is returned. An IndexOutOfBoundsException is
     * reported and yields null, which deleteSelectedWork skips.
     */
    private fun reminderUriAt(position: Int): Uri? {
        try {
            ReminderScheduler.getInstance().cancelAlarms(mFragmentActivity!!.baseContext, null, position)
            val uri = ContentUris.withAppendedId(EventUris.CONTENT_URI, position.toLong())
            markReminderViewed(uri)
            return uri
        } catch (e: IndexOutOfBoundsException) {
            ErrorReporter.report(requireContext(), e)
            return null
        }
    }

    /**
     * Marks the reminder viewed, deletes it with a notification, closes the backup helper's
     * database, runs ReminderCleaner and requests a sync. A failed delete or clean is reported or
     * printed, and the later steps still run.
     */
    private fun markReminderViewed(uri: Uri) {
        val ctx = mFragmentActivity!!.applicationContext
        ReminderDatabase.instance.markViewed(ctx, uri)
        // The id is the second path segment, which is the appended id when CONTENT_URI has a
        // single path segment. Integer.decode also accepts hex and octal prefixes.
        val reminderId = uri.pathSegments[1]
        try {
            ReminderDatabase.deleteReminderWithNotify(requireContext(),
                Integer.decode(reminderId).toInt()
            )
        } catch(e:Exception)
        {
            ErrorReporter.report(requireContext(),e)
        }
        BackupHelper(requireContext()).closeDatabase()

        try {
            ReminderCleaner(
                mFragmentActivity!!.baseContext,
                null,
                uri
            ).clean()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SyncStatus.requestSync(requireContext(), false)
    }

    /**
     * Every saved key is marked true again. A null list, meaning nothing was saved, changes
     * nothing.
     */
    fun restoreExpandedGroups(groupPositions: ArrayList<Int>?) {
        if (groupPositions == null) return
        val size = groupPositions.size
        for (i in 0 until size) {
            setItemChecked(groupPositions[i], true)
        }
    }

    /**
     * Missing keys yield 0. The uri is rebuilt from the saved id, so it always ends in that id.
     */
    fun restoreQuickAction(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val id = savedInstanceState.getLong("QUICK_ACTION_REMINDER_ID")
            quickActionUri = ContentUris.withAppendedId(EventUris.CONTENT_URI, id)
            quickActionGroupPos = savedInstanceState.getInt("QUICK_ACTION_GROUP_POS")
            quickActionChildPos = savedInstanceState.getInt("QUICK_ACTION_CHILD_POS")
            quickActionReminderId = savedInstanceState.getLong("QUICK_ACTION_REMINDER_ID")
        }
    }

    /**
     * Returns the keys whose flag is true, so a map of {3 true, 5 false} gives [3]. With no map
     * yet, the list is empty.
     */
    fun getExpandedGroups(): ArrayList<Int> {
        val expandedGroups = ArrayList<Int>()
        val items = checkedItems ?: return expandedGroups
        val size = items.size()
        for (i in 0 until size) {
            val groupId = items.keyAt(i)
            if (items[groupId]) {
                expandedGroups.add(groupId)
            }
        }
        return expandedGroups
    }

    /**
     * The subtitle shows the number of selected ids, so two selections read "2". It is blank when
     * nothing is selected, and there is nothing to update without a mode.
     */
    private fun updateActionModeTitle() {
        if (actionMode == null) return
        if (selectedIds == null || selectedIds!!.size == 0) {
            actionMode!!.subtitle = ""
        } else {
            val size = selectedIds!!.size
            actionMode!!.subtitle = size.toString()
        }
    }

    /**
     * The popup is anchored to the toolbar's multi-select item. Snooze-all is offered only in the
     * active list and clear-history only in history.
     */
    fun showMultiSelectMenu() {
        val anchor = requireActivity().findViewById<View?>(R.id.menu_multi_select)
        val popup = PopupMenu(activity, anchor)
        popup.menuInflater.inflate(R.menu.menu_multiselect, popup.menu)

        popup.menu.findItem(R.id.menu_snooze_all).isVisible = !isHistoryMode()
        popup.menu.findItem(R.id.menu_clear_history).isVisible = isHistoryMode()

        popup.setOnMenuItemClickListener { item: MenuItem ->
            onMultiSelectMenuItem(item)
        }

        popup.show()
    }

    /**
     * Every menu item counts as handled, including ids that neither branch matches.
     */
    private fun onMultiSelectMenuItem(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.menu_clear_history) {
            confirmClearHistory()
        } else if (id == R.id.menu_snooze_all) {
            showSnoozeDialog(true)
        }

        return true
    }

    /**
     * Batch mode collects the uris of every pending reminder from the database. Otherwise it turns
     * each selected id into a uri under CONTENT_URI. The uris are copied into the intent before
     * the mode is finished, because finishing it clears selectedIds.
     */
    private fun showSnoozeDialog(isBatch: Boolean) {
        val uriStrings = ArrayList<String>()
        if (isBatch) {
            AnalyticsTracker.logEvent(
                requireContext(),
                "reminder_action",
                "batch_snooze_all",
                "batch_snooze_all"
            )
            val pendingReminders = ReminderDatabase.instance.getPendingReminders(
                requireContext()
            )
            for (r in pendingReminders) {
                uriStrings.add(r.getUri()!!.toString())
            }
        } else {
            val count = selectedIds!!.size
            for (i in 0 until count) {
                uriStrings.add(
                    Uri.withAppendedPath(
                        EventUris.CONTENT_URI,
                        selectedIds!![i]
                    ).toString()
                )
            }
        }
        // is_batch is true on both paths, so the dialog always gets a list of uris, even when
        // there is only one.
        val snoozeIntent = Intent(
            requireContext(),
            ReminderListeners::class.java
        )
        snoozeIntent.putExtra("is_snooze", true)
        snoozeIntent.putExtra("is_batch", true)
        snoozeIntent.putStringArrayListExtra("selection", uriStrings)

        val manager = childFragmentManager
        val dialogFragment = ReminderListeners.newInstance("Some title", snoozeIntent)
        dialogFragment.show(manager, "fragment_alert")

        if (actionMode != null) actionMode!!.finish() // Exit ActionMode
    }


    /**
     * The confirmation runs the history clearing only on confirm, and cancelling does nothing.
     */
    fun confirmClearHistory() {
        val confirm =  ConfirmSnackbar.create(-1,R.string.msgConfirmClearHistory,0)
        confirm.setCallback(object  : ConfirmSnackbar.Callback
        {
            override fun onConfirm() {
                startDeleteAsync()
            }

            override fun onCancel() {}
        })
        confirm.show(childFragmentManager,null)
    }

    /**
     * With no selection there is no dialog. Only Yes starts the background delete.
     */
    fun confirmDeleteSelected() {
        if (selectedIds != null && selectedIds!!.size != 0) {
            AlertDialog.Builder(mFragmentActivity)
                .setTitle(R.string.dialog_delete_batch_msg)
                .setPositiveButton(R.string.bnYes) { _, _ -> startDeleteSelected() }
                .setNegativeButton(R.string.bnNo) { _, _ -> }
                .setMessage(R.string.dialog_delete_msg)
                .create()
                .show()
        }
    }

    /**
     * Same flow as the delete confirmation, but Yes starts closing the selected reminders.
     */
    fun confirmCloseSelected() {
        if (selectedIds != null && selectedIds!!.size != 0) {
            AlertDialog.Builder(mFragmentActivity)
                .setTitle(R.string.dialog_dismiss_batch_msg)
                .setPositiveButton(R.string.bnYes) { _, _ -> startCloseSelected() }
                .setNegativeButton(R.string.bnNo) { _, _ -> }
                .setMessage(R.string.dialog_close_reminder_msg)
                .create()
                .show()
        }
    }

    /**
     * The coroutine starts on the main thread so that the work function can create its progress
     * dialog there. The catch covers only the launch; failures inside the work are reported by the
     * work function.
     */
    fun startCloseSelected() {
        try {
            CoroutineScope(Dispatchers.Main).launch { closeSelectedWork() }
        } catch (e: Exception) {
            ErrorReporter.report(requireContext(), e)
        }
    }

    /**
     * Launches the delete work on a new main-thread scope. Errors are handled as in
     * startCloseSelected.
     */
    fun startDeleteSelected() {
        try
        {
            CoroutineScope(Dispatchers.Main).launch { deleteSelectedWork() }
        }catch(e:Exception)
        {
            ErrorReporter.report(requireContext(),e)
        }
    }

    /**
     * Launches the history clearing the same way, on a new main-thread scope.
     */
    fun startDeleteAsync() {
        try
        {
            CoroutineScope(Dispatchers.Main).launch { clearHistoryWork() }
        }catch(e:Exception)
        {
            ErrorReporter.report(requireContext(),e)
        }
    }

    /**
     * The dialog is created on the main thread and the loop runs on Default. Each message update
     * hops back to Main, so three ids show "Deleting reminder 1/3" through "3/3". Change
     * notifications go out only after the loop and after the sync flag is cleared, so observers
     * refresh once after all deletions. The mode is finished even on failure.
     */
    suspend fun deleteSelectedWork() {
        val progressDialog = ProgressDialog.show(context, "Please wait...", "Deleting reminders...", true)
        try {
            withContext(Dispatchers.Default) {
                AnalyticsTracker.logEvent(
                    requireContext(),
                    "reminder_action",
                    "batch_delete_selection",
                    "batch_delete_selection"
                )
                val count = selectedIds!!.size
                AppState.setSyncRunning(true)
                val deletedUris = ArrayList<Uri>()
                for (i in 0 until count) {
                    val message = String.format("Deleting reminder %s/%s", i + 1, count)
                    withContext(Dispatchers.Main) { progressDialog.setMessage(message) }
                    val uri = reminderUriAt(Integer.parseInt(selectedIds!![i]))
                    if (uri != null) {
                        deletedUris.add(uri)
                    }
                }
                AppState.setSyncRunning(false)
                for (uri in deletedUris) {
                    requireContext().contentResolver.notifyChange(uri, null)
                }
                Logger.flush(requireContext())
            }
        } catch (e: Exception) {
            ErrorReporter.report(requireContext(), e)
        } finally {
            // Finishing the mode runs onDestroyActionMode, which drops selectedIds and unchecks
            // the rows.
            if (actionMode != null) actionMode!!.finish()
        }
        try {
            // Dismissal runs after the mode has ended. Any error while dismissing is swallowed,
            // because the work is already done.
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Follows the same flow as deleteSelectedWork but updates each selected uri through
     * CallActions. A null selection returns only from the withContext block, so the finally block
     * still ends the mode and the dialog is still dismissed.
     */
    suspend fun closeSelectedWork() {
        val progressDialog = ProgressDialog.show(context, "Please wait...", "Closing reminders...", true)
        try {
            withContext(Dispatchers.Default) {
                AnalyticsTracker.logEvent(
                    requireContext(),
                    "reminder_action",
                    "batch_close_selection",
                    "batch_close_selection"
                )
                if (selectedIds == null) {
                    return@withContext
                }
                val count = selectedIds!!.size
                AppState.setSyncRunning(true)
                val closedUris = ArrayList<Uri>()
                for (i in 0 until count) {
                    val message = String.format("Closing reminder %s/%s", i + 1, count)
                    withContext(Dispatchers.Main) { progressDialog.setMessage(message) }
                    val reminderUri = Uri.withAppendedPath(EventUris.CONTENT_URI, selectedIds!![i])
                    CallActions.launchReminderUpdateWithType(requireContext(), 0, reminderUri, false)
                    closedUris.add(reminderUri)
                }
                AppState.setSyncRunning(false)
                for (uri in closedUris) {
                    requireContext().contentResolver.notifyChange(uri, null)
                }
                Logger.flush(requireContext())
            }
        } catch (e: Exception) {
            ErrorReporter.report(requireContext(), e)
        } finally {
            if (actionMode != null) actionMode!!.finish()
        }
        try {
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Marks every finished reminder uri as viewed, showing a count message as it goes. Unlike the
     * other two jobs, it sends no per-uri change notifications.
     */
    suspend fun clearHistoryWork() {
        val progressDialog = ProgressDialog.show(context, "Please wait...", "Clearing history...", true)
        try {
            withContext(Dispatchers.Default) {
                AnalyticsTracker.logEvent(
                    requireContext(),
                    "reminder_action",
                    "batch_clear_history",
                    "batch_clear_history"
                )
                AppState.setSyncRunning(true)
                val historyUris = ReminderDatabase.instance.getFinishedReminderUris(requireContext())
                val count = historyUris.size
                for (i in 0 until count) {
                    val message = String.format("Clearing History reminder. %s/%s", i + 1, count)
                    withContext(Dispatchers.Main) { progressDialog.setMessage(message) }
                    ReminderDatabase.instance.markViewed(requireContext(), historyUris[i])
                }
                AppState.setSyncRunning(false)
                Logger.flush(requireContext())
            }
        } catch (e: Exception) {
            ErrorReporter.report(requireContext(), e)
        } finally {
            if (actionMode != null) actionMode!!.finish()
        }
        try {
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * position is a reminder id converted to a string for selectedIds. The row's background
     * follows the new state at once, without waiting for a rebind.
     */
    fun toggleItemSelected(view: View, position: Int) {
        if (isSelected("" + position)) {
            removeSelectedId("" + position)
            view.background = null
        } else {
            addSelectedId("" + position)
            view.background = ThemeHelper.selectedBackground(requireContext())
        }
    }

    /**
     * integer is the reminder id of the row, from a long click or the icon click, and is stored
     * as a selected id.
     */
    private fun handleItemClick(view: View, integer: Int?): Boolean {
        if(view.tag == null) {
            //if you click on the group header
            return false
        }
        // Inside the mode the click toggles the row. Otherwise the first click starts the mode,
        // checks the list item, records the id and highlights the row, and then returns false.
        if (actionMode != null) // action running
        {
            toggleItemSelected(view, integer!!)
            return true
        } else  // no action run
        {
            actionMode = (activity as AppCompatActivity).delegate.startSupportActionMode(actionModeCallback)
            expandableList!!.setItemChecked(integer!!, true)
            addSelectedId(integer.toString())
            view.background = ThemeHelper.selectedBackground(requireContext())
            updateActionModeTitle()
        }
        return false
    }

    /**
     * Only the label and count of the group row, and the label of the child row, are mapped for
     * the base adapter. bindChildView fills the other child views itself.
     */
    fun createAdapter(): ReminderListAdapter {
        val context: Context = requireContext()
        val groupFrom =
            arrayOf("label", "NB")
        val groupTo = intArrayOf(
            R.id.txtLabel, R.id.txtCount
        )
        val childFrom = arrayOf("label")
        val childTo = intArrayOf(android.R.id.text1)
        return ReminderListAdapter(
            context,
            this,
            R.layout.shedule_group_row,
            R.layout.shedule_row,
            groupFrom,
            groupTo,
            childFrom,
            childTo
        )
    }

    /**
     * Converts a list position into the group's _id before recording it, so that checkedItems is
     * keyed by _id. For example, expanding position 0 whose _id is 7 stores 7 as true. Both
     * branches read the same column.
     */
    fun setGroupExpandedState(groupPosition: Int, isExpanded: Boolean) {
        val groupCursor = adapter.getGroup(groupPosition)
        val groupId = if (groupCursor is CursorWrapper) {
            groupCursor.getInt(groupCursor.getColumnIndexOrThrow("_id"))
        } else {
            val cursor = groupCursor as Cursor
            cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        }
        setItemChecked(groupId, isExpanded)
    }

    /**
     * The first access binds the list if onActivityCreated has not done so yet. That needs the
     * inflated root layout.
     */
    val expandableListView: ExpandableListView?
        get() {
            if (expandableList == null) {
                bindListView()
            }
            return expandableList
        }

    /**
     * The first access creates the adapter and attaches it to the list. Loader callbacks and
     * updateEmptyState therefore work even before anything else has set an adapter.
     */
    val adapter: ReminderListAdapter
        get() {
            var returnObj = expandableListView!!.expandableListAdapter as? ReminderListAdapter
            if (returnObj == null) {
                returnObj = createAdapter()
                expandableListView!!.setAdapter(returnObj)
            }
            return returnObj
        }

    /**
     * Scoped to this fragment, so the group loader and the child loaders share one id space: -1
     * for the group loader and group positions for the children.
     */
    fun reminderLoaderManager(): LoaderManager {
        return LoaderManager.getInstance(this)
    }

    /**
     * Key 0 is always stored as true, whatever value is passed, so setItemChecked(0, false) still
     * records 0 as true. A null key or value makes the !! throw.
     */
    fun setItemChecked(`object`: Int?, value: Boolean?) {
        if (checkedItems == null) checkedItems = SparseBooleanArray()
        var myValue = value
        if (`object` != null && `object` == 0) myValue =
            true
        checkedItems!!.put(`object`!!, myValue!!)
    }

    /**
     * The loading flag makes a nested call return at once and keeps the expand listener from
     * recording these expansions. The loop covers positions up to the list's count and expands a
     * group only when auto-expand is on.
     */
    fun expandAllGroups() {
        if (loading) return
        loading = true
        val myAdapter = expandableListView!!.expandableListAdapter as ReminderListAdapter
        val expandGroupBydefault =
            Preferences.isAutoExpand(requireActivity().applicationContext)
        val groupCount = expandableListView!!.count
        for (i in 0 until groupCount) {
            // Groups are expanded only when the auto-expand preference is on.
            if (expandGroupBydefault) expandableListView!!.expandGroup(i)
            myAdapter.getChildrenCount(i)
        }
        loading = false
    }

    /**
     * A loader must be returned, so a failure is reported and then thrown again as a generic
     * Exception.
     */
    override fun onCreateLoader(LoaderId: Int, args: Bundle?): Loader<Cursor> {
        try {
            return createLoader(LoaderId)
        } catch (e: Exception) {
            ErrorReporter.report(requireContext(), e)
            throw Exception("MY EXCEPTION")
        }
    }

    /**
     * History selects status=4 and always uses mode 1. Active selects status<>4 and, in mode 1,
     * adds the category clause unless the category is -1. In mode 1 a category other than -1 gets
     * the SHOW_LATE prefix, so category 5 gives "SHOW_LATEstatus<>4 and category_id = 5". Other
     * modes query CONTENT_COUNT_URI with only the status number as the selection, such as "0".
     */
    fun buildGroupLoader(): CursorLoader {
        val intReminderStatus = reminderStatus!!
        var mode = Preferences.getListMode(requireActivity())
        if (reminderStatus != null && reminderStatus == 2) mode = 1
        var selection: String = if (intReminderStatus == 2)
            "status=4"
        else
            "status<>4"

        if (!(reminderStatus != null && reminderStatus == 2) && mode == 1) {
            if (reminderCategory == null || reminderCategory != -1)
                selection += " and category_id = " + reminderCategory
        }

        val listUri: Uri
        if (mode == 1) {
            listUri = EventUris.CONTENT_GROUP_URI
            if (reminderCategory == null || reminderCategory != -1)
                selection = "SHOW_LATE" + selection
        } else {
            listUri = EventUris.CONTENT_COUNT_URI
            selection = reminderStatus!!.toString()
        }
        return CursorLoader(
            mFragmentActivity!!,
            listUri,
            arrayOf("_id", "label"),
            selection,
            null,
            null
        )
    }

    /**
     * History always uses mode 1. Mode 2 lists from CONTENT_LIST_URI with no group id. Every other
     * mode appends the group id to CONTENT_BY_CATEGORY_URI.
     */
    fun buildListUri(groupId: Long): Uri {
        var mode = Preferences.getListMode(requireActivity())
        if (reminderStatus != null && reminderStatus == 2) mode = 1
        val builder: Uri.Builder
        when (mode) {
            1 -> {
                builder = EventUris.CONTENT_BY_CATEGORY_URI.buildUpon()
                ContentUris.appendId(builder, groupId)
            }
            2 -> {
                builder = EventUris.CONTENT_LIST_URI.buildUpon()
            }
            else -> {
                builder = EventUris.CONTENT_BY_CATEGORY_URI.buildUpon()
                ContentUris.appendId(builder, groupId)
            }
        }
        return builder.build()
    }

    /**
     * A live group loader in mode 2 is reused through initLoader, which delivers its existing data
     * again. In other modes restartLoader forces a new query. A missing or reset loader is
     * created.
     */
    fun reloadReminders() {
        try {
            val loaderManager: LoaderManager = reminderLoaderManager()
            val existingLoader = loaderManager.getLoader<Cursor>(groupLoaderId())

            if (existingLoader != null && !existingLoader.isReset) {
                if (Preferences.getListMode(requireActivity()) == 2) loaderManager.initLoader(
                    groupLoaderId(),
                    null,
                    this
                ) else loaderManager.restartLoader(groupLoaderId(), null, this)
            } else {
                loaderManager.initLoader(groupLoaderId(), null, this)
            }
        } catch (e: Exception) {
            ErrorReporter.report(requireContext(), e)
        }
    }

    /**
     * Gives onStart its own entry point to the same reload.
     */
    private fun reloadRemindersOnStart() {
        reloadReminders()
    }

    /**
     * Reads the _id of the group row at that position. When there is no group row, -1 is returned.
     */
    fun getGroupId(position: Int): Long {
        val currentGroup: Cursor = adapter.getGroup(position) ?: return groupLoaderId().toLong()
        return if (currentGroup is CursorWrapper) {
            currentGroup.getLong(currentGroup.getColumnIndexOrThrow("_id"))
        } else {
            currentGroup.getInt(currentGroup.getColumnIndexOrThrow("_id")).toLong()
        }
    }

    /**
     * Active lists in mode 2 add EventCursorHelper's filter for the group, and a category other
     * than -1 adds category_id. Deleted rows are always excluded. For example, an active list in
     * mode 1 with category 5 selects "status<>4 AND category_id = 5 AND a.is_deleted = 0".
     */
    fun createCursorLoader(groupId: Long): CursorLoader {
        // 1 lists active reminders, 4 lists history
        val listType =
            if (reminderStatus == null || reminderStatus != 2) 1 else 4

        val id = groupId.toInt()
        val uri = buildListUri(id.toLong())
        val projection = arrayOf(
            "_id", "actionType", "label", "status",
            "sheduleTime", "eventType", "fireEventOn",
            "repeatUnitId", "dissmissTime",
            "contactName", "toSend",
            "sent", "uid"
        )
        var sel: String
        sel = if (listType == 4) "status=4"
        else {
            if (Preferences.getListMode(
                    requireActivity()
                ) == 2
            ) "status<>4 AND " + EventCursorHelper.categoryFilter(id) else "status<>4"
        }
        if (reminderCategory == null ||
            reminderCategory != -1
        ) sel += " AND category_id = " + reminderCategory!!
        sel += " AND a.is_deleted = 0"
        // The "Sort by" setting: label, category, or by date, where active reminders list the
        // soonest schedule first and history lists the most recent first.
        val sortOrder = when (Preferences.getSortBy(requireActivity())) {
            // Sort setting 1 orders by label and 3 by category label. Every other value sorts by
            // schedule time.
            1 -> "label ASC"
            3 -> "CAT_LABEL ASC"
            else -> if (listType == 1) "sheduleTime ASC" else "sheduleTime DESC"
        }
        return CursorLoader(mFragmentActivity!!, uri, projection, sel, null, sortOrder)
    }

    /**
     * A child loader keeps the group position as its id, for handleLoadFinished, while its query
     * uses that group's _id from getGroupId.
     */
    fun createLoader(groupId: Int): Loader<Cursor> {
        return if (groupId != groupLoaderId()) createCursorLoader(getGroupId(groupId)) else buildGroupLoader()
    }

    // loader id of the group cursor; children loaders use the group position as id
    fun groupLoaderId(): Int {
        return -1
    }

    /**
     * currentTag is shared by every instance in the process and starts empty, so the first
     * context-menu selection can be claimed by any instance.
     */
    companion object {
        var currentTag: String? = ""
    }
}
