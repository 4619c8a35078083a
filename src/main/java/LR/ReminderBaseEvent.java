/*
 * Empty abstract base type that declares no fields or methods of its own.
 */
package LR;

public abstract class ReminderBaseEvent {}
