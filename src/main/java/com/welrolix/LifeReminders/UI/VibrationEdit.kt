/*
 * Edits a custom vibration pattern held as three numbers in the order repeat count, pause and
 * length. onCreate applies the theme, finds the views, loads the stored pattern and pushes it into
 * the seek bars and labels. The user's drags then update the fields, the test button plays the
 * pattern, and onStop saves it back. buildPattern turns the fields into the array that is both
 * played and stored, replacing non-positive values with defaults.
 */
package com.welrolix.LifeReminders.UI

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import LR.Preferences
import LR.VibrationPattern
import LR.ThemeHelper
import com.welrolix.LifeReminders.R

class VibrationEdit : BaseSnackActivity(), SeekBar.OnSeekBarChangeListener {
	lateinit var testButton : Button
	lateinit var repeatsBar : SeekBar
	lateinit var lengthBar : SeekBar
	lateinit var pauseBar : SeekBar
	lateinit var repeatLabel : TextView
	lateinit var lengthLabel: TextView
	lateinit var pauseLabel: TextView
	var repeatCount = 0
	var lengthMs = 0
	var pauseMs = 0
	var vibrator: Vibrator? = null

	private fun initViews() {
		testButton = findViewById(R.id.bnTest)
		testButton.setOnClickListener { onTestClick(it) }

		lengthLabel = findViewById(R.id.lblLenth)
		pauseLabel = findViewById(R.id.lblPause)
		repeatLabel = findViewById(R.id.lblNbRepeat)

		repeatsBar = findViewById(R.id.seekBarRepeats)
		repeatsBar.setOnSeekBarChangeListener(this)
		lengthBar = findViewById(R.id.seekBarLength)
		lengthBar.setOnSeekBarChangeListener(this)
		pauseBar = findViewById(R.id.seekBarPause)
		pauseBar.setOnSeekBarChangeListener(this)
	}

	fun onTestClick(view: View) {
		vibrator!!.cancel()
		// build a technical pattern: [repeat, pause, length]
		val technical = buildPattern()
		val normalized = VibrationPattern.normalize(technical)
		// The -1 repeat index makes the platform play the normalized pattern once.
		vibrator!!.vibrate(normalized, -1)
	}
	/**
	 * Zero or negative fields fall back to 1 repeat, 500 ms pause and 500 ms length; for example
	 * repeatCount 3, pauseMs 0, lengthMs 800 gives [3, 500, 800].
	 */
	fun buildPattern(): LongArray {
		val repeatVal = if (repeatCount > 0) repeatCount.toLong() else 1L
		val pauseVal = if (pauseMs > 0) pauseMs.toLong() else 500L
		val lengthVal = if (lengthMs > 0) lengthMs.toLong() else 500L
		return longArrayOf(repeatVal, pauseVal, lengthVal)
	}

	/**
	 * Reads indices in the same repeat, pause, length order that buildPattern writes, so the two
	 * must change together.
	 */
	fun loadSettings() {
		val pattern = Preferences.getCustomVibrationPattern(this)
		repeatCount = pattern[0].toInt()
		pauseMs = pattern[1].toInt()
		lengthMs = pattern[2].toInt()
	}

	fun updateLabels() {
		repeatsBar.setProgress(repeatCount)
		pauseBar.setProgress(pauseMs)
		lengthBar.setProgress(lengthMs)
		pauseLabel.text = String.format("Pause : %1s ms", pauseMs)
		repeatLabel.text = String.format("Repeat : %1s times", repeatCount)
		lengthLabel.text = String.format("Length : %1s ms", lengthMs)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val theme = ThemeHelper.themeFor(applicationContext)
		setTheme(theme)
		setContentView(R.layout.vibration_edit)
		ThemeHelper.apply(this, window.decorView, false)
		// Views are bound before updateLabels sets their progress; the vibrator is fetched last,
		// so onTestClick relies on onCreate having completed.
		initViews()
		loadSettings()
		updateLabels()
		vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
	}

	override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
		// Programmatic setProgress calls, from updateLabels and from the rounding below, arrive
		// with fromUser false; returning keeps them from rewriting fields or re-entering this
		// handler.
		if (!fromUser) {
			return
		}
		when (seekBar.getId()) {
			R.id.seekBarLength -> {
				// Rounded to the nearest 100 ms, so 1250 becomes 1300.
				val clean = Math.round(progress / 100f) * 100
				lengthBar.progress = clean
				lengthMs = clean
				lengthLabel.text = String.format("Length : %1s ms", clean)
			}
			R.id.seekBarPause -> {
				val clean = Math.round(progress / 100f) * 100
				pauseBar.progress = clean
				pauseMs = clean
				pauseLabel.text = String.format("Pause : %1s ms", clean)
			}
			R.id.seekBarRepeats -> {
				// Repeats are taken as-is, without the 100 ms rounding applied to the other two
				// bars.
				repeatCount = progress
				repeatLabel.text = String.format("Repeat : %1s times", progress)
			}
			else -> {
			}
		}
	}

	override fun onStartTrackingTouch(seekBar: SeekBar) {
		// Nothing here
	}

	override fun onStopTrackingTouch(seekBar: SeekBar) {
		// Nothing here
	}

	override fun onStop() {
		super.onStop()
		// Stops any test vibration, then saves through buildPattern, so a bar left at zero is
		// stored as its default, such as a 500 ms pause.
		vibrator?.cancel()
		// persist current editor value
		Preferences.setCustomVibrationPattern(this, buildPattern())
	}
}
