/*
 * Hosts one ReminderListFragment at a time in content_frame and switches it between active
 * reminders and history from the options menu. The chosen status is kept in listStatus and saved
 * across recreation. It drives both the fragment's arguments and which of the two menu toggles is
 * visible. On a fresh start the screen may open the welcome wizard once, and it always loads a
 * banner ad. showInterstitialAd loads and shows an interstitial on demand.
 */
package com.welrolix.LifeReminders.UI

import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import LR.AdManager
import LR.EventUris
import LR.Preferences
import com.welrolix.LifeReminders.UI.Wizzard.ActivityWelcomeMaterial
import com.welrolix.LifeReminders.UI.Preferences.LifeRemindersPreference
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.welrolix.LifeReminders.R

/**
 * The launcher screen: the list of active reminders, or the history of closed ones.
 */
class Main : BaseSnackActivity() {
    /**
     * 1 means active and 2 means history; the checks here compare only against 2, so any other
     * value counts as active.
     */
    private var listStatus = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // After recreation the fragment manager restores the existing list fragment, so showList
        // runs only on a fresh start. The saved status then only restores the menu state.
        listStatus = savedInstanceState?.getInt("LIST_STATUS", 1) ?: 1
        if (savedInstanceState == null) showList(listStatus)
        // pref_show_welcome: the wizard is still to be shown (first run, or after an update).
        if (savedInstanceState == null && Preferences.isWelcomeShown(this)) {
            // The flag is cleared before the wizard starts, so the next fresh launch does not open
            // it again.
            Preferences.setWelcomeShown(this, false, false)
            startActivity(Intent(this, ActivityWelcomeMaterial::class.java))
        }
        loadBannerAd()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("LIST_STATUS", listStatus)
    }

    /** Shows the active reminders (status 1) or the history (status 2), of every category. */
    private fun showList(status: Int) {
        listStatus = status
        val fragment = ReminderListFragment()
        val args = Bundle()
        args.putInt("REMINDER_STATUS", status)
        args.putInt("REMINDER_CATEGORY", -1)
        fragment.arguments = args
        // replace drops the previous list fragment; the tag records which of the two lists is
        // showing.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment, if (status == 2) "LIST_HISTORY" else "LIST_ACTIVE")
            .commit()
    }

    /** An interstitial ad after a reminder screen, for users who did not donate, at most once per cool-down. */
    fun showInterstitialAd() {
        // Both conditions are decided by AdManager. The cool-down mark is set only after an ad has
        // loaded and been shown.
        if (!AdManager.canShowInterstitial(this) || !AdManager.isInterstitialCooldownOver()) return
        InterstitialAd.load(this, AdManager.getInterstitialUnitId(), AdManager.buildAdRequest(this),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    ad.show(this@Main)
                    AdManager.markInterstitialShown()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Exactly one of history and active is visible, namely the list that is not currently
        // shown.
        menu.findItem(R.id.menu_history).isVisible = listStatus != 2
        menu.findItem(R.id.menu_active).isVisible = listStatus == 2
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_new_reminder -> {
                val intent = Intent(Intent.ACTION_INSERT, ContentUris.withAppendedId(EventUris.CONTENT_URI, 0), this, ReminderEditor::class.java)
                startActivity(intent)
            }
            R.id.menu_search -> onSearchRequested()
            R.id.menu_history -> showList(2)
            R.id.menu_active -> showList(1)
            R.id.menu_about -> startActivity(Intent(this, AboutDialogue::class.java))
            R.id.menu_new_category -> startActivity(Intent(Intent.ACTION_INSERT, LR.CategoryUris.CATEGORIES_URI, this, CategoryEditor::class.java))
            R.id.menu_backups -> startActivity(Intent(this, BackupActivity::class.java))
            R.id.menu_settings -> startActivity(Intent(this, LifeRemindersPreference::class.java))
            R.id.menu_purchase -> startActivity(Intent(this, PurchaseActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        // Invalidating after every handled item refreshes the history/active toggle once showList
        // has changed listStatus.
        invalidateOptionsMenu()
        return true
    }
}
