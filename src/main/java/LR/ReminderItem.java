/*
 * Holds one reminder row read from a database cursor and supplies display colors with fallbacks.
 * Call loadFromCursor first to fill the fields; resolveColor and getForegroundColor then replace
 * unset colors.
 */
package LR;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import com.welrolix.LifeReminders.R;

public class ReminderItem {

    // ========= Properties

    public int actionType;
    public Integer color;
    public Integer colorForeground;
    public int id;
    public String iconName;
    public String label;
    public Long scheduleTime;

    // ========= Constructor

    public ReminderItem() {
    }

    // ========= Methods

    public Integer resolveColor(Context mContext) {
        // A null or 0 color falls back to the orange color resource, so 0 can never be used as a
        // chosen color.
        return !(color == null || color == 0) ? color : mContext.getResources().getColor(R.color.colorOrange);
    }

    public Integer getForegroundColor() {
        // Returns white when the foreground is null, 0, or equal to the raw color field, so it
        // never returns a foreground equal to the stored background. The check compares against
        // color, not resolveColor's result, so a null color never matches.
        return !(colorForeground == null || colorForeground.equals(color) || colorForeground == 0) ? colorForeground : Color.WHITE;
    }

    public int getActionType() {
        return actionType;
    }

    public String getIconName() {
        return iconName;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Long getScheduleTime() {
        return scheduleTime;
    }

    /**
     * Reads the cursor's current row, so the caller must position it first. getColumnIndexOrThrow
     * throws IllegalArgumentException if any named column is absent. Because getInt returns a
     * primitive, color and colorForeground are never null after loading, and the fallbacks above
     * handle a 0.
     */
    public void loadFromCursor(Cursor cursor) {

        this.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        this.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("label")));
        // The column is read under the name "sheduleTime" exactly as written. The primitive long
        // is boxed into the Long field.
        this.setScheduleTime(cursor.getLong(cursor.getColumnIndexOrThrow("sheduleTime")));
        this.actionType = cursor.getInt(cursor.getColumnIndexOrThrow("actionType"));
        this.color = cursor.getInt(cursor.getColumnIndexOrThrow("CAT_COLOR"));
        this.colorForeground = cursor.getInt(cursor.getColumnIndexOrThrow("CAT_COLOR_FOREGROUND"));
        this.setIconName(cursor.getString(cursor.getColumnIndexOrThrow("CAT_ICON_NAME")));
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setScheduleTime(Long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }


}
