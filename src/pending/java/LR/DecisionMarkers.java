package LR;

/**
 * Constants for decision runtime
 */
public abstract class DecisionMarkers {
    /**
     * Shared sentinel instance; callers compare against it by reference, not by its label.
     */
    public static final Object noDecision = new DecisionResult("NO_DECISION");
}
