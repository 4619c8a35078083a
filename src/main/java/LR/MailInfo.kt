package LR

import android.net.Uri

/** A mail to send for a reminder: its recipient, subject and text. */
class MailInfo(private val reminderUri: Uri?) {
    private var to: String = ""
    private var subject: String = ""
    private var message: String = ""

    fun getReminderUri(): Uri? = reminderUri
    fun getTo(): String = to
    fun setTo(value: String?) { to = value ?: "" }
    fun getSubject(): String = subject
    fun setSubject(value: String?) { subject = value ?: "" }
    fun getMessage(): String = message
    fun setMessage(value: String?) { message = value ?: "" }
}
