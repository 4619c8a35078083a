/*
 * Collects int constants named after notification and compat button dimensions, so code can refer
 * to them by name. Most fields are set with constant expressions in their declarations. Two are
 * blank finals that the static block sets instead.
 */
package LR;

public abstract class NotificationDimens {
    public static final int compat_button_inset_horizontal_material = 2131165302;
    public static final int compat_button_inset_vertical_material = 2131165303;
    public static final int compat_button_padding_horizontal_material = 2131165304;
    public static final int compat_button_padding_vertical_material = 2131165305;
    public static final int compat_control_corner_material = 2131165306;
    /**
     * A blank final set only in the static block below, so it is not a compile-time constant. Code
     * that uses it reads the field at run time, which loads and initializes this class. The
     * constant-initialized fields are instead copied into the classes that use them when those
     * classes are compiled.
     */
    public static final int compat_notification_large_icon_max_height;
    public static final int compat_notification_large_icon_max_width;
    public static final int notification_action_icon_size = 2131166059;
    public static final int notification_action_text_size = 2131166060;
    public static final int notification_big_circle_margin = 2131166061;
    public static final int notification_content_margin_start = 2131166062;
    public static final int notification_large_icon_height = 2131166063;
    public static final int notification_large_icon_width = 2131166064;
    public static final int notification_main_column_padding_top = 2131166065;
    public static final int notification_media_narrow_margin = 2131166066;
    public static final int notification_right_icon_size = 2131166067;
    public static final int notification_right_side_padding_top = 2131166068;
    public static final int notification_small_icon_background_padding = 2131166069;
    public static final int notification_small_icon_size_as_large = 2131166070;
    public static final int notification_subtext_size = 2131166071;
    public static final int notification_top_pad = 2131166072;
    public static final int notification_top_pad_large_text = 2131166073;

    static {
        // Java requires each blank final to be assigned exactly once before this block ends;
        // leaving one out is a compile error.
        compat_notification_large_icon_max_height = 2131165307;
        compat_notification_large_icon_max_width = 2131165308;
    }
}
