package app.reminder;

/**
 * Empty type with no members or behavior.
 */
public abstract class EmptyPreferenceStub {
}
