package LR

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the language chosen in the settings to a context.
 */
object LocaleHelper {
    /** The context in the given language, or in the stored one when none is given; "" keeps the device's. */
    @JvmStatic
    fun wrapContext(context: Context, language: String): Context {
        val selected = language.ifEmpty { Preferences.getLanguageSelector(context) }
        if (selected.isEmpty()) return context
        // Copied, so the configuration of the given context is left unchanged.
        val configuration = Configuration(context.resources.configuration)
        // An ill-formed tag does not throw; forLanguageTag drops the parts it can't parse.
        configuration.setLocale(Locale.forLanguageTag(selected))
        return context.createConfigurationContext(configuration)
    }
}
