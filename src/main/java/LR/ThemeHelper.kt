package LR

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.welrolix.LifeReminders.R

/**
 * The app's themes, window styling, icons by name and theme colours.
 */
object ThemeHelper {
    /** The theme of the app's screens, or of its popups. */
    @JvmStatic
    fun themeFor(context: Context, popup: Boolean = false): Int =
        if (popup) R.style.AppTheme_Popup else R.style.AppTheme

    /** The background of a selected list row. */
    @JvmStatic
    fun selectedBackground(context: Context): Drawable =
        ColorDrawable(ContextCompat.getColor(context, R.color.selected_background))

    /** The background of a list row that is not selected: the theme's own. */
    @JvmStatic
    fun getItemBackgroundColor(context: Context): Int = Color.TRANSPARENT

    /** Styles the window behind a screen: status bar in the primary dark colour, light or dark icons. */
    @JvmStatic
    fun apply(context: Context, decorView: View, lightStatusBar: Boolean) {
        // Only an Activity has a window to style. Any other context returns without changing
        // anything.
        WindowInsetsControllerCompat((context as? Activity)?.window ?: return, decorView).isAppearanceLightStatusBars = lightStatusBar
    }

    /** The tint of the icons offered for a category. */
    @JvmStatic
    fun getIconTintColor(context: Context): Int = ContextCompat.getColor(context, R.color.secondary_text)

    /** The drawable of a category icon by its name; an unknown name gives the task icon. */
    @JvmStatic
    fun getIconResourceId(context: Context, iconName: String): Int {
        // getIdentifier returns 0 when this package has no drawable of that name, and that 0
        // triggers the fallback.
        val id = context.resources.getIdentifier(iconName, "drawable", context.packageName)
        return if (id != 0) id else R.drawable.ic_custom_task
    }
}
