/*
 * A credential candidate has an id, a type string and query data. create routes the two known type
 * strings, on exact match, to their factories and wraps any other type in
 * GenericCredentialCandidate.
 */
package LR

import android.os.Bundle

abstract class CredentialCandidate(
    /** The id of the credential candidate. */
    val id: String, val type: String, val candidateQueryData: Bundle
) {

    companion object {
        /** Factory method to create a [CredentialCandidate] from the given parameters.  */
        @Throws(CandidateParsingException::class)
        fun create(
            id: String, type: String, candidateQueryData: Bundle
        ): CredentialCandidate {
            // Any unmatched type, including an unknown or misspelled one, falls back to a generic
            // candidate without parsing, so only the two factories can throw
            // CandidateParsingException.
            when (type) {
                "android.credentials.TYPE_PASSWORD_CREDENTIAL" -> {
                    return PasswordCandidateFactory.create(candidateQueryData, id)
                }

                "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL" -> {
                    return PublicKeyCandidateFactory.create(candidateQueryData, id)
                }

                else -> return GenericCredentialCandidate(
                    id, type, candidateQueryData
                )
            }
        }
    }
}
