/*
 * Declares an empty abstract class with no fields or methods, so it can serve only as a supertype
 * or declared type.
 */
package LR;

public abstract class AbstractMarker {
}
