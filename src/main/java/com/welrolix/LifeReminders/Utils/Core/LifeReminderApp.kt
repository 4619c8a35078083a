/*
 * Sets the static instance first, then creates the DatabaseHelperService and opens the database
 * right away. Every activity start and stop is reported to AppState, and an AppOpenManager is
 * created. The class also serves as WorkManager's configuration provider.
 */
package com.welrolix.LifeReminders.Utils.Core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import LR.AppState
import LR.DatabaseHelperService
import com.welrolix.LifeReminders.Utils.Ads.AppOpenManager

/**
 * The Application: keeps the single instance and opens the reminders database for the providers
 * and helpers.
 */
class LifeReminderApp : Application(), Configuration.Provider {
    lateinit var databaseHelperService: DatabaseHelperService

    override fun onCreate() {
        super.onCreate()
        // getInstance returns null until this line runs, and callers such as
        // SyncStatus.requestSync then skip their work.
        instance = this
        databaseHelperService = DatabaseHelperService(this)
        // getDatabase is called here to open or create the database at startup; its result is not
        // kept.
        databaseHelperService.getDatabase()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) = AppState.activityStarted(true)
            override fun onActivityStopped(activity: Activity) = AppState.activityStarted(false)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        AppOpenManager(this)
    }

    /** WorkManager starts on first use with the default configuration. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        private var instance: LifeReminderApp? = null

        @JvmStatic
        fun getInstance(): LifeReminderApp? = instance
    }
}
