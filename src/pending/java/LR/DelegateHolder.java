/*
 * Wraps one Scheduler in an immutable holder.
 */
package LR;

public final class DelegateHolder {
    public final Scheduler delegate;
    public DelegateHolder(Scheduler delegate) {
        this.delegate = delegate;
    }

}
