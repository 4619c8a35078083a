/*
 * Lets the user create or edit one reminder category: its label, icon, background and foreground
 * colours, notification option flags and notification sound. onCreate reads the intent action to
 * choose edit mode, which loads the category from the URI in the intent data, or insert mode,
 * which builds a new CategoryEntry filled with defaults from Preferences. It then restores any
 * saved state, and setupViews wires the checkboxes, tabs, colour buttons and sound button to the
 * single in-memory mCurrentCategory. Checkbox, colour and icon changes only edit that entry, and
 * ReminderDatabase is written only when the save menu item runs saveCategory. The chosen sound
 * follows a separate path: when the picker returns, it is stored in Preferences under the category
 * uid and synced straight away.
 */
package com.welrolix.LifeReminders.UI

import LR.Preferences
import LR.CategoryEditorBinding
import LR.CategoryEntry
import LR.CategorySyncer
import LR.CategoryUris
import LR.DateTimeUtils
import LR.DeviceCapabilities
import LR.Logger
import LR.PermissionRequester
import LR.ReminderDatabase
import android.text.TextUtils
import LR.ThemeHelper
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TabHost
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.thebluealliance.spectrum.SpectrumDialog
import com.welrolix.LifeReminders.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks so that the storage permission request made by
 * the sound button comes back through onRequestPermissionsResult, which forwards it to
 * EasyPermissions, and then into onPermissionsGranted.
 */
