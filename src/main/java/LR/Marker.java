/*
 * Declares an empty abstract class with no members or behaviour.
 */
package LR;

public abstract class Marker {
}
