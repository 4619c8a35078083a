package LR

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {
    /** Used by the extending class to define an [Intent] for launching to another Activity. */
    abstract fun createIntent(context: Context, input: I): Intent

    // Holds a result that is available without launching an Intent.
    class SyncResult<T>(@JvmField val value: T) {
        fun getValue(): T {
            return value
        }
    }

    /**
     * Returns a result for the given [input] that is available without launching an [Intent],
     * or null when there is none. This implementation always returns null.
     */
    public open fun getSynchronousResult(context: Context, input: I): SyncResult<O>? {
        return null
    }

    /**
     * intent may be null, so implementations have to handle a result that carries no data.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
