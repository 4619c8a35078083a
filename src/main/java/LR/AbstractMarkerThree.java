/*
 * Declares an empty abstract class that cannot be instantiated directly and adds no behaviour to
 * subclasses.
 */
package LR;

public abstract class AbstractMarkerThree {
}
