/*
 * Abstract Lifecycle base sharing one static ServiceLocator instance as registry.
 */
package LR;

public abstract class LifecycleBase implements Lifecycle {
    public static final ServiceLocator registry = ServiceLocator.getInstance();
}
