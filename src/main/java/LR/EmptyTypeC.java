/*
 * An empty abstract class, so it cannot be created with new; it can only be named as a type or
 * extended.
 */
package LR;

public abstract class EmptyTypeC {
}
