/*
 * Lists the contacts of the reminder found by the intent's data URI, one text line per contact,
 * each with its send state. The list is put on screen first, so when no reminder is found the
 * early return leaves it empty.
 */
package LR

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import com.welrolix.LifeReminders.R

/**
 * The contacts of the reminder in the intent data, with whether each one got its message.
 */
class SelectedContactList : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)
        val reminder = ReminderDatabase.instance.getReminderByUri(this, intent.data) ?: return
        val rows = ReminderDatabase.getAllContactsForReminder(this, reminder.id).map { contact ->
            val state = when (contact.status) {
                ContactItem.STATUS_DONE -> getString(R.string.contact_sent)
                ContactItem.STATUS_FAILED -> getString(R.string.contact_failed) + " " + contact.errorMsg
                else -> getString(R.string.contact_pending)
            }
            "${contact.contactName} (${contact.contactInfo}) - $state"
        }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }
}
