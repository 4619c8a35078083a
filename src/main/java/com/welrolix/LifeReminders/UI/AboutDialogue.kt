/*
 * Shows the about screen: a themed layout with a toolbar whose up button closes it, and the
 * installed version as "name (code)", or fallback text when the package lookup fails.
 */
package com.welrolix.LifeReminders.UI

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import LR.ThemeHelper
import com.welrolix.LifeReminders.R

class AboutDialogue : BaseSnackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before setContentView so the inflated layout picks up the chosen theme.
        setTheme(ThemeHelper.themeFor(applicationContext))
        setContentView(R.layout.dialog_about)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        val txtVersion = findViewById<View>(R.id.txtVersion) as TextView

        ThemeHelper.apply(this, window.decorView, false)

        var sVersion: String

        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)

            // Example: versionName 2.1 with versionCode 21 shows "2.1 (21)".
            sVersion = pInfo.versionName + " (" + pInfo.versionCode + ")"
        } catch (e: PackageManager.NameNotFoundException) {
            sVersion = "Cannot load Version!"
            e.printStackTrace()
        }

        txtVersion.text = sVersion
    }

    // Closes the screen when the home button is pressed
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        // Any other item is left to the superclass.
        if (itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
