/*
 * Defines a coroutine context element that is also Closeable, keyed polymorphically under the base
 * ContextElement key.
 */
package LR

import java.io.Closeable
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.CoroutineContext

abstract class CloseableContextElement : ContextElement(), Closeable {
    companion object Companion {
        val key: Key = Key()
    }

    @OptIn(ExperimentalStdlibApi::class)
    class Key : AbstractCoroutineContextKey<ContextElement, CloseableContextElement>(ContextElement.Key, CloseableKeyFactory::castToCloseable) {
        private object CloseableKeyFactory {
            /**
             * The safe cast returns null for other element types, so the key matches only
             * closeable elements instead of failing on the rest.
             */
            fun castToCloseable(element: CoroutineContext.Element): CloseableContextElement? {
                return (element as? CloseableContextElement)
            }
        }
    }
}
