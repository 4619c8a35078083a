/*
 * A settings screen for how a list row looks: its switches, seek bars and colour buttons restyle a
 * sample row held in listItemPreview and write each change straight to Preferences. onCreate
 * inflates the binding, attaches the listeners, sets up the toolbar and then calls refreshUi,
 * which loads the stored values into the controls so that the listeners update the preview. Each
 * colour button opens a SpectrumDialog, and pickedColorTarget holds which text group the dialog is
 * for until a colour comes back. applyDefaults resets the controls and writes default colours,
 * while the up and save menu items only finish with a result code.
 */
package com.welrolix.LifeReminders.UI

import LR.ActivityListItemSettingsBinding
import LR.Preferences
import LR.Logger
import LR.ThemeHelper
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.thebluealliance.spectrum.SpectrumDialog
import com.welrolix.LifeReminders.R

class ListItemSettingsActivity : BaseSnackActivity() {
    private lateinit var binding: ActivityListItemSettingsBinding
    /**
     * Target codes for the colour dialog: 0 is the label, 1 is the date line, and 2 is the detail,
     * extra and note texts.
     */
    private val titleColorTarget = 0
    private val subtitleColorTarget = 1
    private val detailColorTarget = 2
    /**
     * showColorPicker sets this, and the dialog's callback reads it only when the user picks a
     * colour, so it must still name the target of the dialog that is open.
     */
    private var pickedColorTarget = titleColorTarget
    private val logTag = "ListItemSettingsActivity"
    /**
     * All three size listeners use this as a floor, so a seek bar position below 6 still gives 6
     * sp text.
     */
    val minTextSize = 6
    /**
     * These hold the last clamped size from each seek bar listener and are written nowhere else.
     */
    var titleTextSize: Int = 0
    var subtitleTextSize: Int = 0
    var detailTextSize: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(ThemeHelper.themeFor(applicationContext))
        binding = ActivityListItemSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ThemeHelper.apply(this, window.decorView, false)
        Logger.log(logTag, "ListItemSettingsActivity =>onCreate")

        // Listeners are attached before refreshUi, so setting each switch and bar from stored
        // preferences fires its listener, which updates the preview and writes the same value back
        // to Preferences.
        initListeners()
        setupToolbar()
        refreshUi()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean  {
        menuInflater.inflate(R.menu.menu_ui_settings, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Values the listeners have already written stay in Preferences; only the result
                // code differs from save.
                setResult(Activity.RESULT_CANCELED)
                finish()
                true
            }
            // The listeners have stored every change already; save closes the screen.
            R.id.menu_save -> {
                setResult(Activity.RESULT_OK)
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    fun setupToolbar() {
        val toolbar: Toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("List Item settings")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(2131231040)
    }

    fun initListeners() {

        // Turning bold on keeps the current font family and adds bold, while turning it off passes
        // null, so the text falls back to the default typeface rather than the previous family.
        binding.boldLabelSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                binding.listItemPreview.labelText.setTypeface(binding.listItemPreview.labelText.typeface, Typeface.BOLD)
            else
                binding.listItemPreview.labelText.setTypeface(null, Typeface.NORMAL)

            Preferences.setListBoldLabel(this, isChecked)
        }


        binding.labelSizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // A worked case: progress 3 is raised to 6, so the preview label becomes 6 sp and 6 is
            // stored, while progress 20 passes through unchanged. The bar itself still shows the
            // unclamped position.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                titleTextSize = progress
                if (titleTextSize < minTextSize)
                    titleTextSize = minTextSize

                binding.listItemPreview.labelText.textSize = titleTextSize.toFloat()
                Preferences.setListItemLabelSize(applicationContext, titleTextSize)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        binding.dateSizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                subtitleTextSize = progress
                if (subtitleTextSize < minTextSize)
                    subtitleTextSize = minTextSize

                binding.listItemPreview.dateText.textSize = subtitleTextSize.toFloat()

                Preferences.setListItemDateSize(applicationContext, subtitleTextSize)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // One secondary size drives three preview views, namely detail, extra and note, and is
        // stored under a single preference.
        binding.secondarySizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                detailTextSize = progress
                if (detailTextSize < minTextSize)
                    detailTextSize = minTextSize

                binding.listItemPreview.detailText.textSize = detailTextSize.toFloat()
                binding.listItemPreview.extraText.textSize = detailTextSize.toFloat()
                binding.listItemPreview.noteText.textSize = detailTextSize.toFloat()

                Preferences.setListItemSecondarySize(applicationContext, detailTextSize)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })


