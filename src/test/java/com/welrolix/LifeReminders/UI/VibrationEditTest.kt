/*
 * Moves the custom vibration screen's three sliders, then checks the pattern its test button hands
 * the shadow vibrator and the one Preferences hold once the screen is paused and stopped.
 */
package com.welrolix.LifeReminders.UI

import LR.Preferences
import android.os.Vibrator
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.welrolix.LifeReminders.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The custom vibration: repeats, length and pause, tried and stored. */
@RunWith(RobolectricTestRunner::class)
class VibrationEditTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theEditedPatternIsTriedAndStored() {
        val controller = Robolectric.buildActivity(VibrationEdit::class.java).setup()
        val screen = controller.get()
        // Sets the bar and calls the screen's change handler itself with fromUser true, as a drag
        // would.
        fun drag(id: Int, progress: Int) = screen.onProgressChanged(screen.findViewById<SeekBar>(id).apply { this.progress = progress }, progress, true)
        drag(R.id.seekBarRepeats, 3)
        drag(R.id.seekBarLength, 1250)
        drag(R.id.seekBarPause, 440)
        // The label shows 1300 for the 1250 dragged.
        assertEquals("Length : 1300 ms", screen.findViewById<TextView>(R.id.lblLenth).text.toString())

        screen.findViewById<Button>(R.id.bnTest).performClick()
        val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))
        // A delay of 0, then on and off in turn: three 1300 ms buzzes split by 400 ms, not the 440
        // dragged.
        assertArrayEquals(longArrayOf(0, 1300, 400, 1300, 400, 1300), vibrator.pattern)

        controller.pause().stop()
        // Stored as repeats, pause, length.
        assertArrayEquals(longArrayOf(3, 400, 1300), Preferences.getCustomVibrationPattern(context))
    }
}
