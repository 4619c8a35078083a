package app.reminder;

/**
 * Declares nothing; being abstract, only subclasses could be instantiated.
 */
public abstract class EmptyTypeB {
}
