/*
 * A credential exception whose type is always the unknown-type string; only the message varies.
 */
package LR

public class UnknownCredentialException(errorMessage: CharSequence?) :
    CredentialException(
        "android.credentials.GetCredentialException.TYPE_UNKNOWN",
        errorMessage
    ) {
    companion object
}
