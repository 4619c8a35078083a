/*
 * Declares an empty abstract base type for models in this package.
 */
package LR;

public abstract class ModelBase {}
