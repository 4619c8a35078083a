/*
 * Holds the content URI of the contact-info provider; deleteUri returns that same URI rather than
 * a separate one.
 */
package LR

import android.net.Uri

/**
 * The URIs that ContactInfoProvider matches.
 */
class ContactItemTable {
    companion object {
        @JvmField
        val CONTENT_URI: Uri = Uri.parse("content://com.welrolix.LifeReminders.Providers.ContactInfoProvider/contactinfo")

        @JvmStatic
        fun deleteUri(): Uri = CONTENT_URI
    }
}
