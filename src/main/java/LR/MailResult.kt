package LR

/** Whether a mail was sent, and the error when it was not. */
class MailResult {
    private var success: Boolean? = null
    private var error: String? = null

    fun set(success: Boolean, error: String) {
        this.success = success
        this.error = error
    }

    /**
     * Null until set is called; after that, true or false.
     */
    fun isSuccess(): Boolean? = success
    fun getError(): String? = error
}
