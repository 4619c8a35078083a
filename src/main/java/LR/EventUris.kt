/*
 * Lists the content URIs of the events provider, each made of the provider base plus one path. The
 * three helper methods return existing constants under other names: dueUri the plain events URI,
 * unsyncedUri the uid one, and syncedUri the source-id one.
 */
package LR

import android.net.Uri

/**
 * The URIs that EventsProvider matches.
 */
class EventUris {
    companion object {
        private const val BASE = "content://com.welrolix.LifeReminders.Providers.EventsProvider/"

        @JvmField val CONTENT_URI: Uri = Uri.parse(BASE + "events")
        @JvmField val CONTENT_LIST_URI: Uri = Uri.parse(BASE + "events_list")
        @JvmField val CONTENT_GROUP_URI: Uri = Uri.parse(BASE + "events_categories")
        @JvmField val CONTENT_BY_CATEGORY_URI: Uri = Uri.parse(BASE + "events_by_categories")
        @JvmField val CONTENT_COUNT_URI: Uri = Uri.parse(BASE + "events_by_date")
        @JvmField val JOINED_URI: Uri = Uri.parse(BASE + "events_search")
        @JvmField val UID_URI: Uri = Uri.parse(BASE + "reminder_uid")
        @JvmField val SOURCE_ID_URI: Uri = Uri.parse(BASE + "reminder_sourceid")

        @JvmStatic fun dueUri(): Uri = CONTENT_URI
        @JvmStatic fun unsyncedUri(): Uri = UID_URI
        @JvmStatic fun syncedUri(): Uri = SOURCE_ID_URI
    }
}
