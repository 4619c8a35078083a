/*
 * Lists the reminders whose label contains the search text of a SEARCH intent. queryEvents runs
 * one SQL query over the reminders joined to their categories. showResults binds the resulting
 * cursor to the list and shows the label and the category label in each row.
 */
package com.welrolix.LifeReminders.UI

import LR.BaseListActivity
import android.database.Cursor
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleCursorAdapter
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp

class SearchableActivity : BaseListActivity() {
    
    private lateinit var listView: ListView
    
    private fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }
    
    private fun showResults(query: String?) {
        val events = queryEvents(query)
        val fields = arrayOf("label", "CAT_LABEL")
        val views = intArrayOf(R.id.lblLabel, R.id.lblOther)
        // SimpleCursorAdapter needs an _id column, which the query aliases; fields and views pair
        // up by position.
        val adapter = SimpleCursorAdapter(this, R.layout.search_result, events, fields, views)
        listView.setAdapter(adapter)
        listView.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            this.onItemClick(parent, view, position, id)
        })
    }
    
    private fun queryEvents(query: String?): Cursor {
        val where = " a.label LIKE ?"
        // The left outer join keeps reminders without a matching category, whose CAT_LABEL is then
        // null; results are sorted by label.
        val sql = "SELECT a._id as '_id' , actionType as 'actionType' , a.label as 'label', comment as 'comment' , errorMsg as 'errorMsg' , status as 'status', sheduleTime as 'sheduleTime' , eventType as 'eventType', fireEventOn as 'fireEventOn', repeatUnitId as 'repeatUnitId' , dissmissTime as 'dissmissTime', contactName as 'contactName', b._id as 'category_id',  b.label as 'CAT_LABEL' FROM Event a left outer join Categories b on a.category_uid=b.uid where $where order by label ASC"
        // The text is bound as a parameter and wrapped in %, so "tea" matches any label containing
        // "tea".
        val cursor = LifeReminderApp.getInstance()!!.databaseHelperService.getDatabase().rawQuery(sql, arrayOf("%$query%"))
        // The activity then manages the cursor along its own lifecycle.
        startManagingCursor(cursor)
        return cursor
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_search)
        setDefaultKeyMode(3)
        getActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getActionBar()!!.setHomeButtonEnabled(true)
        listView = getListView()
        val intent = getIntent()
        // Any other action leaves the list without an adapter.
        if ("android.intent.action.SEARCH" == intent.action) {
            showResults(intent.getStringExtra("query"))
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            16908332 -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
