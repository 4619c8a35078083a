/*
 * Sends a plain-text email to every configured recipient through the Gmail API and reports the
 * outcome as a MailResult. sendEmail checks the recipients and connectivity, then parses the
 * addresses and builds a MIME message with buildMessage. It then creates a Gmail client authorised
 * with the OAuth account from Preferences, and sendMessage encodes the message with toGmailMessage
 * and submits it. recipients must be assigned before sendEmail runs.
 */
package LR

import android.content.Context
import android.util.Base64
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpTransport
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.GmailScopes
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Properties
import javax.mail.AuthenticationFailedException
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Multipart
import javax.mail.SendFailedException
import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart

/**
 * Sends a plain-text reminder email through the Gmail API, using the OAuth account saved in
 * Preferences.
 */
class EmailSender {
    /**
     * Being lateinit, reading this before assignment throws, and sendEmail reads it first; an
     * empty array yields a failed result.
     */
    lateinit var recipients: Array<String>
    var sender: String? = ""
    var subject: String? = ""
    var body = ""

    companion object {
        @JvmField
        val SCOPES = arrayOf(GmailScopes.GMAIL_LABELS, GmailScopes.GMAIL_SEND)

        /**
         * Builds a message with one TO address and the body as the only text/plain part inside a
         * multipart container.
         */
        fun buildMessage(
                to: String?,
                from: String?,
                subject: String?,
                bodyText: String?,
                file: File?): MimeMessage {
            val props = Properties()
            val session = Session.getDefaultInstance(props, null)

            val email = MimeMessage(session)
            email.setFrom(InternetAddress(from))
            email.addRecipient(Message.RecipientType.TO, InternetAddress(to))
            email.setSubject(subject)

            val mbp1 = MimeBodyPart()
            mbp1.setContent(bodyText, "text/plain")

            val mp: Multipart = MimeMultipart()
            mp.addBodyPart(mbp1)

            email.setContent(mp)
            return email
        }

        fun toGmailMessage(emailContent: MimeMessage): com.google.api.services.gmail.model.Message {
            val bytes = ByteArrayOutputStream()
            emailContent.writeTo(bytes)
            // Gmail's raw field takes base64url text, so the flags drop line breaks and '='
            // padding; 4 bytes encode to 6 characters rather than 8.
            val encodedEmail = Base64.encodeToString(bytes.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING).toString()
            val message = com.google.api.services.gmail.model.Message()
            message.setRaw(encodedEmail)
            return message
        }

        fun sendMessage(service: Gmail?, userId: String?, emailContent: MimeMessage): com.google.api.services.gmail.model.Message {
            val message = toGmailMessage(emailContent)
            // A null service throws here; execute() blocks until the Gmail server answers or an
            // IOException is thrown.
            val returnedMsg = service!!.users().messages().send(userId, message).execute() as com.google.api.services.gmail.model.Message
            System.out.println("Message id: " + returnedMsg.getId())
            System.out.println(returnedMsg.toPrettyString())
            return returnedMsg
        }
    }

    fun sendEmail(context: Context): MailResult {
        val res = MailResult()

        if (recipients.size == 0) {
            res.set(false, "Email settings error [To]")
            return res
        }

        if (!NetworkUtils.isOnline(context)) {
            res.set(false, "No internet connection available")
        } else {
            try {
                // A malformed address makes InternetAddress throw AddressException, a
                // MessagingException, which the handler below turns into a failed result.
                val toArr = Array<InternetAddress?>(recipients.size) { _ -> null }
                var c = 0
                for (to in recipients) {
                    toArr[c++] = InternetAddress(to)
                }
                // "me" stands for the account the credential is signed in with
                val msg = buildMessage(toArr[0]!!.address, "me", subject, body, null)
                msg.setRecipients(Message.RecipientType.TO, toArr)

                val transport: HttpTransport = NetHttpTransport()
                val jsonFactory: JsonFactory = JacksonFactory.getDefaultInstance()

                val userName = Preferences.getMailUser(context)
                val credential = GoogleAccountCredential.usingOAuth2(context, SCOPES.toMutableList()).setBackOff(ExponentialBackOff())
                credential.setSelectedAccountName(userName)
                val builder = Gmail.Builder(transport, jsonFactory, credential).setApplicationName("Life Reminders")
                // The default Gmail endpoint stays in use unless a server URL is stored.
                Preferences.getMailServerUrl(context)?.let { builder.setRootUrl(it) }
                val service: Gmail = builder.build()

                sendMessage(service, "me", msg)

                res.set(true, "")

            } catch (mf: SendFailedException) {
                res.set(false, mf.toString())
            } catch (me: MessagingException) {
                Logger.log("LR", me.toString())

                if (me is AuthenticationFailedException)
                    res.set(false, "Authentication Failed (check your email/password settings)")
                else
                    res.set(false, me.toString())
            } catch (authException: UserRecoverableAuthException) {
                throw authException
            } catch (e: Exception) {
                res.set(false, "Unknown mail error")
                ErrorReporter.report(context, e)
            }
        }
        return res
    }

}
