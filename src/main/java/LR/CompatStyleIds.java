/*
 * Holds named int constants for other code to reference; all but the last are compile-time
 * constants.
 */
package LR;

public abstract class CompatStyleIds {

    public static final int TextAppearance_Compat_Notification = 2131886629;
    public static final int TextAppearance_Compat_Notification_Info = 2131886630;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131886632;
    public static final int TextAppearance_Compat_Notification_Time = 2131886635;
    public static final int TextAppearance_Compat_Notification_Title = 2131886637;
    public static final int Widget_Compat_NotificationActionContainer = 2131887009;
    public static final int Widget_Compat_NotificationActionText = 2131887010;
    /**
     * Set in the static block rather than inline, so it is read at runtime and cannot be a switch
     * case label.
     */
    public static final int Widget_Support_CoordinatorLayout;

    static {
        Widget_Support_CoordinatorLayout = 2131887319;
    }
}
