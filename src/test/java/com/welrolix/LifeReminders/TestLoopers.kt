package com.welrolix.LifeReminders

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Runs the main looper a few times, so work finished on other threads is delivered. */
fun settle() {
    // Each round sleeps 50 ms so other threads can post, then runs what they posted: 15 rounds
    // take about 0.75 s.
    repeat(15) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Runs the main looper until the check holds (loaders and workers run on other threads), for at most 10 s. */
fun <T> eventually(check: () -> T): T {
    // The 10 s deadline is checked only after a failed check. So the check always runs at least
    // once, and the last failure is rethrown.
    val end = System.currentTimeMillis() + 10000
    while (true) {
        try {
            return check()
        } catch (e: AssertionError) {
            if (System.currentTimeMillis() > end) throw e
            settle()
        }
    }
}

/**
 * WorkManager is a static singleton: this gives the test's Application its own. Its process is
 * named, since the host's application info does not always name it and WorkManager runs work at
 * once only in the app's own process.
 */
fun useFreshWorkManager(context: Context) {
    // Without a process name matching the package, work could be held back instead of run.
    val configuration = Configuration.Builder().setDefaultProcessName(context.packageName).build()
    // setDelegate replaces the singleton that WorkManager.getInstance returns, for every caller.
    WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
}

/** The active network reaches the internet. */
fun online(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    val internet = ShadowNetworkCapabilities.newInstance()
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // The capability is set on whichever network is active, so code that checks the active network
    // sees internet.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
}
