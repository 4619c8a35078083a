/*
 * Declares no members and cannot be instantiated directly; it can serve only as a type or a base
 * class.
 */
package LR;

public abstract class EmptyTypeB {
}
