/*
 * Declares an empty marker interface with no methods or constants.
 */
package LR;

public interface Marker2 {
}
