/*
 * Runs a test screen with four buttons: one starts a timed coroutine, and the other three show
 * alert, warning and confirm snackbars through BaseSnackActivity helpers. onCreate inflates the
 * binding before wiring the listeners, which read it. The busy flag is shared between the timed
 * button and its coroutine.
 */
package com.welrolix.LifeReminders.UI

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import LR.ActivityTestScopedBinding
import LR.ExceptionUtils
import com.welrolix.LifeReminders.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class TestScopedActivity : BaseSnackActivity()  {

	lateinit var activityTestScopedBinding: ActivityTestScopedBinding
	var busy: Boolean = false

	private fun bindClickListeners() {
		val panel = findViewById<View>(R.id.panelDetails)
		activityTestScopedBinding.bnOne.setOnClickListener { onTimedClick(it) }
		activityTestScopedBinding.bnTwo.setOnClickListener { onAlertClick(it) }
		activityTestScopedBinding.bnThree.setOnClickListener { onWarningClick(it) }
		activityTestScopedBinding.bnFour.setOnClickListener { onConfirmClick(it) }
	}

	/**
	 * Returns early while a run is in progress, so repeated presses do not start overlapping
	 * coroutines.
	 */
	fun onTimedClick(view: View) {
		if (busy) {
			return
		}
		this@TestScopedActivity.lifecycleScope.launch() {
			try {
				// The three one-second delays in runSpinLog total 3000 ms, just under this 3010 ms
				// limit. The activity therefore finishes normally unless the run overruns by more
				// than 10 ms, which lands in the catch below.
				withTimeout(3010) {
					busy = true
					runSpinLog()
					busy = false
					withContext(Dispatchers.Main) {
						this@TestScopedActivity.finish()
					}
				}

			} catch (ex: TimeoutCancellationException) {
				val message = "GOT IT: " + ExceptionUtils.describe(ex)
				// Cleared on the timeout path as well, otherwise a timed-out run would leave every
				// later press ignored.
				busy = false
			}
		}
	}

	fun onAlertClick(view: View) {
		val snack = activityTestScopedBinding.coordinatorLayout
		snackAlert(snack, "The Label Alert", "Action", theAction = {
			// Optional
		}, 0)
	}

	fun onWarningClick(view: View) {
		val snack = activityTestScopedBinding.coordinatorLayout
		snackWarning(snack, "The Label Warning", "Action", theAction = {
			// Optional
		}, 0)
	}

	fun onConfirmClick(view: View) {
		val snack = activityTestScopedBinding.coordinatorLayout
		showConfirm(snack, "The Label Confirm", "Action", theAction = {
			// Optional
		}, 0)
	}
	
	/**
	 * delay suspends rather than blocks, so the main thread stays responsive for the three seconds
	 * before the log line.
	 */
	suspend fun runSpinLog() {
		withContext(Dispatchers.Main) {
			delay(1000)
			delay(1000)
			delay(1000)
			Log.d("TestScopedActivity", "SPIN IT !")
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		activityTestScopedBinding = ActivityTestScopedBinding.inflate(layoutInflater)
		setContentView(activityTestScopedBinding.root)
		this.bindClickListeners()
	}
}
