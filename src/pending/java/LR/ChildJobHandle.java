package LR;

/**
 * Handle tying a child to its parent job; releasing comes from ReleasableHandle.
 */
public interface ChildJobHandle extends ReleasableHandle {

    /**
     * Returns the parent job of this child.
     */
    CoroutineJob getParent();

    boolean childCancelled(Throwable cause);
}
