/*
 * Synchronises local reminders with the server as background work, repeating SyncClient.sync until
 * the server reports done, nothing is left to send, or a debug repeat limit is reached.
 * enqueueSync stores the flags in the work's Data, and doWork reads them. runSync guards itself
 * with a companion flag shared by all instances, so an overlapping call in the same process
 * returns at once.
 */
package com.welrolix.LifeReminders.Services

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import LR.Preferences
import LR.AppState
import LR.ErrorReporter
import LR.NetworkUtils
import LR.ReminderDatabase
import LR.SyncClient
import LR.SyncStatus

class SyncIntentServiceWorker(
    private val context: Context,
    params: WorkerParameters
) :
    Worker(context, params) {

    fun runSync(forceSync: Boolean, ignoreDeleted: Boolean) {
        try {
            if (isRunning) return
            isRunning = true

            if (!NetworkUtils.isOnline(context)) {
                isRunning = false
                return
            }

            // forceSync2 feeds only AppState's ignore-deleted flag. It is true when requested, and
            // also when the local event count is zero; for example, ignoreDeleted false with
            // eventCount 0 still sets it.
            var forceSync2 = ignoreDeleted
            if (!ignoreDeleted) {
                val eventCount = ReminderDatabase.instance.countEvents(context)
                if (eventCount == 0L) {
                    forceSync2 = true
                }
            }
            val syncClient = SyncClient()
            val maxRepeat = Preferences.getDebugSyncMaxRepeat(context)
            var counter2 = 0
            AppState.setIgnoreDeleted(forceSync2)
            var done = false
            var hasUnsyncedData = ReminderDatabase.hasUnsyncedData(context)
            var hasPendingSync = AppState.hasPendingSync()
            var forceSync3 = forceSync
            // The forced pass counts only for the first round; after that the loop continues only
            // while unsynced data or a pending sync remains. With maxRepeat 3 and never done, sync
            // runs at most 3 times, and with maxRepeat 0 it never runs.
            while (!done && (hasUnsyncedData || forceSync3 || hasPendingSync) && counter2 < maxRepeat) {
                val resp2 = syncClient.sync(context)
                if (AppState.notifyOnSync) {
                    SyncStatus.requestSync(context, false)
                }
                done = resp2.isDone
                if (done) {
                    break
                }
                counter2++
                hasUnsyncedData = ReminderDatabase.hasUnsyncedData(context)
                hasPendingSync = AppState.hasPendingSync()
                forceSync3 = false
            }
            AppState.setIgnoreDeleted(false)
        } catch (ex2: Exception) {
            ErrorReporter.report(context, ex2)
        }
        // Cleared after the catch so an exception still releases the guard; the offline branch
        // clears it itself before returning.
        isRunning = false
    }

    override fun doWork(): Result {
        val inputData = inputData
        val doSync = inputData.getBoolean(ACTION_DO_SYNC, false)
        val forceSync = inputData.getBoolean("GCM_FORCE_SYNC", false)
        val ignoreDeleted = inputData.getBoolean("IGNORE_DELETED_SYNC", false)

        if (doSync) {
            runSync(forceSync, ignoreDeleted)
        }
        return Result.success()
    }

    companion object {
        private const val ACTION_DO_SYNC = "com.welrolix.LifeReminders.Services.action.DO_SYNC"
        private var isRunning = false

        /**
         * Enqueues this worker to perform action DoSync. If
         * such work is already pending, the new request is dropped.
         */
        fun enqueueSync(context: Context, forceSync: Boolean, ignoreDeleted: Boolean) {
            val input: Data = Data.Builder()
                    .putBoolean(ACTION_DO_SYNC, true)
                    .putBoolean("GCM_FORCE_SYNC", forceSync)
                    .putBoolean("IGNORE_DELETED_SYNC", ignoreDeleted)
                    .build()
            val request = OneTimeWorkRequest.Builder(SyncIntentServiceWorker::class.java)
                    .setInputData(input)
                    .build()
            // KEEP drops a new request, including its flags, while one with this name is pending
            // or running.
            WorkManager.getInstance(context).enqueueUniqueWork(
                    SyncIntentServiceWorker::class.java.name,
                    ExistingWorkPolicy.KEEP,
                    request
            )
        }
    }
}
