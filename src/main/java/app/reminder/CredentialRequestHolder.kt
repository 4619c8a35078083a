package app.reminder

class CredentialRequestHolder(
    val beginGetCredentialOptions: List<*>,
    val callback: CallingAppInfo?,
) {
    companion object
}
