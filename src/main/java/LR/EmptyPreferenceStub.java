/*
 * Declares an empty abstract class; it defines no members of its own.
 */
package LR;

public abstract class EmptyPreferenceStub {
}
