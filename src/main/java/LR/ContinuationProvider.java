/*
 * Abstract contract in which a subclass reports whether it accepts a context object and supplies
 * Continuation arrays for that context.
 */
package LR;

import kotlin.coroutines.Continuation;

public abstract class ContinuationProvider {
    public abstract boolean accepts(Object context);
    public abstract Continuation[] getContinuations(Object context);

    public ContinuationProvider() {
    }
}
