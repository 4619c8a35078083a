/*
 * Pairs a list of credential-request options with optional calling-app information.
 */
package LR

class CredentialRequestHolder(
    val beginGetCredentialOptions: List<*>,
    val callback: CallingAppInfo?,
) {
    companion object
}
