/*
 * Copies a cursor into an in-memory MatrixCursor and looks up column indices by name.
 * findColumnIndex tries the plain name, then the backtick-quoted name, then
 * findColumnIndexFallback, which gives -1. getColumnIndexOrThrow builds on findColumnIndex and
 * throws when every lookup fails.
 */
package LR

import android.database.Cursor
import android.database.MatrixCursor

import kotlin.io.use

/** Utility methods for dealing with Cursor. */
object CursorUtils {

    @JvmStatic
    fun copyCursor(c: Cursor): Cursor {
        // use closes the source cursor when this block ends, even on an exception, so only the
        // returned copy stays usable.
        c.use {
            val cursor = MatrixCursor(c.columnNames, c.count)
            // moveToNext starts from the cursor's current position, so rows before it are not
            // copied.
            while (c.moveToNext()) {
                val row = arrayOfNulls<Any>(c.columnCount)
                for (i in row.indices) {
                    // Each value is read with the getter for its stored type, and an unknown type
                    // throws.
                    when (c.getType(i)) {
                        Cursor.FIELD_TYPE_NULL -> row[i] = null
                        Cursor.FIELD_TYPE_INTEGER -> row[i] = c.getLong(i)
                        Cursor.FIELD_TYPE_FLOAT -> row[i] = c.getDouble(i)
                        Cursor.FIELD_TYPE_STRING -> row[i] = c.getString(i)
                        Cursor.FIELD_TYPE_BLOB -> row[i] = c.getBlob(i)
                        else -> throw IllegalStateException()
                    }
                }
                cursor.addRow(row)
            }
            return cursor
        }
    }

    /**
     * Always returns -1.
     */
    @JvmStatic
    fun findColumnIndexFallback(cursor: Cursor, name: String): Int {
        return -1
    }

    /**
     * Return columnIndex if available, otherwise try the backtick-quoted column name.
     */
    @JvmStatic
    fun findColumnIndex(c: Cursor, name: String): Int {
        val columnIndex = c.getColumnIndex(name)
        if (columnIndex >= 0) {
            return columnIndex
        }
        // For example, the name id is retried as `id`.
        val fallbackIndex = c.getColumnIndex("`$name`")
        return if (fallbackIndex >= 0) fallbackIndex else findColumnIndexFallback(c, name)
    }

    /**
     * Return columnIndex if available, otherwise throw listing the available columns.
     */
    @JvmStatic
    fun getColumnIndexOrThrow(c: Cursor, name: String): Int {
        val columnIndex = findColumnIndex(c, name)
        if (columnIndex >= 0) {
            return columnIndex
        }
        // This stays "unknown" if reading the column names throws.
        var availableColumns = "unknown"
        try {
            val array = c.columnNames
            availableColumns = array.joinToString()
        } catch (e: Exception) {
            // ignore
        }
        throw IllegalArgumentException("column '$name' does not exist. Available columns: $availableColumns")
    }
}
