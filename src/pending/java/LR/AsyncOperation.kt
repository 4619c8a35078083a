/*
 * Declares an abstract AsyncBase subtype whose companion offers static accessors for a callback, a
 * cancellation signal and an executor, plus a query entry point that takes all three.
 */
package LR

import android.os.Bundle
import android.os.CancellationSignal
import java.util.concurrent.Executor

internal abstract class AsyncOperation : AsyncBase() {
    companion object Companion {
        // These accessors are stubs and always throw.
        @JvmStatic
        fun getCallback(asyncBase: AsyncOperation): QueryArgs {
            throw NullPointerException()
        }

        @JvmStatic
        fun getCancellationSignal(asyncOperation: AsyncOperation): CancellationSignal {
            throw NullPointerException()
        }

        @JvmStatic
        fun getExecutor(asyncBase: AsyncOperation): Executor {
            throw NullPointerException()
        }

        @JvmStatic
        fun performQuery(asyncBase: AsyncOperation, bundle: Bundle, function: Function2<*, *, *>, executor: Executor, callback: QueryArgs, cancellationSignal: CancellationSignal?): Boolean
        {
            throw NullPointerException()
        }
    }
}
