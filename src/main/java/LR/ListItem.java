/*
 * Holds the data of one list row: id, title, optional summary, an icon as a drawable or a resource
 * id, and a selectable flag; constructors chain to fill them.
 */
package LR;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ListItem {

    public int itemId;
    public String title;
    public String summary;
    public Drawable icon;
    public int iconResId;
    public boolean selectable;

    /**
     * Summary-only row: id 0, no title, icon resource id -1, not selectable.
     */
    public ListItem(String summary) {
        this(0, null, -1, false);
        this.summary = summary;
    }

    public ListItem(int itemId, String title, int iconResId, boolean selectable) {
        this.itemId = itemId;
        this.title = title;
        this.iconResId = iconResId;
        this.selectable = selectable;
    }

    /**
     * The title is looked up from the string resource after chaining, so context must be non-null.
     */
    public ListItem(Context context, int itemId, int stringResId, int iconResId, boolean selectable) {
        this(itemId, null, iconResId, selectable);
        this.title = context.getString(stringResId);
    }

    /**
     * Stores iconResId as -1, the same value the summary-only constructor uses, since the icon
     * here is a drawable.
     */
    public ListItem(int itemId, String title, Drawable icon, boolean selectable) {
        this.itemId = itemId;
        this.title = title;
        this.iconResId = -1;
        setIcon(icon);
        this.selectable = selectable;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
