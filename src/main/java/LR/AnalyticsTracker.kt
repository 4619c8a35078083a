/*
 * Sends analytics events to Firebase Analytics unless the opt-out check says otherwise. logEvent
 * checks opt-out and delegates to sendEvent. sendEvent checks opt-out again, packs category,
 * action and label into a Bundle, and logs it as "errors" or "user_tracking". It gets the Firebase
 * instance from getFirebaseAnalytics, which resets the donate, sync and debug user properties on
 * every call. Exceptions at either stage go to ErrorReporter instead of reaching the caller.
 */
package LR

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsTracker {

    @JvmStatic
    fun logEvent(
        context: Context,
        category: String,
        action: String,
        label: String,
        isError: Boolean = false
    ) {
        if (isOptedOut(context)) return
        try {
            sendEvent(context, category, action, label, isError)
        } catch (e: Exception) {
            ErrorReporter.report(context, e)
        }
    }

    /** A screen was shown. */
    @JvmStatic
    fun trackActivity(activity: Activity) = logEvent(activity, "screen", "view", activity.javaClass.simpleName)

    fun isOptedOut(context: Context): Boolean {
        // Opt-out depends only on Preferences.alwaysTrue; the context argument is not read.
        return !Preferences.alwaysTrue
    }

    fun getVersionTag(context: Context?): String {
        // Precondition: context must be non-null, because the force-unwrap throws before the
        // donate check runs.
        return if (DonateChecker.isDonateUnlocked(context!!)) {
            "version_donate"
        } else {
            "version_free"
        }
    }

    fun getFirebaseAnalytics(context: Context): FirebaseAnalytics {
        val firebase = FirebaseAnalytics.getInstance(context)
        val isDonate = DonateChecker.isDonateUnlocked(context).toString()
        // LifeReminderApp.getInstance() must already return an instance, because its result is
        // force-unwrapped here.
        val isSynced = LifeReminderApp.getInstance()!!.databaseHelperService.isSyncEnabled().toString()

        firebase.setUserProperty("sync_active", isSynced)
        firebase.setUserProperty("donate_user", isDonate)
        firebase.setUserProperty("is_debug", "false")
        return firebase
    }

    fun sendEvent(
        context: Context,
        category: String,
        action: String,
        label: String,
        isError: Boolean
    ) {

        if(isOptedOut(context)){
            return
        }

        try {
            val bundle = Bundle()
            bundle.putString("category", category)
            bundle.putString("action", action)
            bundle.putString("label", label)
            // isError only chooses the Firebase event name; the bundle keys are the same either
            // way.
            val firebaseEvent =
                if (isError) "errors" else "user_tracking"
            getFirebaseAnalytics(context).logEvent(firebaseEvent, bundle)
        } catch (e: Exception) {
            ErrorReporter.report(context, e)
        }
    }
}