        // GONE removes the category view from the preview's layout, so the row shrinks instead of
        // leaving a blank gap.
        binding.showCategorySwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                binding.listItemPreview.categoryView.visibility = View.VISIBLE
            else
                binding.listItemPreview.categoryView.visibility = View.GONE

            Preferences.setListShowCategory(this, isChecked)
        }

        binding.showIconSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                binding.listItemPreview.iconLayout.visibility = View.VISIBLE
            else
                binding.listItemPreview.iconLayout.visibility = View.GONE

            Preferences.setListIconShown(this, isChecked)
        }

        // This swaps the preview shape between the square and the circle drawable and then tints
        // it red again, matching the red used in refreshUi and applyDefaults.
        binding.squareIconSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                binding.listItemPreview.iconShape.setImageResource(R.drawable.lr_icon_list_square)
            else
                binding.listItemPreview.iconShape.setImageResource(R.drawable.lr_icon_list_circle_48)

            binding.listItemPreview.iconShape.setColorFilter(Color.RED)

            Preferences.setListSquareIconText(this, isChecked)
        }

        binding.labelColorButton.setOnClickListener {
            showColorPicker(titleColorTarget)
        }

        binding.dateColorButton.setOnClickListener {
            showColorPicker(subtitleColorTarget)
        }

        binding.secondaryColorButton.setOnClickListener {
            showColorPicker(detailColorTarget)
        }
    }

    /**
     * The dialog opens with the stored colour for the target already selected. Any code other than
     * 0, 1 or 2 preselects white.
     */
    private fun showColorPicker(target: Int) {
        pickedColorTarget = target
        SpectrumDialog.Builder(this)
            .setColors(R.array.text_colors)
            .setSelectedColor(
                when(pickedColorTarget) {
                    titleColorTarget -> Preferences.getListItemLabelColor(this)
                    subtitleColorTarget -> Preferences.getListItemDateColor(this)
                    detailColorTarget -> Preferences.getListItemSecondaryColor(this)
                    else -> Color.WHITE

                }
            ).setDismissOnColorSelected(true)
            .setOutlineWidth(2)
            .setOnColorSelectedListener { positiveResult, color ->
                if (positiveResult) {
                    // Only a positive result is applied, and it does three things: it stores the
                    // colour, tints the matching button and recolours the preview text. The detail
                    // target recolours all three secondary views.
                    when(pickedColorTarget) {
                        titleColorTarget -> {
                            Preferences.setListItemLabelColor(this@ListItemSettingsActivity, color)
                            binding.labelColorButton.setColorFilter(color)
                            binding.listItemPreview.labelText.setTextColor(color)
                        }
                        subtitleColorTarget -> {
                            Preferences.setListItemDateColor(this@ListItemSettingsActivity, color)
                            binding.dateColorButton.setColorFilter(color)
                            binding.listItemPreview.dateText.setTextColor(color)
                        }
                        detailColorTarget -> {
                            Preferences.setListItemSecondaryColor(this@ListItemSettingsActivity, color)
                            binding.secondaryColorButton.setColorFilter(color)
                            binding.listItemPreview.detailText.setTextColor(color)
                            binding.listItemPreview.extraText.setTextColor(color)
                            binding.listItemPreview.noteText.setTextColor(color)
                        }
                    }
                }
            }.build().show(supportFragmentManager, "color_picker")
    }

    /**
     * The switches and seek bars are reset here, and their listeners store those values only when
     * a control's state actually changes. Colours have no listener, so they are written to
     * Preferences directly and then read back to paint the preview and the buttons.
     */
    fun applyDefaults() {
        binding.showIconSwitch.isChecked = true
        binding.squareIconSwitch.isChecked = false
        binding.showCategorySwitch.isChecked = true
        binding.boldLabelSwitch.isChecked = false

        // The defaults of 18, 12 and 12 are all above minTextSize, so the listeners store them as
        // they are, for example 18 sp for the label.
        binding.labelSizeSeekBar.progress = 18
        binding.dateSizeSeekBar.progress = 12
        binding.secondarySizeSeekBar.progress = 12

        binding.listItemPreview.iconShape.setImageResource(R.drawable.lr_icon_list_square)
        binding.listItemPreview.iconImage.setImageResource(R.drawable.ic_custom_task)
        binding.listItemPreview.iconImage.setColorFilter(Color.WHITE)
        binding.listItemPreview.iconShape.setColorFilter(Color.RED)

        // The label default comes from the theme's textColorPrimary attribute. Its resourceId is
        // resolved through ContextCompat, so the colour follows the theme that is set in onCreate.
        val typedValue = TypedValue()
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)

        Preferences.setListItemLabelColor(this, ContextCompat.getColor(this, typedValue.resourceId))
        // The date and secondary texts share the secondary_text colour resource by default.
        Preferences.setListItemDateColor(this, ContextCompat.getColor(this, R.color.secondary_text))
        Preferences.setListItemSecondaryColor(this, ContextCompat.getColor(this, R.color.secondary_text))

        binding.listItemPreview.labelText.setTextColor(Preferences.getListItemLabelColor(this))
        binding.listItemPreview.dateText.setTextColor(Preferences.getListItemDateColor(this))
        binding.listItemPreview.detailText.setTextColor(Preferences.getListItemSecondaryColor(this))
        binding.listItemPreview.extraText.setTextColor(Preferences.getListItemSecondaryColor(this))
        binding.listItemPreview.noteText.setTextColor(Preferences.getListItemSecondaryColor(this))


        binding.labelColorButton.setColorFilter(Preferences.getListItemLabelColor(this))
        binding.secondaryColorButton.setColorFilter(Preferences.getListItemSecondaryColor(this))
        binding.dateColorButton.setColorFilter(Preferences.getListItemDateColor(this))
    }

    /**
     * This pushes stored Preferences into the controls and the preview. Switches and seek bars
     * update the preview through their listeners, but colours are applied directly because no
     * listener exists for them.
     */
    fun refreshUi() {
        if (Preferences.isListSquareIconText(this))
            binding.listItemPreview.iconShape.setImageResource(R.drawable.lr_icon_list_square)
        else
            binding.listItemPreview.iconShape.setImageResource(R.drawable.lr_icon_list_circle_48)

        // The icon image and its white and red tints are set each time, whatever the stored shape
        // is.
        binding.listItemPreview.iconImage.setImageResource(R.drawable.ic_custom_task)
        binding.listItemPreview.iconImage.setColorFilter(Color.WHITE)
        binding.listItemPreview.iconShape.setColorFilter(Color.RED)

        // A switch listener fires only when the checked state changes. If a stored false meets a
        // switch that is already unchecked, its listener does not run, and that preview part stays
        // as inflated.
        binding.showIconSwitch.isChecked = Preferences.isListIconShown(this)
        binding.squareIconSwitch.isChecked = Preferences.isListSquareIconText(this)

        binding.showCategorySwitch.isChecked = Preferences.isListShowCategory(this)

        binding.showCategorySwitch.isChecked = Preferences.isListShowCategory(this)
        binding.boldLabelSwitch.isChecked = Preferences.isListBoldLabel(this)

        // A seek bar also calls its listener only when the progress changes. A stored 4 leaves the
        // bar at 4, but the listener writes 6 back and sizes the preview at 6 sp.
        binding.labelSizeSeekBar.progress = Preferences.getListItemLabelSize(applicationContext)
        binding.dateSizeSeekBar.progress = Preferences.getListItemDateSize(applicationContext)
        binding.secondarySizeSeekBar.progress = Preferences.getListItemSecondarySize(applicationContext)

        // 1979 stands for "no custom colour"; fall back to the default colour
        var secondaryColor = Preferences.getListItemSecondaryColor(this)
        if (secondaryColor == 1979)
            secondaryColor = ContextCompat.getColor(this, R.color.secondary_text)

        // The fallback colour only tints the button and the preview. Preferences keeps 1979 until
        // the user picks a colour or applyDefaults writes one.
        binding.secondaryColorButton.setColorFilter(secondaryColor)

        var dateColor = Preferences.getListItemDateColor(this)
        if (dateColor == 1979)
            dateColor = ContextCompat.getColor(this, R.color.secondary_text)

        binding.dateColorButton.setColorFilter(dateColor)
        var labelColor = Preferences.getListItemLabelColor(this)

        // The label fallback resolves textColorPrimary from the theme in the same way
        // applyDefaults does, not from a fixed colour resource.
        if (labelColor == 1979) {
            val typedValue = TypedValue()
            theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
            labelColor = ContextCompat.getColor(this, typedValue.resourceId)
        }

        binding.labelColorButton.setColorFilter(labelColor)

        // The resolved colours, including any fallbacks, are applied together here after all three
        // have been worked out.
        binding.listItemPreview.labelText.setTextColor(labelColor)
        binding.listItemPreview.dateText.setTextColor(dateColor)
        binding.listItemPreview.detailText.setTextColor(secondaryColor)
        binding.listItemPreview.extraText.setTextColor(secondaryColor)
        binding.listItemPreview.noteText.setTextColor(secondaryColor)
    }

    companion object {
        const val ACTION_SHOW_ITEM_LIST_SETTINGS = "com.welrolix.LifeReminders.ACTION_SHOW_ITEM_LIST_SETTINGS"
    }
}
