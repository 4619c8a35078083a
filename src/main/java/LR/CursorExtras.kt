/*
 * Attaches a Bundle of extras to a Cursor, on API level 23 and above.
 */
package LR

import android.database.Cursor
import android.os.Bundle
import androidx.annotation.RequiresApi

@RequiresApi(23)
object CursorExtras {
    @JvmStatic
    fun setCursorExtras(cursor: Cursor, extras: Bundle) {
        cursor.setExtras(extras)
    }
}
