/*
 * Moves reminder actions off the broadcast thread. The receiver logs each action, accepts only the
 * REMINDER_ACTION broadcast, and passes its data uri as a string to a nested worker. All such
 * requests share one unique work name under APPEND_OR_REPLACE, so they run one after another. The
 * worker parses the string back into a uri and calls CallActions.launchReminderUpdateWithType with
 * type 0.
 */
package com.welrolix.LifeReminders.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import LR.CallActions
import LR.Logger
import androidx.work.OneTimeWorkRequest
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

class ReminderActionReceiver : BroadcastReceiver() {

    companion object {
        const val WORKER_NAME = "ReminderActionReceiverWorker"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Both the action and, for REMINDER_ACTION, the data are read with !!. A broadcast missing
        // either throws instead of returning.
        val action = intent.action!!
        Logger.log("ReminderActionReceiver", "action received : $action")

        if ("com.welrolix.LifeReminders.REMINDER_ACTION" != intent.action) {
            return
        }
        val _uri = intent.data!!
        Logger.log("ReminderActionReceiver", "data received : $_uri")

        val str = _uri.toString()
        ReminderActionReceiverWorker.enqueueReminderAction(context, str)
    }


    class ReminderActionReceiverWorker(appContext: Context, workerParams: WorkerParameters
    ) : Worker(appContext, workerParams) {

        companion object {
            /**
             * The uri travels as the single string under "THE_PARAM", the same key doWork reads.
             */
            fun createWorkRequest(yourParameter: String): OneTimeWorkRequest {
                val inputData = Data.Builder()
                    .putString("THE_PARAM", yourParameter)
                    .build()

                return OneTimeWorkRequest.Builder(ReminderActionReceiverWorker::class.java).setInputData(inputData).build()
            }

            fun enqueueReminderAction(context: Context, yourParameter: String) {
                WorkManager.getInstance(context).run {
                    // Under one fixed name, an action arriving while an earlier one is
                    // still pending is appended and runs after it.
                    this.enqueueUniqueWork(
                        WORKER_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE,
                        createWorkRequest(yourParameter)
                    )
                }
            }
        }

        override fun doWork(): Result {
            // A request without the parameter still reports success, so WorkManager does not retry
            // it.
            val yourParamater = inputData.getString("THE_PARAM") ?: return Result.success()
            val _uri = Uri.parse(yourParamater)

            CallActions.launchReminderUpdateWithType(applicationContext, 0, _uri, false)
            return Result.success()
        }
    }
}
