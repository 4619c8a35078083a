/*
 * Builds Material snackbars on a given view, with a message and one of Snackbar's duration
 * constants. Alert and warning differ only in their background tint and both use white text, while
 * info keeps the theme's own look.
 */
package LR

import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Snackbars coloured by kind: alerts red, warnings orange, information in the default colours.
 */
object SnackbarFactory {
    @JvmStatic
    fun createAlert(view: View, msg: String, duration: Int): Snackbar =
        Snackbar.make(view, msg, duration).setBackgroundTint(Color.rgb(183, 28, 28)).setTextColor(Color.WHITE)

    @JvmStatic
    fun createWarning(view: View, msg: String, duration: Int): Snackbar =
        Snackbar.make(view, msg, duration).setBackgroundTint(Color.rgb(230, 81, 0)).setTextColor(Color.WHITE)

    @JvmStatic
    fun createInfo(view: View, msg: String, duration: Int): Snackbar = Snackbar.make(view, msg, duration)
}
