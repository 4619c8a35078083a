package LR

/**
 * Process-wide state: whether a sync is running, whether a screen is in the foreground, and the
 * ids of the list's extra groups.
 */
object AppState {
    private const val ALL_CATEGORY_ID = 1000000
    private const val LATE_CATEGORY_ID = 1000001

    @Volatile
    private var syncRunning = false
    private var startedActivities = 0

    /** Set when a settings screen recreates itself after a theme or language change. */
    @JvmStatic
    var restartRequested = false

    @JvmStatic
    fun isSyncing(): Boolean = syncRunning

    @JvmStatic
    fun setSyncRunning(running: Boolean) {
        syncRunning = running
    }

    @JvmStatic
    fun isInForeground(): Boolean = startedActivities > 0

    @JvmStatic
    fun activityStarted(started: Boolean) {
        startedActivities += if (started) 1 else -1
    }

    /** The group of reminders that are due ("late"). */
    @JvmStatic
    fun getAllCategoryId(): Int = ALL_CATEGORY_ID

    /** The group of location reminders. */
    @JvmStatic
    fun getLateCategoryId(): Int = LATE_CATEGORY_ID
}
