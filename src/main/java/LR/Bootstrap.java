/*
 * Offers one static initialize hook, whose body does nothing.
 */
package LR;

public abstract class Bootstrap {
    public static void initialize() {
    }
}
