package com.welrolix.LifeReminders.UI

import android.widget.TextView
import com.welrolix.LifeReminders.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutDialogueTest {
    @Test
    fun showsTheAppVersion() {
        val about = Robolectric.buildActivity(AboutDialogue::class.java).setup().get()
        assertEquals("1.0 (1)", about.findViewById<TextView>(R.id.txtVersion).text.toString())
    }
}
