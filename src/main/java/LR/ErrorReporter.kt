package LR

import android.content.Context
import android.util.Log

/**
 * Reports errors. With no crash-reporting service here, a report goes to the log.
 */
object ErrorReporter {
    @JvmStatic
    fun report(context: Context?, ex: Throwable) {
        // Logged at error level with the stack trace.
        Log.e("ErrorReporter", ex.toString(), ex)
    }

    @JvmStatic
    fun report(context: Context?, ex: Throwable, extraData: List<String>) {
        // The extra strings are appended to the message, separated by commas.
        Log.e("ErrorReporter", ex.toString() + " " + extraData.joinToString(", "), ex)
    }
}
