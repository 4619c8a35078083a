/*
 * Declares an empty abstract class; it adds no members of its own.
 */
package LR;

public abstract class Sentinel {
}
