/*
 * Holds one Categories row in memory and converts it both ways. loadFromCursor reads every column
 * by name, and toContentValues writes the same columns back, all except _id. A new entry starts
 * with a fresh uid and default colours; initDefaults fills a creation date and flags that are
 * still unset. touchModified stamps the modification time and zone and clears synced. Colours may
 * be null: a database NULL is kept as null, and getColor(Context) and getIconColor substitute
 * their defaults for it.
 */
package LR;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.welrolix.LifeReminders.R;
import android.database.Cursor;

import java.util.Calendar;

/**
 * A row of the Categories table.
 */
public class CategoryEntry {
    /**
     * Null until the entry is loaded from a cursor or built with an id. toContentValues never
     * writes it, so it is absent from inserts and updates built from those values.
     */
    private Integer id;
    /** A new category has its uid, and the default colours, from the start. */
    private String uid = Logger.generateUid();
    private String userId;
    private String label = "";
    private String ringtone = "";
    private String iconName = "";
    /**
     * Non-null at the start, so getColor(Context) uses the colour resource only after a NULL was
     * loaded or setColor(null) was called.
     */
    private Integer color = 0xFFEF6C00;
    private Integer colorForeground = Color.WHITE;
    /**
     * 0 means unset: initDefaults replaces it with the default settings flags.
     */
    private int flags;
    private boolean readOnly;
    private boolean deleted;
    private boolean synced;
    private long creationDate;
    private long lastModified;
    /**
     * Set only by loadFromCursor and touchModified, so a new, untouched entry writes null for
     * time_zone and 0 for last_modified.
     */
    private String timeZone;

    public CategoryEntry() {
    }

    public CategoryEntry(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /** The category colour, or the default orange when none is set. */
    public int getColor(Context context) {
        // Takes a Context because the fallback is a colour resource, resolved through that
        // context.
        return color != null ? color : ContextCompat.getColor(context, R.color.colorOrange);
    }

    /** The colour of the category icon: its foreground colour, or white. */
    public int getIconColor() {
        return colorForeground != null ? colorForeground : Color.WHITE;
    }

    public void loadFromCursor(Cursor c) {
        // getColumnIndexOrThrow makes a cursor that lacks any of these columns throw
        // IllegalArgumentException, so the query must select all of them.
        id = c.getInt(c.getColumnIndexOrThrow("_id"));
        uid = c.getString(c.getColumnIndexOrThrow("uid"));
        userId = c.getString(c.getColumnIndexOrThrow("user_id"));
        label = c.getString(c.getColumnIndexOrThrow("label"));
        ringtone = c.getString(c.getColumnIndexOrThrow("ringtone"));
        iconName = c.getString(c.getColumnIndexOrThrow("icon_name"));
        int colorIdx = c.getColumnIndexOrThrow("color");
        // Checking isNull first keeps a NULL colour as null. getInt alone may read it as 0, a
        // transparent colour.
        color = c.isNull(colorIdx) ? null : c.getInt(colorIdx);
        int foregroundIdx = c.getColumnIndexOrThrow("color_foreground");
        colorForeground = c.isNull(foregroundIdx) ? null : c.getInt(foregroundIdx);
        flags = c.getInt(c.getColumnIndexOrThrow("flags"));
        // These booleans are true only for a stored 1, so any other number reads as false.
        readOnly = c.getInt(c.getColumnIndexOrThrow("is_readonly")) == 1;
        deleted = c.getInt(c.getColumnIndexOrThrow("is_deleted")) == 1;
        synced = c.getInt(c.getColumnIndexOrThrow("id_sync")) == 1;
        creationDate = c.getLong(c.getColumnIndexOrThrow("creation_date"));
        lastModified = c.getLong(c.getColumnIndexOrThrow("last_modified"));
        timeZone = c.getString(c.getColumnIndexOrThrow("time_zone"));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("user_id", userId);
        values.put("label", label);
        values.put("ringtone", ringtone);
        values.put("icon_name", iconName);
        // A null Integer is stored as SQL NULL, and loadFromCursor reads it back as null.
        values.put("color", color);
        values.put("color_foreground", colorForeground);
        values.put("flags", flags);
        values.put("is_readonly", readOnly ? 1 : 0);
        values.put("is_deleted", deleted ? 1 : 0);
        values.put("id_sync", synced ? 1 : 0);
        values.put("creation_date", creationDate);
        values.put("last_modified", lastModified);
        values.put("time_zone", timeZone);
        return values;
    }

    /** A new category gets a uid, a creation date and the default reminder settings. */
    public void initDefaults() {
        // The field initializer already gives a uid, so this branch runs only after setUid with
        // null or an empty string, or after a row with a NULL or empty uid was loaded.
        if (uid == null || uid.isEmpty()) {
            uid = Logger.generateUid();
        }
        // 0 means unset: a loaded row with creation_date 0 gets the current time in milliseconds
        // here.
        if (creationDate == 0) {
            creationDate = Calendar.getInstance().getTimeInMillis();
        }
        // A category whose flags are all clear cannot be told apart from an unset one, so it also
        // receives the default flags.
        if (flags == 0) {
            flags = Reminder.FLAG_SETTINGS_DEFAULTS;
        }
    }

    /** Any change marks the category unsynced. */
    public void touchModified() {
        // One Calendar supplies both the time and the zone id, so the two describe the same
        // moment.
        Calendar now = Calendar.getInstance();
        lastModified = now.getTimeInMillis();
        timeZone = now.getTimeZone().getID();
        synced = false;
    }

    public Integer getId() { return id; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getRingtone() { return ringtone; }
    public void setRingtone(String ringtone) { this.ringtone = ringtone; }
    public String getIconName() { return iconName; }
    public void setIconName(String iconName) { this.iconName = iconName; }
    /**
     * Unlike getColor(Context), this may return null.
     */
    public Integer getColor() { return color; }
    public void setColor(Integer color) { this.color = color; }
    public Integer getColorForeground() { return colorForeground; }
    public void setColorForeground(Integer colorForeground) { this.colorForeground = colorForeground; }
    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }
    public boolean isReadOnly() { return readOnly; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
    public boolean isSynced() { return synced; }
    public long getCreationDate() { return creationDate; }
    public long getLastModified() { return lastModified; }
    public void setSynced(boolean synced) { this.synced = synced; }
}
