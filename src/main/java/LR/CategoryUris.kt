/*
 * Holds the two content URIs of the category provider, one for the categories path and one for
 * categories_uid.
 */
package LR

import android.net.Uri
import android.provider.BaseColumns

object CategoryUris : BaseColumns {

    @JvmField
    val CATEGORIES_URI: Uri = Uri.parse("content://com.welrolix.LifeReminders.Providers.CategoryProvider/categories")

    @JvmField
    val CATEGORIES_UID_URI: Uri = Uri.parse("content://com.welrolix.LifeReminders.Providers.CategoryProvider/categories_uid")
}
