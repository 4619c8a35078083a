/*
 * Provides a static reset hook that currently does nothing when called.
 */
package LR;

public abstract class ResetUtils {
    public static void reset() {
    }
}
