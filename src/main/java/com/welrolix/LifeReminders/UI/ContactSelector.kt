/*
 * Lets the user pick phone contacts and returns them to the caller. onCreate seeds the shared
 * selectedItems map from the incoming ContactItem extras. loadContacts then queries the phone data
 * table, drops rows whose normalized number repeats, and hands the rows to ContactAdapter. Each
 * row view carries its selection string as its tag, and a tap toggles that key in selectedItems
 * (subject to SelectionLimitChecker), then repaints the row and the title count. The save menu
 * item turns the map into flagged strings and sets them as the activity result.
 */
package com.welrolix.LifeReminders.UI

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import LR.DonateChecker
import LR.SelectionLimitChecker
import LR.SmsSender
import LR.ThemeHelper

import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Utils.Core.ContactItem

class ContactSelector : BaseSnackActivity() {

    companion object {
        val ID_COLUMN = "_ID"
        val SELECTED_VALUES_KEY = "SELECTED_VALUES"

        /**
         * Keyed by ContactEntry.toSelectionString() or ContactItem.toSerialString(). A value of
         * false means selected; true means the contact was deselected after a toggle. Living in
         * the companion, the map outlasts a single activity instance and is emptied only when
         * loadSelection runs.
         */
        private val selectedItems = HashMap<String, Boolean>()
    }

    private var listView: android.widget.ListView? = null

