/*
 * Base activity that screens extend for shared setup and helpers. On create it drops the title
 * bar, can lock portrait orientation, and wraps the base context through LocaleHelper.
 * loadBannerAd sizes an adaptive banner from the adMob container's width and puts it in that
 * container, or hides the container when DonateChecker reports donation unlocked; the lifecycle
 * overrides pause, resume and destroy the view with id adView. The snack helpers all go through
 * showSnackbar, which stores the bar it builds in the snackbar field so the bar's own action can
 * dismiss it.
 */
package com.welrolix.LifeReminders.UI

import LR.AdManager
import LR.AdViewHolder
import LR.Preferences
import LR.DonateChecker
import LR.ErrorReporter
import LR.LocaleHelper
import LR.SnackbarFactory
import LR.ReminderDatabase
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.welrolix.LifeReminders.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseSnackActivity : AppCompatActivity() {

    /**
     * Holds the most recently built bar; each showSnackbar call overwrites it, and the action
     * click reads it at click time.
     */
    var snackbar: Snackbar? = null
    /**
     * Set only by loadBannerAd; stays null if that was never called or the layout has no adMob
     * view, in which case onResume skips hiding it.
     */
    var adContainer: LinearLayout? = null

    companion object {
        var snackShowing = false
        @JvmField
        var falseValue: Boolean? = false
    }

    /**
     * Suspends so callers can run it off the main thread; the dialog or toast is switched onto
     * Main. Any result other than SUCCESS returns false, whether or not the user can resolve it.
     */
    suspend fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            withContext(Dispatchers.Main) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    // Passes request code 9000 with the error dialog.
                    apiAvailability.getErrorDialog(this@BaseSnackActivity, resultCode, 9000)!!.show()
                } else {
                    Toast.makeText(
                        applicationContext,
                        "This device does not have support for automatic sync! Sorry!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            return false
        }
        return true
    }

    fun getBannerAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            resources.displayMetrics
        } else {
            @Suppress("DEPRECATION")
            val d = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(d)
            d
        }
        val outMetrics = display
        val density = outMetrics.density

        // Container width in pixels, which is 0 before layout has run.
        var adWidthPixels = findViewById<LinearLayout>(R.id.adMob).width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp. For example, a 1080 px container at density 2.75 gives 392.7,
        // truncated to 392 dp.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    fun getRegistrationId(): String {
        return ReminderDatabase.getSettingValue(this, "registration_id")
    }

    fun loadBannerAd() {
        //Banner ad.
        adContainer = findViewById<View>(R.id.adMob) as LinearLayout?
        if (adContainer == null) return
        // Reserves the banner's height in pixels plus 35 px. For example, a 50 dp banner at
        // density 3 gives 150 + 35 = 185 px.
        adContainer!!.minimumHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getBannerAdSize().height.toFloat(),
                    resources.displayMetrics
            ).toInt() + 35
        val adManager = AdManager
        val adViewHolder: AdViewHolder
        // The banner and request are built even when donation is unlocked; they are only used in
        // the else branch.
        adViewHolder = adManager.createAdaptiveBanner(this, true, getBannerAdSize())
        adContainer!!.setBackgroundColor(Color.BLACK)
        val adRequest = adManager.buildAdRequest(this)

        // Non-null local copy so the rest of the method needs no !! on the mutable field.
        val ac = adContainer ?: return

        //Finally ready to show ad (or hide it if donated)
        if (DonateChecker.isDonateUnlocked(applicationContext)) {
            ac.visibility = View.GONE
        } else {
            // Any exception from loading or adding the ad is reported, and the container is hidden
            // rather than left empty.
            try {
                ac.visibility = View.VISIBLE
                adViewHolder.adView.loadAd(adRequest)
                ac.addView(adViewHolder.adView)
            } catch (ex: Exception) {
                ErrorReporter.report(this, ex)
                ac.visibility = View.GONE
            }
        }
    }

    enum class SnackType {
        Info, Alert, Warning, Confirm
    }

    /**
     * snackAlert, snackInfo and showConfirm differ only in the SnackType passed. snackWarning also
     * requires an action label.
     */
    fun snackAlert(theView: View, msg: String, actionLabel: String = "", theAction: () -> Unit = {}, theDuration: Int = Snackbar.LENGTH_SHORT) {
        showSnackbar(SnackType.Alert, theView, msg, actionLabel, { theAction() }, theDuration)
    }

    fun showConfirm(theView: View, msg: String, actionLabel: String, theAction: () -> Unit, theDuration: Int) {
        showSnackbar(SnackType.Confirm, theView, msg, actionLabel, theAction, theDuration)
    }

    fun snackInfo(theView: View, msg: String, actionLabel: String = "", theAction: () -> Unit = {}, theDuration: Int = Snackbar.LENGTH_SHORT) {
        showSnackbar(SnackType.Info, theView, msg, actionLabel, theAction, theDuration)
    }

    fun snackWarning(theView: View, msg: String, actionLabel: String, theAction: () -> Unit = {}, theDuration: Int = Snackbar.LENGTH_SHORT) {
        showSnackbar(SnackType.Warning, theView, msg, actionLabel, { theAction() }, theDuration)
    }

    /**
     * Confirm and Info both fall to createInfo, so they look the same.
     */
    fun showSnackbar(snackType: SnackType, theView: View, msg: String, actionLabel: String, theAction: () -> Unit, theDuration: Int) {
        try {
            when (snackType) {
                SnackType.Alert -> snackbar = SnackbarFactory.createAlert(theView, msg, theDuration)
                SnackType.Warning -> snackbar = SnackbarFactory.createWarning(theView, msg, theDuration)
                else -> snackbar = SnackbarFactory.createInfo(theView, msg, theDuration)
            }

            // Text and duration are applied again on whatever bar the factory returned.
            snackbar?.setText(msg)
            snackbar?.setDuration(theDuration)

            // An action is attached only for a non-empty label. A click runs theAction first, then
            // dismisses the bar if it is still shown.
            if (actionLabel.isNotEmpty())
            {
                snackbar?.setAction(actionLabel) {
                    theAction()
                    //Hide the snackbar as necessary
                    if(snackbar!!.isShown) {
                        snackbar?.dismiss()
                    }
                }
            }

            snackbar?.show()
        } catch (e: Exception) {
            //No snackbar shown
            e.printStackTrace()
        }
    }

    open fun showToast(msg: String, isLongDuration: Boolean) {
        val inflater = layoutInflater
        // Inflates toast_info, using the toast_layout_root view as parent when the current layout
        // has one.
        val layout = inflater.inflate(R.layout.toast_info, findViewById<ViewGroup>(R.id.toast_layout_root))

        val text = layout.findViewById<View>(R.id.text) as TextView
        text.text = msg

        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        if (isLongDuration) { toast.duration = Toast.LENGTH_LONG } else { toast.duration = Toast.LENGTH_SHORT }
        toast.view = layout
        toast.show()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before any content is set, which is when window features
        // may still be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL)

        //Force orientation portrait
        if (Preferences.isForcePortraitOrientation(this)) {
            // Three assignments in a row; only the last, SCREEN_ORIENTATION_PORTRAIT, remains in
            // effect.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    public override fun attachBaseContext(newBase: Context) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleHelper.wrapContext.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, ""))
    }

    public override fun onDestroy() {
        // findViewById returns null when the layout has no adView, so the ad is destroyed only if
        // present, before the superclass teardown.
        val ad_View = findViewById<AdView>(R.id.adView)
        ad_View?.destroy()
        super.onDestroy()
    }

    public override fun onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume.
        val ad_View = findViewById<AdView>(R.id.adView)
        if (ad_View != null) {
            ad_View.pause()
        }
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        val ad_View = findViewById<AdView>(R.id.adView)
        if (ad_View != null) {
            ad_View.resume()
        }
        // If donation was unlocked after loadBannerAd showed the container, the container is
        // hidden on the next resume.
        if (DonateChecker.isDonateUnlocked(applicationContext)) {
            if (adContainer != null) {
                adContainer!!.visibility = View.GONE
            }
        }
    }

}
