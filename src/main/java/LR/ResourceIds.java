/*
 * Holds int values as public static final fields that other classes read through the class name.
 * Most are constant expressions with an inline initializer, which the compiler copies into each
 * class that uses them. The rest are blank finals that get their values in the static initializer
 * at the end, so reading one goes through the field and triggers class initialization. The class
 * has no instance state and no methods.
 */
package LR;

/**
 * Declared abstract so it cannot be created with new; with no constructor written, the implicit
 * one only matters to a subclass, and every member here is static, so an instance would carry
 * nothing.
 */
public abstract class ResourceIds {
    /**
     * This field and the next three have no initializer, so they are not constant expressions.
     * They cannot serve as switch case labels or annotation values, and they hold 0 only before
     * the static block runs, which a caller can observe solely through a class-initialization
     * cycle.
     */
    public static final int zg_general_no_connection_message;
    public static final int view_article_html_body;
    public static final int view_article_seperator;
    public static final int view_article_attachments_error;
    /**
     * An inline constant: a class that reads it compiles the value 2131820752 into its own
     * bytecode. A changed value therefore reaches that class only after it is recompiled, and the
     * read does not trigger initialization of this class.
     */
    public static final int help_see_all_n_articles_label = 2131820752;
    /**
     * Numeric order does not follow declaration order: this value, 2131820751, is one below the
     * field above. No field here is computed from another, so neither order affects any value.
     */
    public static final int help_see_all_articles_label = 2131820751;
    public static final int support_activity_title = 2131821490;
    public static final int support_conversations_menu = 2131821494;

/**
 * From here on, inline constants and blank finals are interleaved. A field is a compile-time
 * constant only when its declaration carries an initializer, so turning one kind into the other
 * changes how callers compile against it.
 */
public static final int abc_action_bar_home_description = 2131820545;
public static final int abc_action_bar_up_description = 2131820546;
public static final int abc_action_menu_overflow_description = 2131820547;
public static final int abc_action_mode_done = 2131820548;
public static final int abc_activity_chooser_view_see_all = 2131820549;
public static final int abc_activitychooserview_choose_application = 2131820550;
public static final int abc_capital_off = 2131820551;
public static final int abc_capital_on = 2131820552;
public static final int abc_menu_alt_shortcut_label = 2131820553;
public static final int abc_menu_ctrl_shortcut_label = 2131820554;
public static final int abc_menu_delete_shortcut_label = 2131820555;
public static final int abc_menu_enter_shortcut_label = 2131820556;
public static final int abc_menu_function_shortcut_label = 2131820557;
public static final int abc_menu_meta_shortcut_label = 2131820558;
public static final int abc_menu_shift_shortcut_label = 2131820559;
public static final int abc_menu_space_shortcut_label = 2131820560;
public static final int abc_menu_sym_shortcut_label = 2131820561;
public static final int abc_prepend_shortcut_label = 2131820562;
public static final int abc_search_hint = 2131820563;
public static final int abc_searchview_description_clear = 2131820564;
public static final int abc_searchview_description_query = 2131820565;
public static final int abc_searchview_description_search = 2131820566;
public static final int abc_searchview_description_submit = 2131820567;
public static final int abc_searchview_description_voice = 2131820568;
public static final int abc_shareactionprovider_share_with = 2131820569;
public static final int abc_shareactionprovider_share_with_application = 2131820570;
public static final int abc_toolbar_collapse_description = 2131820571;
public static final int appbar_scrolling_view_behavior = 2131820578;
public static final int bottom_sheet_behavior = 2131820630;
public static final int character_counter_content_description = 2131820648;
public static final int character_counter_overflowed_content_description = 2131820649;
public static final int character_counter_pattern = 2131820650;
public static final int clear_text_end_icon_content_description = 2131820652;
public static final int error_icon_content_description = 2131820713;
public static final int exposed_dropdown_menu_content_description = 2131820724;
public static final int fab_transformation_scrim_behavior = 2131820725;
public static final int fab_transformation_sheet_behavior = 2131820726;
/**
 * Blank final: its value 2131820750, set in the static block, falls between
 * help_search_no_results_label (2131820749) and help_see_all_articles_label (2131820751). Unlike
 * those two, it is read at run time and cannot be a case label.
 */
public static final int help_search_subtitle_format;
public static final int hide_bottom_view_on_scroll_behavior = 2131820753;
public static final int icon_content_description = 2131820767;
public static final int item_view_role_description = 2131820771;
public static final int password_toggle_content_description = 2131821088;
public static final int path_password_eye = 2131821089;
public static final int path_password_eye_mask_strike_through = 2131821090;
public static final int path_password_eye_mask_visible = 2131821091;
public static final int path_password_strike_through = 2131821092;
public static final int search_menu_title = 2131821428;
public static final int status_bar_notification_info_overflow = 2131821449;
/**
 * Blank, like the five support_ fields after the next one. The inline
 * support_articles_list_fragment_no_articles_found (2131821492) sits numerically between this
 * field's 2131821491 and the 2131821493 of support_categories_list_fragment_error_message, so one
 * numeric run mixes both kinds.
 */
public static final int support_articles_list_fragment_error_message;
public static final int support_articles_list_fragment_no_articles_found = 2131821492;
public static final int support_categories_list_fragment_error_message;
public static final int support_help_search_no_results_label;
public static final int support_help_see_all_articles_label;
public static final int support_help_see_all_n_articles_label;
/**
 * Last of the blank support_ run; its value 2131821498 is the highest of the six, all assigned in
 * the static block.
 */
public static final int support_sections_list_fragment_error_message;

/**
 * Inline, while zs_view_article_error and zs_view_article_loaded_accessibility just below are
 * blank; their static values 2131821587 and 2131821588 lead directly up to this field's
 * 2131821589.
 */
public static final int zs_view_article_loading_title = 2131821589;
public static final int zs_view_article_error;
public static final int zs_view_article_loaded_accessibility;
public static final int articles_list_fragment_error_message = 2131820579;
public static final int articles_list_fragment_no_articles_found = 2131820580;
public static final int belvedere_image_stream_title = 2131820589;
public static final int belvedere_image_stream_unknown_app = 2131820590;
public static final int belvedere_image_stream_file_too_large = 2131820588;
public static final int belvedere_fam_desc_expand_fam = 2131820585;
public static final int belvedere_fam_desc_collapse_fam = 2131820584;
public static final int belvedere_fam_desc_open_gallery = 2131820586;
public static final int belvedere_dialog_camera = 2131820582;
public static final int belvedere_dialog_gallery = 2131820583;
public static final int material_clock_display_divider = 2131820852;
public static final int material_hour_selection = 2131820855;
public static final int material_minute_selection = 2131820857;
public static final int mtrl_badge_numberless_content_description = 2131821003;
public static final int mtrl_chip_close_icon_content_description = 2131821015;
public static final int sections_list_fragment_error_message = 2131821433;
public static final int zg_general_contact_us_button_label_accessibility = 2131821548;
/**
 * This field and the next five are blank. Together with the three after zui_bot_label, they form
 * the zs_help_center and zs_view_article accessibility fields, whose values lie between 2131821561
 * and 2131821596 and are set in the static block.
 */
public static final int zs_help_center_content_loaded_accessibility;
public static final int zs_help_center_search_loaded_accessibility;
public static final int zs_view_article_vote_yes_accessibility;
public static final int zs_view_article_vote_no_accessibility;
public static final int zs_view_article_voted_yes_accessibility_announce;
public static final int zs_view_article_voted_no_accessibility_announce;
public static final int zui_default_bot_name = 2131821606;
public static final int zui_bot_label = 2131821601;
/**
 * Blank again, after two inline zui_ fields; a caller that needs a constant expression cannot use
 * this field or the two after it.
 */
public static final int zs_view_article_voted_failed_accessibility_announce;
public static final int zs_view_article_vote_yes_remove_accessibility;
public static final int zs_view_article_vote_no_remove_accessibility;
public static final int zui_toolbar_title = 2131821632;
public static final int zui_label_reconnecting = 2131821617;
public static final int zui_label_reconnecting_failed = 2131821618;
public static final int zui_label_tap_retry = 2131821621;
public static final int zui_label_failed = 2131821616;
public static final int zui_hint_type_message = 2131821612;
public static final int zui_attachment_indicator_accessibility = 2131821597;
public static final int zui_attachment_indicator_no_attachments_selected_accessibility = 2131821599;
public static final int zui_attachment_indicator_one_attachments_selected_accessibility = 2131821600;
public static final int zui_attachment_indicator_n_attachments_selected_accessibility = 2131821598;
/**
 * The only zui_ field without an initializer; it gets 2131821631, the last value assigned in the
 * static block.
 */
public static final int zui_retry_button_label;
public static final int zui_message_log_default_visitor_name = 2131821625;
public static final int zui_message_log_message_failed_to_send = 2131821628;
public static final int zui_dialog_email_hint = 2131821608;
public static final int zui_dialog_email_error = 2131821607;
public static final int zui_failed_message_copy = 2131821609;
public static final int zui_failed_message_delete = 2131821610;
public static final int zui_failed_message_retry = 2131821611;
public static final int zui_label_dialog_retry_btn = 2131821615;
public static final int zui_label_dialog_delete_btn = 2131821614;
public static final int zui_message_log_attachment_sending_failed = 2131821624;
public static final int zui_message_log_message_attachment_type_not_supported = 2131821626;
public static final int zui_message_log_message_file_exceeds_max_size = 2131821629;
public static final int belvedere_sdk_fpa_suffix_v2 = 2131820592;
public static final int zui_message_log_article_suggestion_message = 2131821623;
public static final int zui_message_log_message_attachments_not_supported = 2131821627;
public static final int zui_unable_open_file = 2131821633;
public static final int zui_label_sent = 2131821620;
public static final int zui_label_send = 2131821619;
public static final int categories_list_fragment_error_message = 2131820647;

/**
 * From here to the end of the field list, every field has an initializer, so all of them are
 * inlined into callers.
 */
public static final int mtrl_picker_text_input_day_abbr = 2131821047;
public static final int mtrl_picker_text_input_month_abbr = 2131821048;
public static final int mtrl_picker_text_input_year_abbr = 2131821049;
public static final int mtrl_picker_navigate_to_year_description = 2131821035;
public static final int mtrl_picker_cancel = 2131821023;
public static final int mtrl_picker_confirm = 2131821024;
public static final int material_motion_easing_accelerated = 2131820859;
public static final int material_motion_easing_decelerated = 2131820860;
public static final int material_motion_easing_linear = 2131820862;
public static final int material_motion_easing_standard = 2131820863;
public static final int mtrl_picker_invalid_format = 2131821030;
public static final int mtrl_picker_invalid_format_example = 2131821031;
public static final int mtrl_picker_invalid_format_use = 2131821032;
public static final int mtrl_picker_invalid_range = 2131821033;
public static final int mtrl_picker_out_of_range = 2131821036;
public static final int mtrl_picker_date_header_selected = 2131821025;
public static final int mtrl_picker_date_header_title = 2131821026;
public static final int mtrl_picker_date_header_unselected = 2131821027;
public static final int mtrl_picker_day_of_week_column_header = 2131821028;
public static final int mtrl_picker_range_header_only_start_selected = 2131821038;
public static final int mtrl_picker_range_header_only_end_selected = 2131821037;
public static final int mtrl_picker_range_header_selected = 2131821039;
public static final int mtrl_picker_range_header_title = 2131821040;
public static final int mtrl_picker_range_header_unselected = 2131821041;
public static final int mtrl_picker_save = 2131821042;
public static final int mtrl_picker_text_input_date_hint = 2131821044;
public static final int mtrl_picker_text_input_date_range_start_hint = 2131821046;
public static final int mtrl_picker_text_input_date_range_end_hint = 2131821045;
public static final int mtrl_picker_toggle_to_day_selection = 2131821052;
public static final int mtrl_picker_toggle_to_text_input_mode = 2131821053;
public static final int mtrl_picker_toggle_to_year_selection = 2131821054;
public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821051;
public static final int mtrl_picker_a11y_prev_month = 2131821019;
public static final int mtrl_picker_a11y_next_month = 2131821018;
public static final int mtrl_picker_announce_current_selection = 2131821021;
public static final int material_slider_range_end = 2131820864;
public static final int material_slider_range_start = 2131820865;
public static final int material_clock_toggle_content_description = 2131820853;
public static final int material_hour_suffix = 2131820856;
public static final int material_minute_suffix = 2131820858;
public static final int material_motion_easing_emphasized = 2131820861;
public static final int material_timepicker_am = 2131820867;
public static final int material_timepicker_pm = 2131820871;
public static final int material_timepicker_hour = 2131820869;
public static final int material_timepicker_minute = 2131820870;
public static final int material_timepicker_clock_mode_description = 2131820868;
public static final int material_timepicker_text_input_mode_description = 2131820873;
public static final int mtrl_exceed_max_badge_number_content_description = 2131821016;
public static final int material_timepicker_select_time = 2131820872;
public static final int belvedere_stream_item_select_file_desc = 2131820594;
public static final int belvedere_stream_item_select_image_desc = 2131820595;
public static final int belvedere_stream_item_camera_tile_desc = 2131820593;
public static final int belvedere_stream_item_unselect_file_desc = 2131820596;
public static final int belvedere_stream_item_unselect_image_desc = 2131820597;
public static final int belvedere_fam_desc_open_google_photos = 2131820587;
public static final int belvedere_permissions_denied = 2131820591;
public static final int belvedere_toolbar_desc_collapse = 2131820598;
public static final int help_search_no_results_label = 2131820749;
public static final int zui_button_label_yes = 2131821603;
public static final int zui_button_label_no = 2131821602;
public static final int bottomsheet_action_expand_halfway = 2131820633;
public static final int mtrl_exceed_max_badge_number_suffix = 2131821017;
public static final int view_article_vote_prompt = 2131821534;
public static final int zui_cell_text_suggested_article_header = 2131821604;
public static final int zui_cell_text_suggested_articles_header = 2131821605;
public static final int zui_label_connecting = 2131821613;
public static final int zui_message_log_article_opened_formatter = 2131821622;
public static final int zui_message_log_transfer_option_selection_formatter = 2131821630;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Each blank final above must be definitely assigned exactly once by the end of this
        // block, or compilation fails; all 23 are assigned here, one line each. The block runs
        // once, when the class is first initialized, for example by a read of one of these blank
        // fields, and finishes before that read returns.
        help_search_subtitle_format = 2131820750;
        support_articles_list_fragment_error_message = 2131821491;
        support_categories_list_fragment_error_message = 2131821493;
        support_help_search_no_results_label = 2131821495;
        support_help_see_all_articles_label = 2131821496;
        support_help_see_all_n_articles_label = 2131821497;
        support_sections_list_fragment_error_message = 2131821498;
        view_article_attachments_error = 2131821531;
        view_article_html_body = 2131821532;
        view_article_seperator = 2131821533;
        // Assignments follow name order rather than declaration order, which has no effect because
        // no line here reads another field.
        zg_general_no_connection_message = 2131821549;
        zs_help_center_content_loaded_accessibility = 2131821561;
        zs_help_center_search_loaded_accessibility = 2131821562;
        zs_view_article_error = 2131821587;
        zs_view_article_loaded_accessibility = 2131821588;
        zs_view_article_vote_no_accessibility = 2131821590;
        zs_view_article_vote_no_remove_accessibility = 2131821591;
        zs_view_article_vote_yes_accessibility = 2131821592;
        zs_view_article_vote_yes_remove_accessibility = 2131821593;
        zs_view_article_voted_failed_accessibility_announce = 2131821594;
        zs_view_article_voted_no_accessibility_announce = 2131821595;
        zs_view_article_voted_yes_accessibility_announce = 2131821596;
        // As the final line of the block, this completes class initialization; any new blank final
        // needs its own assignment line here.
        zui_retry_button_label = 2131821631;
    }
}
