/*
 * Defines a closeable resource whose close method declares no checked exception.
 */
package LR;

import java.io.Closeable;

public interface CloseableResource extends Closeable {
    /**
     * Redeclaring close without a throws clause means callers need no IOException handling.
     */
    @Override
    public void close();
}
