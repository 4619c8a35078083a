/*
 * Declares an empty abstract class that holds no state or behavior.
 */
package LR;

public abstract class BaseDialogState {
}
