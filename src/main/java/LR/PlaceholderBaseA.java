/*
 * Declares an empty abstract class with no members of its own.
 */
package LR;

public abstract class PlaceholderBaseA {
}
