package com.welrolix.LifeReminders.Utils.RemoteConfig

import android.content.Context
import androidx.preference.PreferenceManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Fetches the remote config after a config push marked it stale. The app reads no remote values (its
 * flags keep their defaults), so a fetch takes the stale mark off.
 */
class RemoteConfigFetcherWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // apply writes in the background, so success can be returned before the flag reaches disk.
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
            .putBoolean("remote_config_stale", false).apply()
        return Result.success()
    }

    companion object {
        fun enqueue(context: Context) {
            // Unique work keyed by the class name with KEEP: while one fetch is still pending,
            // later enqueues are dropped, so a burst of config pushes runs a single fetch.
            WorkManager.getInstance(context).enqueueUniqueWork(
                RemoteConfigFetcherWorker::class.java.name,
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(RemoteConfigFetcherWorker::class.java).build()
            )
        }
    }
}