    private data class ContactEntry(
        val displayName: String?,
        val familyName: String?,
        val givenName: String?,
        val number: String,
        val lookupKey: String,
        val contactId: Long
    ) {
        /**
         * Fields are joined by "///", with null names written as empty text. For example, number
         * 555, display "Ann Lee" and no family or given name give "<lookup uri>///555///Ann
         * Lee//////". This string is both the row tag and the selectedItems key, so preselected
         * contacts are highlighted only when ContactItem.toSerialString yields the identical text.
         */
        fun toSelectionString(): String {
            val uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey).toString()
            val fam = familyName ?: ""
            val given = givenName ?: ""
            val disp = displayName ?: ""
            return "$uri///$number///$disp///$fam///$given"
        }
    }

    /**
     * Binds ContactEntry rows to contact_selector_list_item and paints each row from the shared
     * selectedItems map.
     */
    private class ContactAdapter(context: Context,
                                 private val layoutResource: Int,
                                 private val items: ArrayList<ContactEntry>)
        : ArrayAdapter<ContactEntry>(context, layoutResource, items) {

        private class ViewHolder {
            var nameView: TextView? = null
            var numberView: TextView? = null
            var keyView: TextView? = null
        }

        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * A recycled view keeps its old background, so both colour branches below must run on
         * every call or a reused row would show the previous contact's highlight.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val entry = getItem(position)!!

            val view = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.contact_selector_list_item, parent, false)

            val holder = ViewHolder()
            holder.nameView = view.findViewById(R.id.txtName)
            holder.numberView = view.findViewById(R.id.txtNumber)
            holder.keyView = view.findViewById(R.id.txtKey)

            holder.nameView!!.text = entry.displayName
            holder.numberView!!.text = entry.number
            holder.keyView!!.text = entry.lookupKey

            val key = entry.toSelectionString()
            view.tag = key

            // Only keys mapped to false are highlighted; keys never touched or toggled back to
            // true get the theme colour.
            if (selectedItems.containsKey(key) && selectedItems[key] == false) {
                view.setBackgroundColor(Color.parseColor("#ff33b5e5"))
            } else {
                view.setBackgroundColor(ThemeHelper.getItemBackgroundColor(context))
            }

            return view
        }
    }

    /**
     * Reads one row per phone number, ordered by display name, and installs a fresh adapter over
     * the result. It is called once from onCreate after loadSelection, so rows see the incoming
     * selection when first drawn.
     */
    private fun loadContacts() {
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
        )

        // Without contacts access the query may throw; the list then stays empty
        val cursor = try {
            contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
            )
        } catch (e: SecurityException) {
            null
        } ?: return

        val parsedResult = ArrayList<ContactEntry>()

        cursor.use {
            // Track phone numbers to manually remove duplicate entries
            val previousNumbers = HashSet<String>()
            // Looked up once outside the loop; getColumnIndexOrThrow throws if the projection
            // stops including this column.
            val normalizedNumberColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)

            while (cursor.moveToNext()) {
                // Check for duplicates
                val normalizedNumber = cursor.getString(normalizedNumberColumn)
                // A row without a normalized number (a short or unparsable number) is never taken
                // for a duplicate.
                if (normalizedNumber != null && !previousNumbers.add(normalizedNumber)) {
                    continue
                }

                // A phone row holds no name parts, so they come from the contact's name row.
                val lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY))
                // This adds one extra lookup per kept phone row, so a contact with three distinct
                // numbers is looked up three times.
                val names = SmsSender.loadContactItem(this@ContactSelector, lookupKey)
                parsedResult.add(
                    ContactEntry(
                        cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)),
                        names.lastName,
                        names.firstName,
                        cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                        lookupKey,
                        cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                    )
                )
            }
        }

        val adapter = ContactAdapter(baseContext, R.layout.contact_selector_list_item, parsedResult)
        listView!!.adapter = adapter
    }

    /**
     * Emits every key in the map, including those toggled back to true, in HashMap iteration order
     * rather than list order.
     */
    private fun buildSelectionStrings(): ArrayList<String> {
        val list = ArrayList<String>()
        for ((key, value) in selectedItems) {
            // Each result line appends "1" or "0" to the key, e.g. "uri///num///A///B///C///1" for
            // a selected contact, as ContactItem(serial) reads it.
            val name = String.format("%s///%s", key, if (value) "0" else "1")
            list.add(name)
        }
        return list
    }

    /**
     * Counts entries mapped to false, which are the selected ones; this count feeds both the title
     * and the limit check.
     */
    private fun countUnselected(): Int {
        var count = 0
        for (item in selectedItems) {
            if (!item.value) {
                count++
            }
        }
        return count
    }

    /**
     * The shared map is cleared before reading, so each launch starts from the caller's list; with
     * no extra, the method returns before refreshing the title.
     */
    private fun loadSelection(intent: Intent) {
        val selected = intent.getParcelableArrayListExtra<ContactItem>(SELECTED_VALUES_KEY)

        selectedItems.clear()
        if (selected == null) {
            return
        }
        for (item in selected) {
            selectedItems[item.toSerialString()] = false
        }

        updateTitle()
    }

    private fun toggleSelection(view: View) {
        val contactKey = view.tag as String

        // A key not yet in the map counts as true, so the first tap selects it. Trace: untouched
        // row, current true, future false, limit check passes, false stored, row highlighted.
        val current = if (selectedItems.containsKey(contactKey)) selectedItems[contactKey]!! else true
        val future = !current

        // A false value marks a selected contact
        if (!future) {
            // Only selecting is limited. The count passed excludes the contact being added, and a
            // failed check leaves the map, colour and title unchanged.
            if (!SelectionLimitChecker.checkLimit(applicationContext, supportFragmentManager, countUnselected())) {
                return
            }
        }

        selectedItems[contactKey] = future

        if (!future) {
            view.setBackgroundColor(Color.parseColor("#ff33b5e5"))
        } else {
            view.setBackgroundColor(ThemeHelper.getItemBackgroundColor(applicationContext))
        }

        updateTitle()
    }

    private fun updateTitle() {
        // For example, three keys mapped to false give "3 Contact(s)".
        supportActionBar!!.title = "%1s Contact(s)".format(countUnselected())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the views inflated afterwards.
        setTheme(ThemeHelper.themeFor(applicationContext))
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.contact_selector)

        this.setSupportActionBar(findViewById(R.id.toolbar))
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setDisplayShowHomeEnabled(true)

        ThemeHelper.apply(this, window.decorView, false)

        listView = findViewById(android.R.id.list)

        loadSelection(intent)
        loadContacts()

        val listener = listView ?: return
        listener.setOnItemClickListener { _, view, _, _ -> toggleSelection(view) }

        val lblSelectionLimit = findViewById<TextView>(R.id.lblMaxSelection)
        // The label text depends only on whether DonateChecker reports the donate unlock.
        if (DonateChecker.isDonateUnlocked(applicationContext)) {
            lblSelectionLimit.setText(R.string.lblSmsMaxAndroid)
        } else {
            lblSelectionLimit.setText(R.string.lblSmsMaxFree)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        menuInflater.inflate(R.menu.contact_selector, menu)
        return true
    }

    /**
     * Save delivers the strings to the parent activity when there is one, otherwise to this
     * activity's caller. Home closes the screen without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        when (item.itemId) {
            R.id.menu_save -> {
                val resultIntent = Intent()
                resultIntent.putStringArrayListExtra(SELECTED_VALUES_KEY, buildSelectionStrings())
                if (parent == null) {
                    setResult(Activity.RESULT_OK, resultIntent)
                } else {
                    parent.setResult(Activity.RESULT_OK, resultIntent)
                }
                finish()
            }
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) : Boolean {
        // The shared menu resource contains an add item that this screen hides.
        menu.findItem(R.id.menu_add).isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
