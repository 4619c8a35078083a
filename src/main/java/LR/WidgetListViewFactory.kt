/*
 * Supplies the rows of a collection widget, one per reminder, styled by settings stored for this
 * widget id under the "widget_sizable_" prefix. Settings are read at construction.
 * onDataSetChanged replaces the list with the pending reminders and rereads the settings.
 * getViewAt builds each row, and if an exception occurs it reports it and still returns the partly
 * filled views. getCount and getViewAt require the list to be non-null.
 */
package LR

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Typeface
import android.os.Binder
import android.text.SpannableString
import android.text.style.StyleSpan
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.ReminderDetailsView
import java.util.Calendar
import java.util.Date

class WidgetListViewFactory(
    private val context: Context,
    private var items: List<Reminder>?,
    private val widgetId: Int
) : RemoteViewsService.RemoteViewsFactory {

    private var colorScheme = 0
    private var labelSize = 0
    private var dateSize = 0

    init {
        loadSettings()
    }

    /**
     * The defaults are colour scheme 0, label size 12 and date size 10.
     */
    fun loadSettings() {
        colorScheme = WidgetPreferences.getIntSetting(context, "widget_sizable_", widgetId, "color_scheme", 0)
        labelSize = WidgetPreferences.getIntSetting(context, "widget_sizable_", widgetId, "label_size", 12)
        dateSize = WidgetPreferences.getIntSetting(context, "widget_sizable_", widgetId, "date_size", 10)
    }

    /**
     * Bold covers the whole text; for empty text the span runs from 0 to 0.
     */
    fun setStyledText(views: RemoteViews, viewId: Int, text: String, bold: Boolean) {
        val spannable = SpannableString(text)
        if (bold) {
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, 0)
        }
        views.setTextViewText(viewId, spannable)
    }

    override fun onCreate() {}

    override fun onDataSetChanged() {
        // The calling identity is cleared so the database read runs as this app rather than the
        // widget host, and it is restored afterwards.
        val identityToken = Binder.clearCallingIdentity()
        val freshData = ReminderDatabase.instance.getPendingReminders(context)
        items = freshData
        loadSettings()
        Binder.restoreCallingIdentity(identityToken)
    }

    override fun onDestroy() {}

    override fun getCount(): Int = items!!.size

    override fun getViewAt(position: Int): RemoteViews {
        val item = items!![position]
        val views = RemoteViews(context.packageName, R.layout.widget_list_item)

        try {
            val now = Calendar.getInstance()
            // An expired reminder, scheduled at or before now, gets bold name and date text and is
            // coloured red below.
            val isExpired = item.sheduleTime <= now.timeInMillis
            
            setStyledText(views, R.id.txtName, item.label, isExpired)
            
            val formatted = String.format(
                "%1s %2s %3s",
                DateTimeUtils.getWeekdayFormat().format(Date(item.sheduleTime)),
                DateTimeUtils.getDateFormat(context).format(Date(item.sheduleTime)),
                DateTimeUtils.getTimeFormat(context, false).format(Date(item.sheduleTime))
            )
            setStyledText(views, R.id.txtLine1, formatted, isExpired)

            // The action type picks the icon: 4 is a call, 2 or 3 is mail, and anything else is a
            // task. A category with an icon name replaces that icon.
            var imageResId = when (item.actionType) {
                4 -> R.drawable.ic_custom_call
                2, 3 -> R.drawable.ic_custom_mail
                else -> R.drawable.ic_custom_task
            }

            // The category is looked up for every row by appending the category id to the
            // categories URI.
            val category = ReminderDatabase.getCategoryByUri(context, Uri.withAppendedPath(CategoryUris.CATEGORIES_URI, item.categoryId.toString()))
            if (!category?.iconName.isNullOrEmpty()) {
                imageResId = ThemeHelper.getIconResourceId(context, category!!.iconName)
            }

            val bgResId = if (Preferences.isListSquareIconText(context)) {
                R.drawable.lr_icon_list_square
            } else {
                R.drawable.lr_icon_list_circle_48
            }

            // The background takes the category colour, or the preferred secondary colour when
            // there is no category. The foreground takes the category's foreground colour or -0x1,
            // which is opaque white.
            val bmBackground = BitmapLoader
                .from(context)
                .setColor(category?.color ?: Preferences.getListItemSecondaryColor(context))
                .setDrawable(bgResId)
                .build()
                .getBitmap()

            val bmForeground = BitmapLoader.from(context)
                .setColor(category?.colorForeground ?: -0x1)
                .setDrawable(imageResId)
                .build()
                .getBitmap()

            // As ARGB ints, -0x1 is opaque white for scheme 0, -0x1000000 is opaque black for any
            // other scheme, and -0x10000 is opaque red for expired rows.
            var textColor = if (colorScheme == 0) -0x1 else -0x1000000
            if (isExpired) textColor = -0x10000

            views.setTextColor(R.id.txtName, textColor)
            views.setTextColor(R.id.txtLine1, textColor)
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the sizes are scaled pixels.
            views.setTextViewTextSize(R.id.txtName, 2, labelSize.toFloat())
            views.setTextViewTextSize(R.id.txtLine1, 2, dateSize.toFloat())

            views.setImageViewBitmap(R.id.ivIconBackground, bmBackground)
            views.setImageViewBitmap(R.id.ivIconContent, bmForeground)

            val rid = ContentUris.withAppendedId(
                EventUris.CONTENT_URI,
                item.id.toLong()
            )
            // Tapping opens the reminder's details for editing. The host merges this fill-in
            // intent into the collection's pending intent template.
            val fillInIntent = Intent(context, ReminderDetailsView::class.java).apply {
                putExtra("CALLER_IS_WIDGET", true)
                action = Intent.ACTION_EDIT
                data = rid
            }
            Logger.log("WidgetListViewService", fillInIntent.toString())
            views.setOnClickFillInIntent(R.id.panelDetails, fillInIntent)
        } catch (ex: Exception) {
            ErrorReporter.report(context, ex)
        }

        return views
    }

    /**
     * Returning null lets the host show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Positions serve as ids, so an id follows its row index, not the reminder.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = true

    companion object
}
