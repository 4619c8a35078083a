/*
 * Lets the user choose one of two options, stored as 0 or 1, for a single 1x1 home-screen widget,
 * and hands the widget ID back to the caller as the configuration result. onCreate reads the
 * widget ID from the launching intent, restores the stored option under the "widget_1x1_" prefix
 * and keeps selectedOption in step with the radio group. Saving from the menu writes that option,
 * sets RESULT_OK, requests a sync and closes the screen, while the Up button sets RESULT_CANCELED.
 */
package com.welrolix.LifeReminders.UI

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.RadioGroup
import androidx.appcompat.widget.Toolbar
import LR.Logger
import LR.SyncStatus
import LR.WidgetPreferences
import com.welrolix.LifeReminders.R

/**
 * Configuration screen shown when the user adds a 1x1 widget.
 * The user picks which option the widget uses:
 *   • "Main list"       → 0
 *   • "Create reminder" → 1
 */

class WidgetSettingsActivity : BaseSnackActivity() {

    /**
     * Used as the preference key and as the ID returned in the result intent.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private var selectedOption = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.log("WidgetSettingsActivity", "WidgetSettingsActivity =>onCreate")
        setContentView(R.layout.activity_widget_settings)

        // The !! throws if the intent has no extras at all, while extras that lack the ID give
        // INVALID_APPWIDGET_ID.
        appWidgetId = intent.extras!!.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )

        setupToolbar()

        val radioGroup = findViewById<RadioGroup>(R.id.rgOptions)

        // Restore saved selection
        selectedOption = WidgetPreferences.getSelectedOption(applicationContext, "widget_1x1_",appWidgetId)
        // Any stored value other than 0 checks "Create reminder", but selectedOption keeps the raw
        // stored value until the user picks a button.
        if (selectedOption == 0) {
            radioGroup.check(R.id.rbMainList)
        } else {
            radioGroup.check(R.id.rbCreateReminder)
        }

        // Registered after the restore, so the initial check() does not fire it; IDs other than
        // the two buttons leave selectedOption unchanged.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbCreateReminder -> selectedOption = 1
                R.id.rbMainList       -> selectedOption = 0
            }
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("Widget settings")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.lr_icon_arrow_back)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_widget_settings4x4, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                // cancel the widget configuration
                setResult(RESULT_CANCELED)
                finish()
                return true
            }
            // Execution falls through to the superclass call after saveResult has already called
            // finish().
            R.id.menu_save -> {
                saveResult()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The result is set before finish() so the host receives it, and the option is written before
     * the sync is requested.
     */
    private fun saveResult() {
        val result = Intent()
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, result)
        Logger.log("WidgetSettingsActivity", "WidgetSettingsActivity setConfigResult : $selectedOption")
        WidgetPreferences.saveOption(applicationContext,"widget_1x1_",appWidgetId, selectedOption)
        SyncStatus.requestSync(this, false)
        finish()
    }

    companion object
}
