/*
 * Wraps a single CallingAppInfo value in a read-only property.
 */
package LR

class CallingAppHolder(val callingAppInfo: CallingAppInfo)
