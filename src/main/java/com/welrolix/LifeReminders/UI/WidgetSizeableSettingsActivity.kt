/*
 * Lets the user set label size, date size, transparency and a dark or light scheme for one sizable
 * widget, with a live preview of the text sizes, and stores them per widget ID. onCreate inflates
 * the binding, registers the seek-bar and radio listeners, resolves the widget ID from a custom
 * "LR_PARAM_WIDGET_ID" extra or the standard widget extra, and exits early if neither is valid.
 * loadSettings then pushes the stored values into the controls, and the listeners copy them into
 * the four fields. saveSettings writes those fields under the "widget_sizable_" prefix, enqueues
 * WidgetSizableWorker, requests a sync and returns RESULT_OK.
 */
package com.welrolix.LifeReminders.UI

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import LR.ActivityWidgetSizableSettingsBinding
import LR.BitmapLoader
import androidx.core.content.ContextCompat
import LR.Logger
import LR.SyncStatus
import LR.ThemeHelper
import LR.WidgetPreferences
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.WidgetSizableWorker

/**
 * Configuration screen shown when the user adds a sizable widget.
 * The user can adapt the widget to their needs:
 *   • Label text size
 *   • Date text size
 *   • Transparency
 *   • Color scheme (dark / light)
 *
 */
private const val TAG = "WidgetSizeableSettingsActivity"

class WidgetSizeableSettingsActivity : BaseSnackActivity() {

    /**
     * 0 means dark and 1 means light, matching both the radio listener and loadSettings.
     */
    private var colorScheme = 0
    /**
     * These fields are filled only by the seek-bar listeners and read by saveSettings.
     */
    var transparency = 0
    var labelSize = 0
    var dateSize = 0

    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    /**
     * Offset between seek-bar progress and text size: progress 0 means size 6, so a stored size of
     * 12 is shown as progress 6.
     */
    val minProgress= 6

    /**
     * Assigned in onCreate before any listener, load or preview touches it.
     */
    private lateinit var activityWidgetSizableSettingsBinding: ActivityWidgetSizableSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before inflation so that the chosen theme applies to the views created next.
        setTheme(ThemeHelper.themeFor(applicationContext))
        activityWidgetSizableSettingsBinding = ActivityWidgetSizableSettingsBinding.inflate(layoutInflater)
        setContentView(activityWidgetSizableSettingsBinding.root)
        val content = window.decorView
        ThemeHelper.apply(this, content, false)
        Logger.log(TAG, "WidgetSizeableSettingsActivity =>onCreate")

        // Must run before loadSettings, because setting a progress there only reaches the fields,
        // labels and preview through these listeners.
        setupListeners()

        // Widget ID extra
        val intentWidgetId = intent.getIntExtra("LR_PARAM_WIDGET_ID", AppWidgetManager.INVALID_APPWIDGET_ID)
        // A valid custom extra wins; otherwise the standard EXTRA_APPWIDGET_ID is used, and
        // missing extras fall back to INVALID_APPWIDGET_ID through the elvis operator.
        val id = when {
            intentWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID -> intentWidgetId
            else -> intent.extras?.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        }
        appWidgetId = id

        // An invalid ID closes the activity before anything is set up.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(applicationContext, "Error creating Settings Activity, exiting", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setupToolbar()
        loadSettings()

