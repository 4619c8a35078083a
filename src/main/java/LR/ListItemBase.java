/*
 * Declares an empty abstract class holding no fields, methods or state.
 */
package LR;

public abstract class ListItemBase {
}
