package com.welrolix.LifeReminders.Utils.Ads

import LR.AdManager
import LR.DonateChecker
import LR.ExperimentFlags
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.welrolix.LifeReminders.UI.Main
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp

/**
 * Shows an app open ad when the app returns to the foreground, tracking the latest started or
 * resumed activity to show it over.
 */
class AppOpenManager(private val application: LifeReminderApp) :
    LifecycleEventObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Kept in the companion object, so the flag is shared by every instance of this class.
     */
    companion object {
        // True while an app open ad is on screen
        private var isAdShowing = false
    }

    private var loadedAd: AppOpenAd? = null
    private var currentActivity: Activity? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null

    init {
        application.registerActivityLifecycleCallbacks(this)
        // ProcessLifecycleOwner sends ON_START once when the whole app comes to the foreground,
        // not once per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // The app came to the foreground
            Lifecycle.Event.ON_START -> {
                if(DonateChecker.isDonateUnlocked(application.applicationContext)) return
                // The flag defaults to false, so no ad is shown until it is set true.
                if(ExperimentFlags.isEnabled("ads_overlay_enabled", false) == false) return

                showAd()
            }
            else -> {}
        }
    }


    fun loadAd() {
        // Only one ad is held at a time; calling this while one is loaded requests nothing.
        if (isAdLoaded()) return

        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                // A failed load leaves loadedAd null, so the next showAd call starts another load.
                loadedAd = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {

            }
        }

        AppOpenAd.load(
            application,
            AdManager.APP_OPEN_ID,
            createAdRequest(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback as AppOpenAd.AppOpenAdLoadCallback
        )
    }


    fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }


    fun isAdLoaded(): Boolean {
        return loadedAd != null
    }


    fun showAd() {
        // An ad is shown only over Main; no activity or any other activity means nothing happens.
        val activity = currentActivity ?: return

        if (activity !is Main) {
            return
        }

        if(DonateChecker.isDonateUnlocked(activity.applicationContext)) return

        if (!isAdShowing && isAdLoaded()) {
            if(AdManager.adsDisabled) return

            val callback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Clearing the ad first lets the isAdLoaded check in loadAd pass, so a fresh
                    // ad is requested.
                    loadedAd = null
                    isAdShowing = false
                    loadAd()
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    loadedAd = null
                    loadAd()
                }

                override fun onAdShowedFullScreenContent() {
                    isAdShowing = true
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    AdManager.recordLaunch(application)
                }
            }

            loadedAd!!.fullScreenContentCallback = callback

            loadedAd!!.show(currentActivity!!)
        } else {
            // With no ad ready, this starts a load so one may be ready on the next foreground.
            loadAd()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared when any activity is destroyed, even one that is not the current one.
        currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
}
