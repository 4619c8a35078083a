/*
 * Runs a database backup as background work, skipping it when the stored backup time is not older
 * than the stored change time. enqueueBackup schedules the worker under one unique name. doWork
 * reads both times from Preferences, backs up through BackupHelper, then stores the new backup
 * time.
 */
package com.welrolix.LifeReminders.Services

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import LR.AppDispatchers
import LR.Preferences
import LR.BackupHelper
import LR.ErrorReporter
import LR.Logger
import kotlinx.coroutines.withContext

class BackupWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = withContext(AppDispatchers.io) {
        Logger.log("BackupWorker", "starting to backup")
        val dbBackupDate = Preferences.getDbBackupDate(applicationContext)
        val dbDateChanged = Preferences.getDbDateChanged(applicationContext)
        // Taken before the backup starts, so a change stamped later than this moment still counts
        // as newer on the next run.
        val now = System.currentTimeMillis()
        if (dbBackupDate >= dbDateChanged) {
            return@withContext Result.success()
        }

        try {
            val helper = BackupHelper(applicationContext)
            helper.autoBackup()
            Preferences.setDbBackupDate(applicationContext, now)
            Result.success()
        } catch (e: Exception) {
            ErrorReporter.report(applicationContext, e, listOf("AUTO_BACKUP_EXCEPTION"))
            // The exception is reported and the work ends as failure, not retry, so WorkManager
            // does not rerun it and the backup date stays unchanged.
            Result.failure()
        }
    }

    companion object {
        /**
         * Starts a BackupWorker.
         */
        fun enqueueBackup(context: Context) {
            val request = OneTimeWorkRequest.Builder(BackupWorker::class.java).build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                "BackupWork",
                ExistingWorkPolicy.REPLACE,
                request
            )
        }
    }
}
