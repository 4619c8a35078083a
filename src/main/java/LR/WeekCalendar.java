/*
 * Supplies weekday names and day colors for a week view. dayNames is built once when the class
 * loads, and getDayName indexes it by day number, 1 for Sun through 7 for Sat. nextDay steps a day
 * number forward by mode, and the color methods choose a color from the weekend and highlight
 * flags or read it from app resources.
 */
package LR;

import android.content.Context;

import com.welrolix.LifeReminders.R;

public abstract class WeekCalendar {
    /**
     * Indices 0, 8 and 9 are never filled, so they stay null.
     */
    public static final String[] dayNames = createDayNames();

    /**
     * A highlighted day gets a fixed packed color. Otherwise both branches read the same resource,
     * so isWeekend does not change the result.
     */
    public static int getPrimaryTextColor(Context context, boolean isWeekend, boolean isHighlighted) {
        if (isHighlighted) {
            return -7816312;
        }
        return isWeekend ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.white);
    }

    public static int getPinkColorThree(Context context, boolean z) {
        return context.getResources().getColor(R.color.pink_color_3);
    }

    public static int getBackgroundColor(Context context, boolean isWeekend, boolean isHighlighted) {
        if (isHighlighted) {
            return -16768512;
        }
        // Weekend and highlighted days share one fixed color; other weekdays read pink_color_1.
        return isWeekend ? -16768512 : context.getResources().getColor(R.color.pink_color_1);
    }

    public static int getPinkColorFive(Context context, boolean z) {
        return context.getResources().getColor(R.color.pink_color_5);
    }

    // Mode 1 adds one day; mode 2 adds two days and falls back to 1 past 7; any other mode gives -1.
    public static int nextDay(int value, int mode) {
        // Traces: nextDay(5, 2) gives 7, nextDay(6, 2) gives 8, which wraps to 1, and nextDay(3,
        // 1) gives 4. Mode 1 skips the wrap check, so nextDay(7, 1) gives 8. Any other mode keeps
        // -1, which is below 7 and so is returned as is.
        int next = mode == 2 ? value + 2 : -1;
        if (next > 7) {
            next = 1;
        }
        if (mode == 1) {
            next = value + 1;
        }
        return next;
    }

    public static String getDayName(int value) {
        // Days 1 to 7 give a name, and 0, 8 or 9 give null. Any index below 0 or above 9 throws
        // ArrayIndexOutOfBoundsException.
        return dayNames[value];
    }

    public static String[] createDayNames() {
        String[] rv = new String[10];
        rv[1] = "Sun";
        rv[2] = "Mon";
        rv[3] = "Tue";
        rv[4] = "Wed";
        rv[5] = "Thu";
        rv[6] = "Fri";
        rv[7] = "Sat";
        return rv;
    }
}
