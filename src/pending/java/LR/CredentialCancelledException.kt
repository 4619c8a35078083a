package LR

/**
 * Thrown when the user cancels the credential creation flow.
 */
class CredentialCancelledException(errorMessage: CharSequence?)
    : CredentialException("android.credentials.CreateCredentialException.TYPE_USER_CANCELED", errorMessage) {
    /**
     * The empty companion lets extension functions be declared on the class name.
     */
    companion object
}
