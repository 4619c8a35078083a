/*
 * Holds named int constants that other code can use in place of raw numbers; the class does
 * nothing else. Most values are set where they are declared, but three are assigned in a static
 * initializer, and that changes how the Java compiler treats references to them.
 */
package LR;

/**
 * Declared abstract, so it cannot be instantiated; every member is static and is reached through
 * the class name.
 */
public abstract class AnimResourceIds {

    /**
     * A field with a constant initializer is a compile-time constant, so javac copies its value
     * into each class that reads it; after changing a value here, recompile those classes or they
     * keep the old number.
     */
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int app_bar_elevation_anim_duration = 2131361795;
    public static final int belvedere_fam_animation_delay_subsequent_item = 2131361796;
    public static final int belvedere_fam_animation_duration = 2131361797;
    public static final int belvedere_fam_animation_rotation_angle = 2131361798;
    public static final int belvedere_image_stream_column_count = 2131361799;
    public static final int bottom_sheet_slide_duration = 2131361800;
    public static final int cancel_button_image_alpha = 2131361801;
    public static final int config_tooltipAnimTime = 2131361803;
    public static final int design_snackbar_text_max_lines = 2131361804;
    public static final int design_tab_indicator_anim_duration_ms = 2131361805;
    public static final int hide_password_duration = 2131361807;
    public static final int material_motion_duration_long_1 = 2131361837;
    public static final int material_motion_duration_long_2 = 2131361838;
    public static final int material_motion_duration_medium_1 = 2131361839;
    public static final int material_motion_duration_medium_2 = 2131361840;
    public static final int material_motion_duration_short_1 = 2131361841;
    public static final int material_motion_duration_short_2 = 2131361842;
    public static final int material_motion_path = 2131361843;
    public static final int mtrl_badge_max_character_count = 2131361844;
    public static final int mtrl_btn_anim_delay_ms = 2131361845;
    public static final int mtrl_btn_anim_duration_ms = 2131361846;
    public static final int mtrl_calendar_header_orientation = 2131361847;
    public static final int mtrl_calendar_selection_text_lines = 2131361848;
    public static final int mtrl_calendar_year_selector_span = 2131361849;
    public static final int mtrl_card_anim_delay_ms = 2131361850;
    public static final int mtrl_card_anim_duration_ms = 2131361851;
    public static final int mtrl_chip_anim_duration = 2131361852;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361861;
    public static final int show_password_duration = 2131361867;
    public static final int status_bar_notification_info_maxnum = 2131361868;
    /**
     * This field and the next two are blank finals, and the static block below must assign each
     * one exactly once or compilation fails.
     */
    public static final int zs_request_file_attachment_downloading_cell_alpha;
    public static final int zs_request_menu_send_btn_alpha_inactive;
    public static final int zs_request_message_composer_animation_duration;

    /**
     * These two have inline initializers again, so they are compile-time constants and can be used
     * as switch case labels.
     */
    public static final int zs_request_rtl_support_scale_x = 2131361872;
    public static final int zui_rtl_support_scale_x = 2131361873;

    static {
        // Because these three are assigned here and not at their declarations, they are not
        // constant variables: readers fetch them when this class initializes, and they cannot be
        // switch case labels.
        zs_request_file_attachment_downloading_cell_alpha = 2131361869;
        zs_request_menu_send_btn_alpha_inactive = 2131361870;
        zs_request_message_composer_animation_duration = 2131361871;
    }
}