        // List icon preview
        val bmi = BitmapLoader.from(this).setColor(ContextCompat.getColor(this, R.color.colorOrange)).setDrawable(R.drawable.lr_icon_list_square).build().getBitmap()
        // The icons are tinted orange and white respectively, and they are built only after the
        // early exit for an invalid ID.
        activityWidgetSizableSettingsBinding.preview.listIcon.setImageBitmap(bmi)
        // Custom task icon preview
        val bmo = BitmapLoader.from(this).setColor(ContextCompat.getColor(this, R.color.white)).setDrawable(R.drawable.ic_custom_task).build().getBitmap()
        activityWidgetSizableSettingsBinding.preview.customIcon.setImageBitmap(bmo)

    }


    /**
     * In the colour listener, any checked ID other than rbDark, including -1 when the group is
     * cleared, maps to scheme 1.
     */
    private fun setupListeners() {
        // Color scheme
        activityWidgetSizableSettingsBinding.colorGroup.setOnCheckedChangeListener { _, checkedId ->
            colorScheme = if (checkedId == R.id.rbDark){
                0
            }
            else 1
        }

        activityWidgetSizableSettingsBinding.labelSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // For example, progress 4 gives labelSize 10, the text "10px" and a preview text
                // size of 10.
                labelSize = minProgress + progress
                val progrssText = "${labelSize}px"
                activityWidgetSizableSettingsBinding.labelValue.text = progrssText
                activityWidgetSizableSettingsBinding.preview.labelPreview.setTextSize(labelSize.toFloat())
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        activityWidgetSizableSettingsBinding.dateSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                dateSize = minProgress + progress
                val progrssText = "${dateSize}px"
                activityWidgetSizableSettingsBinding.dateValue.text = progrssText
                activityWidgetSizableSettingsBinding.preview.datePreview.setTextSize(dateSize.toFloat())
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        activityWidgetSizableSettingsBinding.transparencySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Transparency uses the raw progress with no offset, shown as a percentage.
                transparency = progress
                val progrssText = "${transparency}%"
                activityWidgetSizableSettingsBinding.transparencyValue.text = progrssText
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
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
            // Execution falls through to the superclass call after saveSettings has already called
            // finish().
            R.id.menu_save -> {
                saveSettings()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The result is set before finish(). All four values are written for this widget ID before the
     * worker is enqueued and the sync is requested.
     */
    private fun saveSettings() {
        val result = Intent()
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, result)
        Logger.log("WidgetSizeableSettingsActivity", "WidgetSettingsActivity labelSizeValue : $labelSize")
        Logger.log("WidgetSizeableSettingsActivity", "WidgetSettingsActivity dateSizeValue : $dateSize")
        Logger.log("WidgetSizeableSettingsActivity", "WidgetSettingsActivity tranparencyValue : $transparency")
        Logger.log("WidgetSizeableSettingsActivity", "WidgetSettingsActivity colorSchemeValue : $colorScheme")
        WidgetPreferences.saveIntSetting(applicationContext, "widget_sizable_", appWidgetId, "label_size", labelSize)
        WidgetPreferences.saveIntSetting(applicationContext, "widget_sizable_", appWidgetId, "date_size", dateSize)
        WidgetPreferences.saveIntSetting(applicationContext, "widget_sizable_", appWidgetId, "transparency", transparency)
        WidgetPreferences.saveIntSetting(applicationContext, "widget_sizable_", appWidgetId, "color_scheme", colorScheme)

        WidgetSizableWorker.enqueue(applicationContext)
        SyncStatus.requestSync(this, false)

        finish()
    }

    private fun loadSettings() {
        // When nothing is stored, the defaults are scheme 0 (dark), transparency 0, label size 12
        // and date size 10.
        val mode = WidgetPreferences.getIntSetting(applicationContext, "widget_sizable_", appWidgetId, "color_scheme", 0)
        val transparencyValue = WidgetPreferences.getIntSetting(applicationContext, "widget_sizable_", appWidgetId, "transparency", 0)
        val labelSizeValue = WidgetPreferences.getIntSetting(applicationContext, "widget_sizable_", appWidgetId, "label_size", 12)
        val dateSizeValue = WidgetPreferences.getIntSetting(applicationContext, "widget_sizable_", appWidgetId, "date_size", 10)
        // Color scheme
        val id = if(mode == 0 ){
            (R.id.rbDark)
        } else R.id.rbLight
        activityWidgetSizableSettingsBinding.colorGroup.check(id)
        // Each seek bar is set to 1 first so its change listener runs with the stored value
        // Transparency
        activityWidgetSizableSettingsBinding.transparencySeekBar.progress = 1
        activityWidgetSizableSettingsBinding.transparencySeekBar.progress = transparencyValue
        // Label size
        activityWidgetSizableSettingsBinding.labelSeekBar.progress = 1
        // SeekBar clamps progress to its range, so a stored size below 6 gives progress 0 and
        // loads as 6. With the default of 12, progress is 6 and the listener restores 12.
        activityWidgetSizableSettingsBinding.labelSeekBar.progress = labelSizeValue - minProgress
        // Date size
        activityWidgetSizableSettingsBinding.dateSeekBar.progress = 1
        // With the default date size of 10, progress is 10 - 6 = 4 and the listener sets dateSize
        // back to 10.
        activityWidgetSizableSettingsBinding.dateSeekBar.progress = dateSizeValue - minProgress
    }

    companion object
}
