/*
 * Exception for the interrupted credential error type, holding an optional message.
 */
package LR

internal class InterruptedCredentialException(errorMessage: CharSequence?) : TypedException("android.credentials.GetCredentialException.TYPE_INTERRUPTED", errorMessage) {
    companion object
}
