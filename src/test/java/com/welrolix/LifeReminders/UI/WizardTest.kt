/*
 * Follows the first-run wizard from Main's first start: the folder picker's answer is fed back and
 * must reach Preferences, permission answers are delivered by hand, and once finished Main must
 * not start the wizard again. Slides are found among the pager's child views, which hold only the
 * pages the pager has built, so each slide is looked up while it is current or next to it. A
 * second test sends Main's about item and expects the about screen.
 */
package com.welrolix.LifeReminders.UI

import LR.Preferences
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.Wizzard.ActivityWelcomeMaterial
import com.welrolix.LifeReminders.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** The first-run wizard, started by Main, and the about screen from Main's menu. */
@RunWith(RobolectricTestRunner::class)
class WizardTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun ActivityWelcomeMaterial.pager() = findViewById<ViewPager>(R.id.slidePager)

    private fun ActivityWelcomeMaterial.pressSlideButton(title: Int) {
        // single throws unless exactly one built page carries this title.
        pager().children.single { it.findViewById<TextView>(R.id.lblSlideTitle).text == getString(title) }
            .findViewById<Button>(R.id.btnSlideAction).performClick()
        settle()
    }

    private fun ActivityWelcomeMaterial.next() = findViewById<Button>(R.id.btnSlideNext).performClick()

    @Test
    fun theWizardRunsOnceFromMainToItsLastSlide() {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        // On a first start the first activity Main launches must be the wizard, with the shown
        // flag still unset.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ActivityWelcomeMaterial::class.java.name, started.component!!.className)
        assertFalse(Preferences.isWelcomeShown(context))

        // Built from the very intent Main sent.
        val wizard = Robolectric.buildActivity(ActivityWelcomeMaterial::class.java, started).setup().get()
        // welcome, backup folder, notifications, phone state, location, battery, done
        assertEquals(7, wizard.pager().adapter!!.count)
        // Welcome slide to backup folder slide.
        wizard.next()

        // The backup folder is chosen in the system's folder picker.
        wizard.pager().children.single { it.findViewById<Button>(R.id.btnSlideAction).text == "Select Folder" }
            .findViewById<Button>(R.id.btnSlideAction).performClick()
        val picker = shadowOf(wizard).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ABackups")
        // The picker's answer arrives as a chosen tree; its string form must be stored and the
        // pager moved on to slide 2.
        shadowOf(wizard).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        assertEquals(tree.toString(), Preferences.getStoragePath(context))
        assertEquals(2, wizard.pager().currentItem)

        // Notifications granted: on to the next slide.
        wizard.pressSlideButton(R.string.lblWelcomeNotification)
        shadowOf(wizard).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Robolectric records permission requests without answering them, so the callback is
        // called here with the answer.
        wizard.onRequestPermissionsResult(5008, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(3, wizard.pager().currentItem)

        // Phone state refused: call reminders stay off and the wizard stays.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_create_call_reminder", true).commit()
        wizard.pressSlideButton(R.string.lblWelcomePhoneState)
        wizard.onRequestPermissionsResult(5006, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_create_call_reminder", true))
        assertEquals(3, wizard.pager().currentItem)

        // From slide 3 the presses reach location, battery and done, and the fourth leaves the
        // last slide, which must finish the wizard.
        repeat(4) { wizard.next() }
        assertTrue(wizard.isFinishing)

        // Shown once: the next start of Main goes straight to the list.
        val again = Robolectric.buildActivity(Main::class.java).setup().get()
        // Drains every launch Main made; the sequence stops at the first null, when none is left.
        val startedAgain = generateSequence { shadowOf(again).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(startedAgain.contains(ActivityWelcomeMaterial::class.java.name))
    }

    @Test
    fun mainsAboutItemOpensTheAboutScreen() {
        Preferences.setWelcomeShown(context, false, false)
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        // Sent to the handler directly, without opening the menu.
        main.onOptionsItemSelected(RoboMenuItem(R.id.menu_about))
        assertEquals(AboutDialogue::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
