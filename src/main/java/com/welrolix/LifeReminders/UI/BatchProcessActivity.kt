/*
 * Lists the reminders that are due in a RecyclerView, with the batch action menu in the toolbar.
 * The reminders are loaded into the list field before the adapter is created with it.
 */
package com.welrolix.LifeReminders.UI

import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import LR.ActivityBatchProcessBinding
import LR.Reminder
import LR.ReminderAdapter
import LR.ReminderDatabase
import com.welrolix.LifeReminders.R

class BatchProcessActivity : AppCompatActivity() {
    lateinit var activityBatchProcessBinding: ActivityBatchProcessBinding
    @JvmField
    val reminders = ArrayList<Reminder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityBatchProcessBinding = ActivityBatchProcessBinding.inflate(layoutInflater)
        setContentView(activityBatchProcessBinding.root)

        setSupportActionBar(activityBatchProcessBinding.toolbar)
        supportActionBar?.setTitle(null)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(2131231040)

        loadReminders()

        activityBatchProcessBinding.reminderList.layoutManager = LinearLayoutManager(this)
        activityBatchProcessBinding.reminderList.adapter = ReminderAdapter(reminders, this)
    }

    fun loadReminders() {
        // Cleared first, so calling this again replaces the contents instead of appending
        // duplicates.
        reminders.clear()
        // Entries that are not Reminder objects are dropped.
        reminders.addAll(ReminderDatabase.instance.getDueUserEntries(this).filterIsInstance<Reminder>())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.batch_action_menu, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }
}
