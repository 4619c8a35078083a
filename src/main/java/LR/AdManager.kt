/*
 * Decides whether ads may appear and builds the banner views and ad requests for them. Callers
 * pick a banner through createAdaptiveBanner or createBannerOrEmpty, which either return an empty
 * holder when the native-ad flags allow it or delegate to createBannerAdView for a real AdView
 * sized to the screen. Unit IDs and switches come from ExperimentFlags with fallback defaults, and
 * a donation unlock from DonateChecker turns ads off. Interstitial pacing shares the in-memory
 * lastInterstitialTime between markInterstitialShown and isInterstitialCooldownOver, while launch
 * and action counters persist in Preferences.
 */
package LR

import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.util.Calendar

object AdManager {
    /**
     * Kept only in memory, so it is 0 after a process start and the cooldown check then allows an
     * interstitial straight away.
     */
    var lastInterstitialTime: Long = 0

    val APP_OPEN_ID: String
        get() = ExperimentFlags.getString("ads_app_open_unit_id", "ca-app-pub-0000000000000000/0000000002")

    /** No ads for those who donated. */
    val adsDisabled: Boolean
        get() = DonateChecker.isDonateUnlocked(LifeReminderApp.getInstance()!!)

    /**
     * Converts the dp threshold to pixels with the display density and compares it to the raw
     * screen width; at density 2.0, 728 dp becomes 1456 px, so a screen 1440 px wide fails the
     * check.
     */
    fun isScreenWidthAtLeast(activity: Activity, minWidthDp: Int): Boolean {
        val minWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minWidthDp.toFloat(), activity.resources.displayMetrics).toInt()
        return activity.resources.displayMetrics.widthPixels >= minWidthPx
    }

    /**
     * Returns a holder carrying a new AdView with its size, unit ID and click listener set; no ad
     * is loaded here. With isAdaptive the size is customSize when given, otherwise whatever adSize
     * the holder already has.
     */
    fun createBannerAdView(activity: Activity, unitId: String, isAdaptive: Boolean, customSize: AdSize?): AdViewHolder {
        val config = AdViewHolder()
        config.adView = AdView(activity)

        if (isAdaptive) {
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, -1)
            if (customSize != null) {
                config.adSize = customSize
            }
            config.adView.setAdSize(config.adSize)
        } else {
            val defaultSize: AdSize
            // Branches go from widest to narrowest and the first match wins: a screen 600 dp wide
            // fails 728, passes 480 and gets FULL_BANNER with centered 480 x 60 dp layout params.
            when {
                isScreenWidthAtLeast(activity, 728) -> {
                    defaultSize = AdSize.LEADERBOARD
                    config.layoutParams = LinearLayout.LayoutParams(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 728f, activity.resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f, activity.resources.displayMetrics).toInt()
                    ).apply { gravity = Gravity.CENTER }
                }
                isScreenWidthAtLeast(activity, 480) -> {
                    defaultSize = AdSize.FULL_BANNER
                    config.layoutParams = LinearLayout.LayoutParams(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480f, activity.resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, activity.resources.displayMetrics).toInt()
                    ).apply { gravity = Gravity.CENTER }
                }
                else -> {
                    defaultSize = AdSize.BANNER
                    config.layoutParams = LinearLayout.LayoutParams(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320f, activity.resources.displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, activity.resources.displayMetrics).toInt()
                    ).apply { gravity = Gravity.CENTER }
                }
            }
            config.adView.setAdSize(defaultSize)
        }

        config.adView.setAdUnitId(unitId)
        config.adView.setAdListener(BannerClickListener(activity))
        return config
    }

    fun createAdaptiveBanner(activity: Activity, fullWidth: Boolean, requestedSize: AdSize): AdViewHolder {
        // Only when both native flags are on does the caller get an empty holder; fullWidth
        // becomes the isAdaptive choice of the real banner.
        return if (isNativeAdEnabled(activity) && isNativeAdOnMainEnabled(activity)) createEmptyBanner()
        else createBannerForDefaultUnit(activity, fullWidth, requestedSize)
    }

    fun createBannerForDefaultUnit(activity: Activity, fullWidth: Boolean, adSize: AdSize?): AdViewHolder {
        return createBannerAdView(activity, getBannerUnitId(), fullWidth, adSize)
    }

    fun createBannerOrEmpty(activity: Activity, fullWidth: Boolean, adSize: AdSize): AdViewHolder {
        // Unlike createAdaptiveBanner, the general native flag alone is enough to skip the banner.
        return if (isNativeAdEnabled(activity)) createEmptyBanner()
        else createBannerForDefaultUnit(activity, fullWidth, adSize)
    }

    fun createEmptyBanner(): AdViewHolder {
        val config = AdViewHolder()
        // View foreground gravity is available only from API 23, so older devices leave the native
        // view's gravity untouched.
        if (DeviceCapabilities.isSdkAtLeast(23)) {
            config.nativeAdView.foregroundGravity = Gravity.CENTER
        }
        return config
    }

    fun buildAdRequest(context: Context?): AdRequest {
        // Test device IDs
        val testDeviceIds = listOf(
            "B3EEABB8EE11C2BE770B684D95219ECB",
            "35171090232271",
            "35171090232271/01",
            "68BED19E517EC1F673956F23FDA61AD8",
            "4758977529DF2384BBDC072D1EFA95E5",
            "CB59C7F03335486C5382E1FF15C115D7"
        )

        // Apply the test device configuration
        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds)
            .build()
        // Applied to the global MobileAds configuration on every call, before the request itself
        // is built.
        MobileAds.setRequestConfiguration(configuration)

        val builder = AdRequest.Builder()

        // Without stored consent, the extra npa=1 asks AdMob for non-personalized ads; the !!
        // throws if context is null.
        if (!Preferences.isAdUserConsentGiven(context!!)) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        return builder.build()
    }

    fun getBannerUnitId(): String {
        val unitId = ExperimentFlags.getString("ads_banner_unit_id", "ca-app-pub-0000000000000000/0000000000")
        // Only the last 11 characters of the ID are logged, or NO_ADID when the flag yields an
        // empty string.
        val suffix = if (unitId.isNotEmpty()) unitId.substring(unitId.length - 11) else "NO_ADID"
        Logger.log("LRAD", suffix)
        return unitId
    }

    fun isNativeAdEnabled(context: Context?): Boolean {
        if (!ExperimentFlags.isEnabled("ads_enable_native", false)) return false
        // False unless the flag is on and the user has not donated; past those checks the answer
        // comes from canShowAds.
        return if (!DonateChecker.isDonateUnlocked(context!!)) canShowAds() else false
    }

    fun isNativeAdOnMainEnabled(context: Context?): Boolean {
        if (!ExperimentFlags.isEnabled("ads_enable_native_on_main", false)) return false
        return if (!DonateChecker.isDonateUnlocked(context!!)) canShowAds() else false
    }

    fun canShowAds(): Boolean {
        return true
    }

    fun getInterstitialUnitId(): String {
        return ExperimentFlags.getString("ads_interstitial_unit_id", "ca-app-pub-0000000000000000/0000000001")
    }

    fun getOverlayUnitId(): String {
        val unitId = ExperimentFlags.getString("ads_overlay_id", "")
        val suffix = if (unitId.isNotEmpty()) unitId.substring(unitId.length - 11) else "NO_ADID"
        Logger.log("LRAD", suffix)
        return unitId
    }

    /**
     * The count date is written only once, while it is still 0, as a UTC value; every launch bumps
     * the display count, sets the last display time to now and resets the reminder action counter
     * that incrementCounter raises.
     */
    fun recordLaunch(context: Context?) {
        val now = System.currentTimeMillis()
        val storedDate = Preferences.getAdsCountDate(context!!)
        val utcDate = DateTimeUtils.toUtcMillis(now)
        if (storedDate == 0L) {
            Preferences.setAdsCountDate(context, utcDate)
        }
        Preferences.setAdsDisplayCount(context, Preferences.getAdsDisplayCount(context) + 1)
        Preferences.setAdsLastDisplayTime(context, now)
        Preferences.setReminderActionCount(context, 0)
    }

    fun incrementCounter(context: Context?) {
        Preferences.setReminderActionCount(context!!, Preferences.getReminderActionCount(context) + 1)
    }

    fun markInterstitialShown() {
        lastInterstitialTime = Calendar.getInstance().timeInMillis
    }

    fun isInterstitialCooldownOver(): Boolean {
        val delta = ExperimentFlags.getLong("ads_overlay_delta", 10L)
        val now = Calendar.getInstance().timeInMillis
        if (lastInterstitialTime <= 0) return true
        // The flag gives minutes, default 10: a show 9 minutes ago gives 540000 ms, below 600000,
        // so this returns false; at 10 minutes or more it returns true.
        return !((now - lastInterstitialTime) < 60000L * delta)
    }

    fun canShowInterstitial(context: Context): Boolean {
        // Checks run in order and each logs its reason before returning false; donors are excluded
        // first.
        if (DonateChecker.isDonateUnlocked(context)) {
            Logger.log("getDisplayInterstitialAd", "return FALSE ->(getIsLicenced()==True")
            return false
        }
        if (ExperimentFlags.isEnabled("ads_overlay_enabled", false)) {
            Logger.log("getDisplayInterstitialAd", "return FALSE ->ADS_OVERLAY_ENABLED==False")
            return false
        }
        // The interstitial switch defaults to on, so an unset flag does not block interstitials.
        if (!ExperimentFlags.isEnabled("ads_interstitial_enabled_2022", true)) {
            Logger.log("getDisplayInterstitialAd", "return FALSE ->ADS_INTERSTITIAL_ENABLED==False")
            return false
        }
        return true
    }

    class BannerClickListener(private val activity: Activity) : AdListener() {
        override fun onAdClicked() {
            // The activity's local class name is sent as the event label so clicks can be told
            // apart per screen.
            val className = activity.localClassName
            AnalyticsTracker.logEvent(activity, "cat_ads_stats", "action_banner_click", className)
        }
    }
}
