/*
 * Declares a second empty abstract class, also without fields or methods.
 */
package LR;

public abstract class EmptyMarker1 {
}
