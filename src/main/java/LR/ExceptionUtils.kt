package LR

/** Texts about exceptions. */
object ExceptionUtils {
    /** The exception's type and message, in one line. */
    @JvmStatic
    fun describe(e: Throwable): String = e.javaClass.simpleName + ": " + e.message
}