class CategoryEditor : BaseSnackActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        private const val TAG = "CategoryEditor"

        private fun log(message: String) {
            Logger.log(TAG, message)
        }

        // Key for the serialized category in the saved instance state
        private const val SAVE_KEY = "SERIALIZED_CATEGORY"

        /**
         * Lives in the companion object, so one value is shared by every instance of this
         * activity. onCreate sets it from the intent, saveCategory replaces it after an insert,
         * and both exit paths return it as the result Intent's action string.
         */
        var categoryUri: Uri? = null
    }

    /**
     * Assigned in onCreate (loaded, new, or rebuilt from saved fields) and replaced wholesale in
     * onRestoreInstanceState from its Gson JSON. Reading it before assignment throws, so onCreate
     * checks isInitialized before going on.
     */
    private lateinit var mCurrentCategory: CategoryEntry

    // 0 = edit, 1 = insert
    private var action = 0

    // 0 = background colour, 1 = foreground colour
    private var colorTarget = 0
    /**
     * True only while onCreate runs between choosing the action and finishing setupViews.
     */
    private var initializing: Boolean? = null

    // UI components
    private lateinit var labelField: EditText

    /**
     * Takes focus in onResume when the keyboard popup preference is off, so the label field does
     * not grab focus and open the keyboard.
     */
    private lateinit var focusLayout: LinearLayout

    /**
     * Bound in bindViews; each checkbox maps to one flag pair that NotifyOptionListener keeps in
     * mCurrentCategory.flags.
     */
    private lateinit var ledCheck: CheckBox
    private lateinit var soundCheck: CheckBox
    private lateinit var soundAlwaysCheck: CheckBox
    private lateinit var vibrateCheck: CheckBox
    private lateinit var readCheck: CheckBox
    private lateinit var popupCheck: CheckBox
    private lateinit var insistentCheck: CheckBox
    private lateinit var dontSaveHistoryCheck: CheckBox
    /**
     * Both icon views are assigned in updateColors, not bindViews, so clearIcon and onClick depend
     * on setupViews having run updateColors first.
     */
    private lateinit var foregroundIcon: ImageView
    private lateinit var backgroundIcon: ImageView
    private lateinit var foregroundButton: Button
    private lateinit var backgroundButton: Button
    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires; results go to onRingtonePicked.
     */
    private val ringtonePicker = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ::onRingtonePicked
    )

    /**
     * True only for ACTION_INSERT, where onCreate sets action to 1; edit mode leaves it at 0.
     */
    private val isInsertMode: Boolean
        get() = action == 1

    // UI Handlers
    private fun setbtnSelectSound(soundUri: Uri?) {
        // Already have permission? Launch the ringtone picker.
        if (EasyPermissions.hasPermissions(this, PermissionRequester.getReadStoragePermission())) {
            // The given URI is passed to the picker as the currently selected sound.
            launchRingtonePicker(soundUri)
        } else {
            // Request code 1 is the only code onPermissionsGranted reacts to; on grant it reads
            // ringtoneUri again instead of using the soundUri passed here.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.msgRingtoneStoragePermissionRequest),
                1,
                PermissionRequester.getReadStoragePermission()
            )
        }
    }

    private fun loadCategory() {
        // If the lookup returns null, the elvis return leaves mCurrentCategory unassigned;
        // onCreate detects this with isInitialized and exits with RESULT_CANCELED.
        mCurrentCategory = ReminderDatabase.getCategoryByUri(this, categoryUri) ?: return
    }

    private fun onRingtonePicked(result: ActivityResult) {
        // Any other result code, such as a cancelled picker, leaves both the button text and the
        // stored sound unchanged.
        if (result.resultCode == RESULT_OK) {
            handlePickedRingtone(result)
        }
    }

    /**
     * Reads the picked URI with the type-safe getParcelableExtra on API 33 and up. Older versions
     * use the deprecated untyped call with a safe cast, so an extra that is not a Uri also becomes
     * null.
     */
    private fun handlePickedRingtone(result: ActivityResult) {
        val data = result.data
        val tmpUri: Uri? = if (data != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                data.getParcelableExtra<Parcelable>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) as? Uri
            }
        } else {
            null
        }
        val selectedRingtone = RingtoneManager.getRingtone(this, tmpUri)
        val name = selectedRingtone.getTitle(this)

        // A null URI only resets the button to its default label; nothing is written, so a sound
        // stored earlier stays in Preferences.
        if (tmpUri == null) {
            mainCategoryEditorBinding.btnSelectSound.setText(R.string.btnSelectSound)
        } else {
            // saveRingtone is a suspend function, so it runs in lifecycleScope and is cancelled if
            // the activity is destroyed first.
            lifecycleScope.launch {
                saveRingtone(name, tmpUri)
            }
        }
    }

    private fun saveCategory() {
        // The label is read from the field only here, at save time; typing does not update
        // mCurrentCategory.
        val label = labelField.text.toString()
        mCurrentCategory.label = label

        // Categories with hidden options keep no notification options
        if (mCurrentCategory.isReadOnly) {
            mCurrentCategory.flags = 0
            mCurrentCategory.ringtone = ""
        }

        if (isInsertMode) {
            // After an insert, categoryUri changes from the collection URI to whatever
            // insertCategory returns, so saveAndExit reports that value.
            categoryUri = ReminderDatabase.insertCategory(this, mCurrentCategory)
        } else {
            ReminderDatabase.updateCategory(this, mCurrentCategory)
        }
    }

    /**
     * Used only by initDefaults in insert mode. It runs before setupCheckListeners attaches
     * listeners, so setting isChecked fires nothing and this method writes the flag itself. Unlike
     * the listener, it does not clear a paired flag, which is harmless because initDefaults starts
     * from flags 0.
     */
    private fun setFlagCheckbox(view_id: Int, flag: Int, status: Boolean) {
        val cb = findViewById<View>(view_id) as CheckBox
        cb.isChecked = status

        // On legacy devices the sound-always checkbox is hidden, but its flag is still set from
        // the preference below.
        if (DeviceCapabilities.isLegacy() && view_id == R.id.chkNotifySoundAlways) {
            cb.visibility = View.GONE
        }
        if (status) {
            mCurrentCategory.flags =
                Logger.addFlag(
                    mCurrentCategory.flags,
                    flag
                )
        } else {
            mCurrentCategory.flags =
                Logger.removeFlag(
                    mCurrentCategory.flags,
                    flag
                )
        }
    }

    private fun launchRingtonePicker(soundUri: Uri?) {
        val ringtoneIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
            // Limits the picker to notification tones; the title is a fixed string.
            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)

            putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone")
            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, soundUri)
        }
        ringtonePicker.launch(ringtoneIntent)
    }

    // Each option sets or clears its own flag and always clears its paired flag
    internal inner class NotifyOptionListener : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Dispatches by view id; any id not listed is ignored.
            when (buttonView.id) {
                R.id.chkNotifyLed -> onLedChanged(isChecked)
                R.id.chkNotifySound -> onSoundChanged(isChecked)
                R.id.chkNotifySoundAlways -> onSoundAlwaysChanged(isChecked)
                R.id.chkNotifyVibrate -> onVibrateChanged(isChecked)
                R.id.chkNotifyRead -> onReadChanged(isChecked)
                R.id.chkNotifyPopup -> onPopupChanged(isChecked)
                R.id.chkNotifyInsistent -> onInsistentChanged(isChecked)
                R.id.chkDontSaveInHistory -> onDontSaveChanged(isChecked)
            }
        }

        /**
         * Own flag 2, paired flag 1.
         */
        private fun onLedChanged(isChecked: Boolean) {
            if (isChecked) {
                mCurrentCategory.flags =
                    Logger.addFlag(
                        mCurrentCategory.flags,
                        2
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        1
                    )
            } else {
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        2
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        1
                    )
            }
        }

        /**
         * Own flag 8, paired flag 4.
         */
        private fun onSoundChanged(isChecked: Boolean) {
            if (isChecked) {
                mCurrentCategory.flags =
                    Logger.addFlag(
                        mCurrentCategory.flags,
                        8
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        4
                    )
            } else {
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        8
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        4
                    )
            }
        }

        /**
         * Own flag 65536 with paired flag 131072. Here the paired flag is the larger value, the
         * reverse of the other handlers, where the paired flag is half the own flag.
         */
        private fun onSoundAlwaysChanged(isChecked: Boolean) {
            if (isChecked) {
                mCurrentCategory.flags =
                    Logger.addFlag(
                        mCurrentCategory.flags,
                        65536
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        131072
                    )
            } else {
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        65536
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        131072
                    )
            }
        }

        /**
         * Own flag 32, paired flag 16.
         */
        private fun onVibrateChanged(isChecked: Boolean) {
            if (isChecked) {
                mCurrentCategory.flags =
                    Logger.addFlag(
                        mCurrentCategory.flags,
                        32
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        16
                    )
            } else {
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        32
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        16
                    )
            }
        }

        /**
         * Own flag 128, paired flag 64.
         */
        private fun onReadChanged(isChecked: Boolean) {
            if (isChecked) {
                mCurrentCategory.flags =
                    Logger.addFlag(
                        mCurrentCategory.flags,
                        128
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        64
                    )
            } else {
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        128
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        64
                    )
            }
        }

        /**
         * Own flag 512, paired flag 256.
         */
        private fun onPopupChanged(isChecked: Boolean) {
            if (isChecked) {
                mCurrentCategory.flags =
                    Logger.addFlag(
                        mCurrentCategory.flags,
                        512
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        256
                    )
            } else {
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        512
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        256
                    )
            }
        }

        /**
         * Own flag 2048, paired flag 1024.
         */
        private fun onInsistentChanged(isChecked: Boolean) {
            if (isChecked) {
                mCurrentCategory.flags =
                    Logger.addFlag(
                        mCurrentCategory.flags,
                        2048
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        1024
                    )
            } else {
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        2048
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        1024
                    )
            }
        }

        /**
         * Own flag 8192, paired flag 4096.
         */
        private fun onDontSaveChanged(isChecked: Boolean) {
            if (isChecked) {
                mCurrentCategory.flags =
                    Logger.addFlag(
                        mCurrentCategory.flags,
                        8192
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        4096
                    )
            } else {
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        8192
                    )
                mCurrentCategory.flags =
                    Logger.removeFlag(
                        mCurrentCategory.flags,
                        4096
                    )
            }
        }
    }

    /**
     * Stores the target in colorTarget so the selection listener knows which slot to change: 0 is
     * background and 1 is foreground. The dialog preselects that slot's current colour, and the !!
     * means that colour must be non-null before the picker opens.
     */
    internal fun showColorPicker(targetToTint: Int) {
        colorTarget = targetToTint
        val cp = SpectrumDialog.Builder(this)
            .setColors(R.array.categories_material_colors)
            .setSelectedColor(if (colorTarget == 1) mCurrentCategory.colorForeground!! else mCurrentCategory.color!!)
            .setDismissOnColorSelected(true)
            .setOutlineWidth(2)
            .setOnColorSelectedListener { result, color ->
                if (result) {
                    // Any target other than 0 or 1 is ignored. Each branch ends with updateColors
                    // so the preview icons match the buttons.
                    if (colorTarget == 0) {
                        mCurrentCategory.color = color
                        backgroundButton.setBackgroundColor(color)
                        updateColors()
                    } else if (colorTarget == 1) {
                        mCurrentCategory.colorForeground = color
                        foregroundButton.setBackgroundColor(color)
                        updateColors()
                    }
                }
            }.build()

        cp.show(supportFragmentManager, "color_picker")
    }

    /**
     * Applies the theme's icon tint to every child of gridIcons. Each child is cast to ImageView,
     * so any other view type in that grid would throw ClassCastException.
     */
    internal fun tintIconGrid() {
        val tintColor: Int = ThemeHelper.getIconTintColor(this)

        val grid = findViewById<GridLayout>(R.id.gridIcons)
        val count = grid.childCount

        for (i in 0 until count) {
            (grid.getChildAt(i) as ImageView).setColorFilter(tintColor)
        }
    }

    // Permission callbacks
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Reads ringtoneUri fresh here, which also refreshes the button text before the picker
        // opens.
        if (requestCode == 1) {
            launchRingtonePicker(ringtoneUri)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    // OnClick and lifecycle methods
    fun discardAndExit() {
        // Writes nothing to the database. categoryUri.toString() turns a null URI into the text
        // "null"; in insert mode it is still the collection URI.
        setResult(RESULT_CANCELED, Intent().setAction(categoryUri.toString()))
        finish()
    }

    private fun saveAndExit() {
        // Saving must come before setResult so that an insert returns the new URI rather than the
        // collection URI.
        saveCategory()
        setResult(RESULT_OK, Intent().setAction(categoryUri.toString()))
        finish()
    }

    private fun clearIcon() {
        // updateColors skips setImageResource for an empty name, so the image cleared here stays
        // cleared.
        mCurrentCategory.iconName = ""
        foregroundIcon.setImageDrawable(null)
        updateColors()
    }

    /**
     * The order matters. Listeners go on before the checkboxes are set, and setupColorButtons must
     * assign both buttons before updateColors uses them. Tabs are added only on the first call,
     * because onRestoreInstanceState calls this again with true after onCreate has already built
     * the tabs.
     */
    private fun setupViews(isReinitializing: Boolean) {
        setupCheckListeners()
        updateLabel()
        updateOptionsPanel()
        setupSoundClick()
        if (!isReinitializing) {
            setupTabs()
        }
        loadBannerAd()
        updateSyncDetails()
        setupColorButtons()
        updateColors()
    }

    /**
     * Stores the title and URI string under the category uid, so uid must be non-null or the !!
     * throws. The sound is not copied into mCurrentCategory.ringtone. After the sync, the button
     * text is set on the main thread.
     */
    private suspend fun saveRingtone(name: String, uri: Uri) {
        Preferences.setStoredItem(
            this@CategoryEditor,
            mCurrentCategory.uid!!,
            name,
            uri.toString()
        )

        CategorySyncer.sync(this)
        withContext(Dispatchers.Main) {
            mainCategoryEditorBinding.btnSelectSound.text = name
        }
    }

    /**
     * Returns null when uid is null, when no item is stored, or when the stored uri is empty.
     * Reading it has a side effect: each read sets the sound button's text to the ringtone title.
     */
    private val ringtoneUri: Uri?
        get() {
            val uid = mCurrentCategory.uid ?: return null
            val so = Preferences.getStoredItem(this, uid)
            val uri = if (so != null && !TextUtils.isEmpty(so.uri)) Uri.parse(so.uri) else null

            if (uri != null) {
                val selectedRingtone = RingtoneManager.getRingtone(this, uri)
                val name = selectedRingtone.getTitle(this)
                mainCategoryEditorBinding.btnSelectSound.text = name
            }
            return uri
        }

    /**
     * Background maps to target 0 and foreground to target 1, matching the branches in
     * showColorPicker.
     */
    private fun setupColorButtons() {
        backgroundButton = findViewById<View>(R.id.bnColorBackground) as Button
        backgroundButton.setOnClickListener { showColorPicker(0) }

        foregroundButton = findViewById<View>(R.id.bnColorForeground) as Button
        foregroundButton.setOnClickListener { showColorPicker(1) }
    }

    private fun setupSoundClick() {
        // The URI is read once here, when setupViews runs. Every later click passes that same
        // value as the preselected sound.
        val soundUri = ringtoneUri
        mainCategoryEditorBinding.btnSelectSound.setOnClickListener { setbtnSelectSound(soundUri) }
    }

    /**
     * Sets the category icon from the clicked view's tag, which must be an icon name ThemeHelper
     * can resolve. It does not call updateColors, so the current colour filter stays on the new
     * image.
     */
    fun onClick(view: View) {
        foregroundIcon.setImageResource(
            ThemeHelper.getIconResourceId(
                applicationContext, view.tag.toString()
            )
        )
        mCurrentCategory.iconName = view.tag.toString()
    }

    /**
     * Assigned in onCreate right after inflation and used only for the sound button.
     */
    private lateinit var mainCategoryEditorBinding: CategoryEditorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before inflation so that the inflated views pick it up.
        val theme = ThemeHelper.themeFor(this.applicationContext)
        setTheme(theme)

        mainCategoryEditorBinding = CategoryEditorBinding.inflate(layoutInflater)
        setContentView(mainCategoryEditorBinding.root)

        ThemeHelper.apply(this, this.window.decorView, false)


        // Must run after setContentView, because every lookup in bindViews needs the inflated
        // layout.
        bindViews()

        // Setup action bar
        val intent = intent
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("Editor")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(2131231040)

        initializing = true

        // Do some setup based on the action being performed.
        val action = intent.action
        // An unknown action finishes the activity and returns before any view setup.
        when (action) {
            Intent.ACTION_EDIT -> {
                this.action = 0
                categoryUri = intent.data
            }
            Intent.ACTION_INSERT -> {
                this.action = 1
                // Until saved, the URI is the categories collection. RESULT_OK is set right away
                // and stays unless saveAndExit or discardAndExit replaces it.
                categoryUri = CategoryUris.CATEGORIES_URI
                mCurrentCategory = CategoryEntry()

                initDefaults()
                setResult(RESULT_OK, Intent().setAction(categoryUri.toString()))
            }
            else -> {
                log("Unknown action, exiting")
                finish()
                return
            }
        }
        // In edit mode loadCategory has not run at this point, so a blank entry receives just
        // label, ringtone and flags; the full entry is restored later by onRestoreInstanceState
        // from JSON. Both strings are required non-null by the !!.
        if (savedInstanceState != null) {
            if (!this::mCurrentCategory.isInitialized) {
                mCurrentCategory = CategoryEntry()
            }
            mCurrentCategory.label = savedInstanceState.getString("label")!!
            mCurrentCategory.ringtone = savedInstanceState.getString("ringtone")!!
            mCurrentCategory.flags = savedInstanceState.getInt("flags")
        } else if (!isInsertMode) {
            loadCategory()
            if (!this::mCurrentCategory.isInitialized) {
                log("Category not found, exiting")
                discardAndExit()
                return
            }
        }
        setupViews(false)
        initializing = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.category_editor_menu, menu)
        return true
    }

    /**
     * Home discards changes. Save and clear are handled and then still passed to super, whose
     * return value is used.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            discardAndExit()
            return true
        }

        when (item.itemId) {
            R.id.menu_save -> saveAndExit()
            R.id.menu_clear -> clearIcon()
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(
            requestCode, permissions, grantResults
        )
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Runs after onCreate, so it replaces the partly rebuilt entry with the full JSON copy. It
     * then reruns setupViews without re-adding tabs.
     */
    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        val gs = Gson()
        mCurrentCategory = gs.fromJson(savedInstanceState.getString(SAVE_KEY), CategoryEntry::class.java)
        setupViews(true)
    }

    override fun onResume() {
        super.onResume()
        // The keyboard popup preference decides whether the label field or the hidden focus layout
        // gets focus.
        if (!Preferences.isKeyboardPopupEnabled(this)) {
            labelField.clearFocus()
            focusLayout.requestFocus()
        } else {
            focusLayout.clearFocus()
            labelField.requestFocus()
        }
    }

    /**
     * Saves the entry twice: as JSON, which onRestoreInstanceState reads, and as separate label,
     * ringtone and flags values, which onCreate reads.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val gs = Gson()
        outState.putString(SAVE_KEY, gs.toJson(mCurrentCategory))

        outState.putString("label", mCurrentCategory.label)
        outState.putString("ringtone", mCurrentCategory.ringtone)
        outState.putInt("flags", mCurrentCategory.flags)
    }

    /**
     * Starts flags at 0 and sets each option from its Preferences default; "don't save in history"
     * always starts unchecked. It needs bindViews to have run, because setFlagCheckbox looks up
     * the checkboxes.
     */
    private fun initDefaults() {
        mCurrentCategory.flags = 0

        val context = this@CategoryEditor.applicationContext

        // Get default values from preferences.
        val read = Preferences.isText2SpeechRead(context)

        // Notification Options
        val sound = Preferences.isNotificationSoundEnabled(context)
        val sound_always = Preferences.isNotificationSoundAlways(context)

        val led = Preferences.isNotificationLedEnabled(context)
        val vibrate = Preferences.isVibrateNotification(context)
        val popup = Preferences.isNotificationPopupEnabled(context)
        val insistent = Preferences.isNotificationInsistent(context)

        setFlagCheckbox(
           R.id.chkNotifyLed,
            2,
           led
        )
        setFlagCheckbox(
            R.id.chkNotifySound,
            8,
            sound
        )
        setFlagCheckbox(
            R.id.chkNotifySoundAlways,
            65536,
            sound_always
        )
        setFlagCheckbox(
            R.id.chkNotifyVibrate,
            32,
            vibrate
        )
        setFlagCheckbox(
            R.id.chkNotifyRead,
            128,
            read
        )
        setFlagCheckbox(
            R.id.chkNotifyPopup,
            512,
            popup
        )
        setFlagCheckbox(
            R.id.chkNotifyInsistent,
            2048,
            insistent
        )
        setFlagCheckbox(R.id.chkDontSaveInHistory, 8192, false)
    }

    private fun updateOptionsPanel() {
        val optionsPanel = findViewById<View>(R.id.panelSelectOptions) as LinearLayout
        // Read-only categories hide the options panel; setupCheckListeners also skips them.
        if (mCurrentCategory.isReadOnly) {
            optionsPanel.visibility = View.GONE
        } else {
            optionsPanel.visibility = View.VISIBLE
        }
    }

    /**
     * Also assigns the two icon views. The foreground icon is tinted with iconColor and the
     * background icon with the category colour. Both colour values must be non-null because of the
     * !!.
     */
    private fun updateColors() {
        backgroundButton.setBackgroundColor(mCurrentCategory.color!!)
        foregroundButton.setBackgroundColor(mCurrentCategory.colorForeground!!)

        foregroundIcon = findViewById<View>(R.id.imageViewForeground) as ImageView
        backgroundIcon = findViewById<View>(R.id.imageViewBackground) as ImageView

        foregroundIcon.setColorFilter(mCurrentCategory.iconColor)

        // A null or empty icon name leaves whatever image is already shown.
        if (mCurrentCategory.iconName != null) {
            if (mCurrentCategory.iconName != "") {
                foregroundIcon.setImageResource(
                    ThemeHelper.getIconResourceId(
                        applicationContext,
                        mCurrentCategory.iconName!!
                    )
                )
            }
        }
        backgroundIcon.setColorFilter(mCurrentCategory.color!!)

        tintIconGrid()
    }

    private fun updateLabel() {
        labelField.setText(mCurrentCategory.label)
    }

    /**
     * Read-only categories get no listeners and keep their checkbox states unset. For the rest,
     * each listener is attached before isChecked is assigned, and CompoundButton fires only on a
     * real change. Example: loaded flags 3 set the LED box to checked, which fires
     * onLedChanged(true) and leaves flags 2.
     */
    private fun setupCheckListeners() {
        if (mCurrentCategory.isReadOnly) {
            return
        }
        ledCheck.setOnCheckedChangeListener(NotifyOptionListener())
        ledCheck.isChecked = Logger.hasFlag(
            mCurrentCategory.flags,
            2
        )

        soundCheck.setOnCheckedChangeListener(NotifyOptionListener())
        soundCheck.isChecked = Logger.hasFlag(
            mCurrentCategory.flags,
            8
        )

        soundAlwaysCheck.setOnCheckedChangeListener(NotifyOptionListener())
        soundAlwaysCheck.isChecked = Logger.hasFlag(
            mCurrentCategory.flags,
            65536
        )

        vibrateCheck.setOnCheckedChangeListener(NotifyOptionListener())
        vibrateCheck.isChecked = Logger.hasFlag(
            mCurrentCategory.flags,
            32
        )

        readCheck.setOnCheckedChangeListener(NotifyOptionListener())
        readCheck.isChecked = Logger.hasFlag(
            mCurrentCategory.flags,
            128
        )

        popupCheck.setOnCheckedChangeListener(NotifyOptionListener())
        popupCheck.isChecked = Logger.hasFlag(
            mCurrentCategory.flags,
            512
        )

        insistentCheck.setOnCheckedChangeListener(NotifyOptionListener())
        insistentCheck.isChecked = Logger.hasFlag(
            mCurrentCategory.flags,
            2048
        )

        dontSaveHistoryCheck.setOnCheckedChangeListener(NotifyOptionListener())
        dontSaveHistoryCheck.isChecked = Logger.hasFlag(
            mCurrentCategory.flags,
            8192
        )
    }

    /**
     * When sync info is disabled, both sync views are hidden and no fields are filled. Otherwise
     * it shows the creation and modification timestamps, uid, and the synced and deleted states.
     */
    private fun updateSyncDetails() {
        val syncDetailsScrollView = findViewById<View>(R.id.ScrollViewSyncDetails) as ScrollView
        val syncPanel = findViewById<View>(R.id.layoutSyncInfo) as LinearLayout
        if (!Preferences.isSyncInfoEnabled(this)) {
            syncPanel.visibility = View.GONE
            syncDetailsScrollView.visibility = View.GONE
            return
        }
        val createdTextView = findViewById<View>(R.id.lblSyncCreationDate) as TextView
        val lastUpdateTextView = findViewById<View>(R.id.lblSyncLastUpdate) as TextView
        val uidTextView = findViewById<View>(R.id.lblSyncUid) as TextView
        val isSyncTextView = findViewById<View>(R.id.lblSyncIsSync) as TextView
        val isDeletedTextView = findViewById<View>(R.id.lblSyncIsDeleted) as TextView

        createdTextView.text = DateTimeUtils.formatTimestamp(
            this,
            mCurrentCategory.creationDate,
            true,
            false,
            true
        )
        lastUpdateTextView.text = DateTimeUtils.formatTimestamp(
            this,
            mCurrentCategory.lastModified,
            true,
            false,
            true
        )
        uidTextView.text = mCurrentCategory.uid
        isSyncTextView.text = mCurrentCategory.isSynced.toString()
        isDeletedTextView.text = mCurrentCategory.isDeleted.toString()
    }

    private fun setupTabs() {
        val tabs = findViewById<View>(R.id.tabHost) as TabHost
        // TabHost.setup() must be called before addTab when the host is not inside a TabActivity.
        tabs.setup()

        // Icon tab
        var tabSpec = tabs.newTabSpec("Icon")
        tabSpec.setContent(R.id.tabIcon)
        tabSpec.setIndicator("Icon")
        // The icon tab is always added; the options tab is added only for categories that are not
        // read-only.
        tabs.addTab(tabSpec)

        // Options tab
        if (!mCurrentCategory.isReadOnly) {
            tabSpec = tabs.newTabSpec("Options")
            tabSpec.setContent(R.id.tabOptions)
            val scroll = findViewById<View>(R.id.ScrollViewOptions) as ScrollView
            scroll.visibility = View.VISIBLE
            tabSpec.setIndicator("Options")
            tabs.addTab(tabSpec)
        }

        // Sync Details tab
        val syncDetailsLayout = findViewById<View>(R.id.ScrollViewSyncDetails) as ScrollView
        val syncDetailsPanel = findViewById<View>(R.id.tabSyncDetails) as LinearLayout
        if (mCurrentCategory.isReadOnly) {
            syncDetailsPanel.visibility = View.GONE
            syncDetailsLayout.visibility = View.GONE
        } else {
            syncDetailsPanel.visibility = View.VISIBLE
            syncDetailsLayout.visibility = View.VISIBLE
        }


        // Only show the tab if sync info is enabled
        if (Preferences.isSyncInfoEnabled(this)) {
            if (!mCurrentCategory.isReadOnly) {
                tabSpec = tabs.newTabSpec("Sync Details")
                tabSpec.setContent(R.id.tabSyncDetails)
                tabSpec.setIndicator("Sync Details")
                tabs.addTab(tabSpec)
            }
        }
    }

    /**
     * Every cast assumes the layout holds that view type at that id; a mismatch throws
     * ClassCastException during onCreate.
     */
    private fun bindViews() {
        labelField = findViewById<View>(R.id.txtCatLabel) as EditText
        focusLayout = findViewById<View>(R.id.linearLayout_focus) as LinearLayout

        ledCheck = findViewById<View>(R.id.chkNotifyLed) as CheckBox
        soundCheck = findViewById<View>(R.id.chkNotifySound) as CheckBox
        soundAlwaysCheck = findViewById<View>(R.id.chkNotifySoundAlways) as CheckBox
        vibrateCheck = findViewById<View>(R.id.chkNotifyVibrate) as CheckBox
        readCheck = findViewById<View>(R.id.chkNotifyRead) as CheckBox
        popupCheck = findViewById<View>(R.id.chkNotifyPopup) as CheckBox
        insistentCheck = findViewById<View>(R.id.chkNotifyInsistent) as CheckBox
        dontSaveHistoryCheck = findViewById<View>(R.id.chkDontSaveInHistory) as CheckBox
    }
}
