package app.reminder;

/**
 * Abstract with no members; it holds no state or behaviour.
 */
public abstract class Marker {
}
