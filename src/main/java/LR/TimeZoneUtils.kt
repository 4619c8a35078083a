package LR

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

object TimeZoneUtils {
    /** Moves a time to the same wall-clock time in another zone; a null zone is the device's. */
    @JvmStatic
    fun convert(fromZone: String?, millis: Long, toZone: String?): Long {
        // ZoneId.of throws for an unknown zone id. A null or empty id means the device zone.
        val from = if (fromZone.isNullOrEmpty()) ZoneId.systemDefault() else ZoneId.of(fromZone)
        val to = if (toZone.isNullOrEmpty()) ZoneId.systemDefault() else ZoneId.of(toZone)
        // When the wall-clock time falls in a gap of the target zone, atZone moves it later by the
        // length of the gap. In an overlap, the earlier offset is used.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), from).atZone(to).toInstant().toEpochMilli()
    }
}
