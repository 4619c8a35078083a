package LR

import android.content.Context

/**
 * Per-widget settings, stored in the preferences under the widget kind's prefix and the widget id.
 */
object WidgetPreferences {
    /** What a tap on the widget does: 0 opens the list, 1 creates a reminder. */
    @JvmStatic
    fun getSelectedOption(context: Context, prefix: String, widgetId: Int): Int =
        Preferences.getPreferences(context).getInt(prefix + widgetId, 0)

    /**
     * The option key is prefix plus id, so prefix "widget_sizable_" and id 7 give
     * "widget_sizable_7".
     */
    @JvmStatic
    fun saveOption(context: Context, prefix: String, widgetId: Int, option: Int) {
        Preferences.getPreferences(context).edit().putInt(prefix + widgetId, option).apply()
    }

    @JvmStatic
    fun getIntSetting(context: Context, prefix: String, widgetId: Int, key: String, defaultValue: Int): Int =
        Preferences.getPreferences(context).getInt(prefix + widgetId + "_" + key, defaultValue)

    /**
     * Appends "_" and the key, e.g. "widget_sizable_7_label_size". apply() writes in the
     * background, and reads see the new value at once.
     */
    @JvmStatic
    fun saveIntSetting(context: Context, prefix: String, widgetId: Int, key: String, value: Int) {
        Preferences.getPreferences(context).edit().putInt(prefix + widgetId + "_" + key, value).apply()
    }
}
