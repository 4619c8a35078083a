/*
 * Tests donations through Play Billing and what a donation unlocks: the ad banner and
 * interstitials, the contact limit, and restoring purchases. Before each test two products are
 * offered with displayed prices, and nothing is offered for level 3. The billing client cancels
 * purchases unless payNextPurchase has been called, so one test runs the unpaid path and then the
 * paid one. It then checks each unlocked feature through DonateChecker, AdManager,
 * SelectionLimitChecker and a freshly built Main. The other tests cover a refused activation code,
 * the license activity and the store link.
 */
package com.welrolix.LifeReminders.UI

import LR.AdManager
import LR.DonateChecker
import LR.SelectionLimitChecker
import LR.Preferences
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.welrolix.LifeReminders.eventually
import org.robolectric.shadows.ShadowToast
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdView
import com.welrolix.LifeReminders.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper

/** Donations through Play Billing (its stand-in answers unpaid unless the test pays) and what they unlock. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun store() {
        Preferences.setWelcomeShown(context, false, false)
        // The prices given here are what the purchase buttons show in their labels.
        BillingClient.offerProduct(context, "level_1", "1,99 €")
        BillingClient.offerProduct(context, "level_2", "4,99 €")
    }

    private fun mainBanner(): LinearLayout =
        Robolectric.buildActivity(Main::class.java).setup().get().findViewById(R.id.adMob)

    private fun openPurchase(): PurchaseActivity {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        // Calls the options handler directly; the purchase screen is then built from the intent it
        // started.
        main.onOptionsItemSelected(RoboMenuItem(R.id.menu_purchase))
        val started = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(PurchaseActivity::class.java, started).setup().get()
    }

    private fun snackText(screen: PurchaseActivity): String {
        // The snackbar appears through a posted message, so the looper is run before its text is
        // read.
        ShadowLooper.idleMainLooper()
        return screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    }

    @Test
    fun aPaidDonationStoresItsTokenHidesTheBannerAndIsRestored() {
        assertEquals(View.VISIBLE, mainBanner().visibility)
        assertTrue(mainBanner().getChildAt(0) is AdView)

        // Without a donation a reminder takes at most five contacts.
        var screen = openPurchase()
        // Before any donation, the check at FREE_LIMIT fails. After the paid purchase the same
        // call passes.
        assertFalse(SelectionLimitChecker.checkLimit(context, screen.supportFragmentManager, SelectionLimitChecker.FREE_LIMIT))
        val level1 = screen.findViewById<Button>(R.id.bnPurchase_level_1)
        // Product prices reach the buttons through the main looper, so it is idled before the
        // label is read.
        ShadowLooper.idleMainLooper()
        assertEquals("Small donation (1,99 €)", level1.text.toString())
        // No level_3 product was offered in store(), and its button is expected to be disabled.
        assertFalse(screen.findViewById<Button>(R.id.bnPurchase_level_3).isEnabled)

        // Not paid: the store cancels and nothing is unlocked.
        level1.performClick()
        assertEquals("The purchase has been canceled", snackText(screen))
        assertFalse(DonateChecker.isDonateUnlocked(context))

        // Only the next purchase flow succeeds, so the click after this one goes through.
        BillingClient.payNextPurchase(context)
        level1.performClick()
        assertTrue(screen.isFinishing)
        // The paid purchase's token is kept as the device id and must be non-empty.
        val token = Preferences.getDeviceId(context)
        assertTrue(token.isNotEmpty())
        assertTrue(DonateChecker.isDonateUnlocked(context))
        assertEquals(View.GONE, mainBanner().visibility)
        assertFalse(AdManager.canShowInterstitial(context))
        assertTrue(SelectionLimitChecker.checkLimit(context, screen.supportFragmentManager, SelectionLimitChecker.FREE_LIMIT))

        // On a new install the purchase comes back from the store's history.
        Preferences.setDeviceId(context, "")
        screen = openPurchase()
        screen.findViewById<Button>(R.id.bnRetrievePurchase).performClick()
        assertEquals("Purchased items have been restored", snackText(screen))
        assertEquals(token, Preferences.getDeviceId(context))
    }

    @Test
    fun anActivationCodeIsRefusedAndWithoutTheCompanionAppTheLicenceStaysLocked() {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        val dialog = ActivationDialog()
        dialog.show(main.supportFragmentManager, "activation")
        ShadowLooper.idleMainLooper()
        // The dialog's views exist only after it is shown and the looper has run.
        dialog.dialog!!.findViewById<EditText>(R.id.txtLicense).setText("ABCD-1234")
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eventually { assertEquals("Error activating ID, try again please", ShadowToast.getTextOfLatestToast()) }
        // A refused code leaves the dialog open, so another code can be entered.
        assertTrue(dialog.dialog!!.isShowing)
        assertFalse(DonateChecker.isDonateUnlocked(context))

        val query = Robolectric.buildActivity(LicenseActivationActivity::class.java).setup().get()
        // The license activity finishes at once and starts nothing for a result here. Unlock stays
        // off.
        assertTrue(query.isFinishing)
        assertEquals(null, shadowOf(query).nextStartedActivityForResult)
        assertFalse(DonateChecker.isDonateUnlocked(context))
    }

    @Test
    fun theDonateDialogOpensTheStorePage() {
        val donate = Robolectric.buildActivity(DonateDialog::class.java).setup().get()
        donate.findViewById<Button>(R.id.bnDonateMarket).performClick()
        // The store page is opened as a market URI for the app's package, and the dialog closes.
        assertEquals("market://details?id=com.welrolix.LifeReminders", shadowOf(context).nextStartedActivity.dataString)
        assertTrue(donate.isFinishing)
    }
}
