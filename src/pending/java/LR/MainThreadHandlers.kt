/*
 * Creates main-thread handlers, preferring asynchronous ones whose messages are not held back by
 * synchronization barriers, and exposes a dispatcher built on one. On API 28 and up it calls
 * Handler.createAsync by reflection; below that it looks up the three-argument constructor and
 * falls back to a plain Handler when it is absent. mainHandler is null if any of this throws
 * during object setup, because runCatching turns the failure into null.
 */
package LR

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainThreadHandlers {

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val mainHandler: HandlerDispatcherBase? = runCatching {
        HandlerBackedDispatcher(createMainHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    @JvmStatic
    fun createMainHandler(looper: Looper, async: Boolean): Handler =
        if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper) as Handler
            } else {
                val ctor = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (t: NoSuchMethodException) {
                    return Handler(looper)
                }
                ctor.newInstance(looper, null, true)
            }
        } else {
            Handler(looper)
        }
}
