/*
 * Rebuilds reminder alarms in the background by handing three flags to
 * ReminderScheduler.scheduleAll. enqueueInitAlarms packs the flags and an action marker into the
 * work's Data. doWork reads them back with the same private keys, so both sides must keep these
 * constants in step.
 */
package com.welrolix.LifeReminders.Services

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

class InnitAlarmsWorker(appContext: Context, params: WorkerParameters) :
    Worker(appContext, params) {
    override fun doWork(): Result {
        val inputData = inputData
        // Work whose input lacks the action marker does nothing but still reports success.
        if (ACTION_INNIT_ALARMS == inputData.getString(EXTRA_PARAM_ACTION)) {
            // Missing flags read as false, so a request built without a key behaves like one that
            // passed false.
            val isBoot: Boolean = inputData.getBoolean(PARAM_IS_BOOT, false)
            val onlyFutureReminders: Boolean = inputData.getBoolean(PARAM_ONLY_FUTURE_REMINDERS, false)
            val forceSilenceForExistingReminders: Boolean = inputData.getBoolean(PARAM_FORCE_SILENCE_FOR_EXISTING_REMINDERS, false)
            ReminderScheduler.getInstance().scheduleAll(applicationContext, isBoot, onlyFutureReminders, forceSilenceForExistingReminders)
        }
        return Result.success()
    }

    companion object {
        private const val ACTION_INNIT_ALARMS = "com.welrolix.LifeReminders.Services.action.INNIT_ALARMS"

        /**
         * These are keys into the work's Data, while ACTION_INNIT_ALARMS is the value stored under
         * EXTRA_PARAM_ACTION rather than a key.
         */
        private const val EXTRA_PARAM_ACTION = "com.welrolix.LifeReminders.Services.extra.EXTRA_PARAM_ACTION"
        private const val PARAM_IS_BOOT = "com.welrolix.LifeReminders.Services.extra.PARAM_IS_BOOT"
        private const val PARAM_ONLY_FUTURE_REMINDERS = "com.welrolix.LifeReminders.Services.extra.PARAM_ONLY_FUTURE_REMINDERS"
        private const val PARAM_FORCE_SILENCE_FOR_EXISTING_REMINDERS = "com.welrolix.LifeReminders.Services.extra.PARAM_FORCE_SILENCE_FOR_EXISTING_REMINDERS"

        /**
         * Enqueues this worker to perform action InnitAlarms with the given parameters. If
         * such work is already pending, the new request is dropped.
         */
        fun enqueueInitAlarms(context: Context, isBoot: Boolean, onlyFutureReminders: Boolean, forceSilenceForExistingReminders: Boolean) {
            val input: Data = Data.Builder()
                .putString(EXTRA_PARAM_ACTION, ACTION_INNIT_ALARMS)
                .putBoolean(PARAM_IS_BOOT, isBoot)
                .putBoolean(PARAM_ONLY_FUTURE_REMINDERS, onlyFutureReminders)
                .putBoolean(PARAM_FORCE_SILENCE_FOR_EXISTING_REMINDERS, forceSilenceForExistingReminders)
                .build()
            val request = OneTimeWorkRequest.Builder(InnitAlarmsWorker::class.java)
                .setInputData(input)
                .build()
            // The work is named by the class name with KEEP, so a second call while one request is
            // pending or running is discarded along with its flags. For example, a request with
            // isBoot true followed by one with isBoot false runs only with isBoot true.
            WorkManager.getInstance(context).enqueueUniqueWork(
                InnitAlarmsWorker::class.java.getName(),
                ExistingWorkPolicy.KEEP,
                request
            )
        }
    }
}
