/*
 * Schedules an RTC alarm that wakes the device and may fire while it idles in Doze.
 */
package LR

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

/**
 * Sets exact wake-up alarms.
 */
object AlarmHelper {
    @JvmStatic
    fun setAlarm(context: Context, time: Long, pendingIntent: PendingIntent) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // From Android 12 on, exact alarms need permission. Without it the inexact call is used,
        // and it may be delivered late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        }
    }
}
