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
    /**
     * Neither volatile nor synchronized, so activityStarted must always be called from one thread,
     * or counts can be lost.
     */
    private var startedActivities = 0

    /** Set when a settings screen recreates itself after a theme or language change. */
    @JvmStatic
    var restartRequested = false

    @Volatile
    private var ignoreDeleted = false
    @Volatile
    private var moreData = false
    @Volatile
    private var pendingSync = false
    private var parcelId = ""

    /** Items without a uid were left out of the last sync payload. */
    @JvmStatic
    var skippedItems = false

    /** Asks for another sync after each sync pass. */
    @JvmStatic
    var notifyOnSync = false

    @JvmStatic
    fun isSyncing(): Boolean = syncRunning

    /** A first sync (empty database, or asked for): deleted items are not asked for. */
    @JvmStatic
    fun isIgnoreDeleted(): Boolean = ignoreDeleted

    @JvmStatic
    fun setIgnoreDeleted(value: Boolean) {
        ignoreDeleted = value
    }

    /** The sync server has more for this device. */
    @JvmStatic
    fun setHasMoreData(value: Boolean) {
        moreData = value
    }

    /** A sync was asked for since the last pass began (see SyncStatus.markChanged), or the server has more. */
    @JvmStatic
    fun hasPendingSync(): Boolean = pendingSync || moreData

    @JvmStatic
    fun setPendingSync(value: Boolean) {
        pendingSync = value
    }

    /** The id of the last sync push message. */
    @JvmStatic
    fun getParcelId(): String = parcelId

    @JvmStatic
    fun setParcelId(value: String) {
        parcelId = value
    }

    @JvmStatic
    fun setSyncRunning(running: Boolean) {
        syncRunning = running
    }

    @JvmStatic
    fun isInForeground(): Boolean = startedActivities > 0

    @JvmStatic
    fun activityStarted(started: Boolean) {
        // Every start needs a matching stop. One stop too many takes the count to -1, and
        // isInForeground stays false until two starts follow.
        startedActivities += if (started) 1 else -1
    }

    /** The group of reminders that are due ("late"). */
    @JvmStatic
    fun getAllCategoryId(): Int = ALL_CATEGORY_ID

    /** The group of location reminders. */
    @JvmStatic
    fun getLateCategoryId(): Int = LATE_CATEGORY_ID
}
