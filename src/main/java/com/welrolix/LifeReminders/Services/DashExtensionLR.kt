package com.welrolix.LifeReminders.Services

import android.content.ComponentName
import android.content.Intent
import LR.EventUris
import LR.ReminderDatabase
import com.google.android.apps.dashclock.api.DashClockExtension
import com.google.android.apps.dashclock.api.ExtensionData
import com.welrolix.LifeReminders.R

/**
 * DashClock extension that shows the count and labels of due reminders.
 */
class DashExtensionLR: DashClockExtension() {
    override fun onInitialize(isReconnect: Boolean) {
        super.onInitialize(isReconnect)
        // Content URI watches survive a reconnect, so they are only added on the first initialize.
        if (!isReconnect) {
            addWatchContentUris(arrayOf(EventUris.CONTENT_URI.toString()))
        }
        setUpdateWhenScreenOn(true)
    }

    override fun onUpdateData(reason: Int) {

        // Create a new publish data
        val publishData = ExtensionData()

        // Build up the data fields
        publishData.visible(true)    // Input conditional visibility
        publishData.icon(R.drawable.dash6)   // Input the icon, app notification small icon
        // The status and the title each query the due count separately, so they can differ if
        // reminders change between the two calls.
        publishData.status(getActiveCountText())    // Input the value of the extension dashboard
        publishData.expandedTitle(buildTitle())    // Input title of expanded row
        publishData.expandedBody(buildExtensionBody())    // Input body of expanded row
        publishData.clickIntent(buildLaunchIntent())   // Input launch click intent
        publishUpdate(publishData)    // Publish the data
    }

    /**
     * One line per due reminder, each ending in a newline; an empty list gives an empty body.
     */
    private fun buildExtensionBody(): String {
        val result = StringBuilder()

        val list = ReminderDatabase.getDueReminders(applicationContext)

        // Build the body output
        for (reminder in list) {
            result.append(reminder.shortLabel)
            result.append("\n")
        }

        return result.toString()
    }

    private fun buildLaunchIntent(): Intent {
        // Build intent to launch app
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // The launcher activity is named by string, so renaming that class breaks the click target
        // without a compile error.
        val cn = ComponentName(
            packageName,
            "com.welrolix.LifeReminders.UI.Main"
        )
        intent.component = cn
        // NEW_TASK is required because the intent starts from a service rather than an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        return intent
    }

    private fun getActiveCountText(): String {
        return ReminderDatabase.instance.countDueReminders(applicationContext).toString()
    }

    override fun onCreate() {
        super.onCreate()
    }

    private fun buildTitle(): String {
        val count = ReminderDatabase.instance.countDueReminders(applicationContext)
        val res = applicationContext.resources
        return res.getString(R.string.strDashExtensionTitle, count)
    }
}
