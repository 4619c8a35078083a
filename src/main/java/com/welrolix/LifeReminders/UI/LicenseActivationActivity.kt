/*
 * Asks a companion donate app whether the license is valid and records activation when it
 * confirms. onCreate requires DonateChecker to see the app installed, then picks the first
 * activity for the query action whose package shares this app's signature. It pins the intent to
 * that package and starts it for a result. onActivityResult acts on the value only after the
 * request code, RESULT_OK, the result extra and the expected action all match.
 */
package com.welrolix.LifeReminders.UI

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast

import LR.Preferences
import LR.DonateChecker
import LR.ReminderRefresher

class LicenseActivationActivity : Activity() {

    private val queryExtraKey = "com.welrolix.LifeReminders.Donate.DonateActivity.LICENSE_QUERY"
    private val resultExtraKey = "com.welrolix.LifeReminders.Donate.DonateActivity.LICENSE_QUERY_RSLT"
    private val queryAction = "com.welrolix.LifeReminders.Donate.DonateActivity.ACTION_LICENSE_QUERY"
    private val resultAction = "com.welrolix.LifeReminders.Donate.DonateActivity.ACTION_LICENSE_RSLT"
    private val queryToken = "LICENSE_QUERY_TOKEN_PLACEHOLDER"
    /**
     * Compared in onActivityResult so replies to any other request are ignored.
     */
    private val requestCode = 0x1000B

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != this.requestCode) {
            finish()
            return
        }

        if (resultCode != Activity.RESULT_OK) {
            finish()
            return
        }

        val result = data.getStringExtra(resultExtraKey)
        if (result == null) {
            finish()
            return
        }

        if (data.action != resultAction) {
            finish()
            return
        }

        // Only the value "2" stores license "1" and calls refreshAllWidgets; any other value
        // closes the screen silently.
        if (result == "2") {
            Preferences.setLicense(this, "1")
            ReminderRefresher.refreshAllWidgets(this)
            Toast.makeText(this, "License activated", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up front, so the caller receives RESULT_OK on every finish below, whether or not
        // activation happens.
        setResult(Activity.RESULT_OK)

        if (!DonateChecker.isDonateInstalled(this)) {
            finish()
            return
        }

        val queryIntent = Intent(queryAction)
        queryIntent.putExtra(queryExtraKey, queryToken)

        // checkSignatures compares this app's package with each candidate; differently signed
        // packages are skipped, and if none match the activity ends.
        val targetPackage = packageManager.queryIntentActivities(queryIntent, 0)
            .map { it.activityInfo.packageName }
            .firstOrNull { packageManager.checkSignatures(packageName, it) == PackageManager.SIGNATURE_MATCH }
        if (targetPackage == null) {
            finish()
            return
        }
        // Naming the package makes the intent explicit, so only the verified app receives the
        // query token.
        queryIntent.setPackage(targetPackage)

        startActivityForResult(queryIntent, requestCode)
    }
}
