/*
 * Holds named int constants for drawable resources, one public static final field per name, which
 * other code reads through the class name. Most fields are compile-time constants with literal
 * initializers, while four are blank finals that the static initializer at the bottom assigns. The
 * class has no members besides these fields. Values increase in declaration order but with gaps
 * between groups, so no id can be worked out from a neighbour by adding an offset.
 */
package LR;

/**
 * Being abstract with only the implicit constructor, it cannot be created with new; every field is
 * reached statically.
 */
public abstract class DrawableRes {
  /**
   * A field with a literal initializer is a constant variable, so javac copies its value into each
   * class that reads it; a changed value here reaches those classes only after they are
   * recompiled. The abc_ fields from here down to abc_spinner_textfield_background_material have
   * consecutive values, 63 fields in a row.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230764;

  public static final int abc_action_bar_item_background_material = 2131230765;

  public static final int abc_btn_borderless_material = 2131230766;

  public static final int abc_btn_check_material = 2131230767;

  public static final int abc_btn_check_material_anim = 2131230768;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131230769;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230770;

  public static final int abc_btn_colored_material = 2131230771;

  public static final int abc_btn_default_mtrl_shape = 2131230772;

  public static final int abc_btn_radio_material = 2131230773;

  public static final int abc_btn_radio_material_anim = 2131230774;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230775;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230776;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230777;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230778;

  public static final int abc_cab_background_internal_bg = 2131230779;

  public static final int abc_cab_background_top_material = 2131230780;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230781;

  public static final int abc_control_background_material = 2131230782;

  public static final int abc_dialog_material_background = 2131230783;

  public static final int abc_edit_text_material = 2131230784;

  public static final int abc_ic_ab_back_material = 2131230785;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230786;

  public static final int abc_ic_clear_material = 2131230787;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230788;

  public static final int abc_ic_go_search_api_material = 2131230789;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230790;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230791;

  public static final int abc_ic_menu_overflow_material = 2131230792;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230793;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230794;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230795;

  public static final int abc_ic_search_api_material = 2131230796;

  public static final int abc_ic_voice_search_api_material = 2131230797;

  public static final int abc_item_background_holo_dark = 2131230798;

  public static final int abc_item_background_holo_light = 2131230799;

  public static final int abc_list_divider_material = 2131230800;

  public static final int abc_list_divider_mtrl_alpha = 2131230801;

  public static final int abc_list_focused_holo = 2131230802;

  public static final int abc_list_longpressed_holo = 2131230803;

  public static final int abc_list_pressed_holo_dark = 2131230804;

  public static final int abc_list_pressed_holo_light = 2131230805;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230806;

  public static final int abc_list_selector_background_transition_holo_light = 2131230807;

  public static final int abc_list_selector_disabled_holo_dark = 2131230808;

  public static final int abc_list_selector_disabled_holo_light = 2131230809;

  public static final int abc_list_selector_holo_dark = 2131230810;

  public static final int abc_list_selector_holo_light = 2131230811;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230812;

  public static final int abc_popup_background_mtrl_mult = 2131230813;

  public static final int abc_ratingbar_indicator_material = 2131230814;

  public static final int abc_ratingbar_material = 2131230815;

  public static final int abc_ratingbar_small_material = 2131230816;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230817;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230818;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230819;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230820;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230821;

  public static final int abc_seekbar_thumb_material = 2131230822;

  public static final int abc_seekbar_tick_mark_material = 2131230823;

  public static final int abc_seekbar_track_material = 2131230824;

  public static final int abc_spinner_mtrl_am_alpha = 2131230825;

  public static final int abc_spinner_textfield_background_material = 2131230826;

  /**
   * The value jumps here, skipping two ints after the previous field; gaps like this recur below,
   * so the set is not one contiguous block.
   */
  public static final int abc_switch_thumb_material = 2131230829;

  public static final int abc_switch_track_mtrl_alpha = 2131230830;

  public static final int abc_tab_indicator_material = 2131230831;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230832;

  public static final int abc_text_cursor_material = 2131230833;

  /**
   * Three more values are skipped before this field, so an index found by subtracting the first id
   * would not line up with declaration order.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230837;

  public static final int abc_textfield_default_mtrl_alpha = 2131230838;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230839;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230840;

  public static final int abc_textfield_search_material = 2131230841;

  public static final int abc_vector_test = 2131230842;

  public static final int avd_hide_password = 2131230850;

  public static final int avd_show_password = 2131230851;

  public static final int belvedere_fam_icon_add = 2131230853;

  public static final int belvedere_ic_camera = 2131230854;

  public static final int belvedere_ic_camera_black = 2131230855;

  public static final int belvedere_ic_check_bg = 2131230856;

  public static final int belvedere_ic_check_circle = 2131230857;

  public static final int belvedere_ic_close = 2131230858;

  public static final int belvedere_ic_collections = 2131230859;

  public static final int belvedere_ic_file = 2131230860;

  public static final int belvedere_ic_image = 2131230861;

  public static final int belvedere_round_corner_background = 2131230862;

  public static final int belvedere_toolbar_shadow = 2131230863;

  public static final int btn_checkbox_checked_mtrl = 2131230888;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230889;

  public static final int btn_checkbox_unchecked_mtrl = 2131230890;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230891;

  public static final int btn_radio_off_mtrl = 2131230914;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230917;

  public static final int btn_radio_on_mtrl = 2131230926;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230929;

  public static final int design_fab_background = 2131230984;

  public static final int design_ic_visibility = 2131230985;

  public static final int design_ic_visibility_off = 2131230986;

  public static final int design_password_eye = 2131230987;

  public static final int design_snackbar_background = 2131230988;

  public static final int ic_clock_black_24dp = 2131231041;

  public static final int ic_keyboard_black_24dp = 2131231094;

  public static final int ic_mtrl_checked_circle = 2131231104;

  public static final int ic_mtrl_chip_checked_black = 2131231105;

  public static final int ic_mtrl_chip_checked_circle = 2131231106;

  public static final int ic_mtrl_chip_close_circle = 2131231107;

  public static final int material_cursor_drawable = 2131231205;

  public static final int material_ic_calendar_black_24dp = 2131231206;

  public static final int material_ic_clear_black_24dp = 2131231207;

  public static final int material_ic_edit_black_24dp = 2131231208;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231209;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231210;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231211;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231212;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131231213;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131231214;

  public static final int mtrl_dialog_background = 2131231244;

  public static final int mtrl_dropdown_arrow = 2131231245;

  public static final int mtrl_ic_arrow_drop_down = 2131231246;

  public static final int mtrl_ic_arrow_drop_up = 2131231247;

  public static final int mtrl_ic_cancel = 2131231248;

  public static final int mtrl_ic_error = 2131231252;

  public static final int mtrl_navigation_bar_item_background = 2131231254;

  public static final int mtrl_popupmenu_background = 2131231255;

  public static final int mtrl_tabs_default_indicator = 2131231269;

  public static final int navigation_empty_icon = 2131231270;

  public static final int notification_action_background = 2131231271;

  public static final int notification_bg = 2131231272;

  public static final int notification_bg_low = 2131231273;

  public static final int notification_bg_low_normal = 2131231274;

  public static final int notification_bg_low_pressed = 2131231275;

  public static final int notification_bg_normal = 2131231276;

  public static final int notification_bg_normal_pressed = 2131231277;

  public static final int notification_icon_background = 2131231278;

  public static final int notification_template_icon_bg = 2131231280;

  public static final int notification_template_icon_low_bg = 2131231281;

  public static final int notification_tile_bg = 2131231282;

  public static final int notify_panel_notification_icon_bg = 2131231283;

  public static final int tooltip_frame_dark = 2131231372;

  public static final int tooltip_frame_light = 2131231373;

  public static final int zg_toolbar_shadow = 2131231383;

  public static final int zs_create_ticket_fab = 2131231385;

  public static final int zs_help_conversations_icon_dark = 2131231386;

  public static final int zs_help_conversations_icon_light = 2131231387;

  /**
   * Declared without an initializer, this blank final must be assigned exactly once in the static
   * block below; removing or repeating that assignment makes the class fail to compile.
   */
  public static final int zs_help_ic_expand_more;

  public static final int zs_help_ic_expand_more_black_24dp = 2131231389;

  public static final int zs_help_ic_list_dark = 2131231390;

  public static final int zs_help_ic_list_light = 2131231391;

  /**
   * Like the other blank finals, this is not a constant variable: it cannot be a switch case
   * label, and it is read from this class at run time, which first runs the static initializer.
   */
  public static final int zs_help_separator;

  /**
   * Assigned in the static block rather than here, so it is read at run time and is not inlined
   * into other classes.
   */
  public static final int zs_ic_thumb_down;

  /**
   * The last of the four blank finals; its value comes from the static block, which runs when the
   * class is first initialized.
   */
  public static final int zs_ic_thumb_up;

  public static final int zs_toolbar_search_icon = 2131231415;

  public static final int zs_toolbar_search_icon_disabled = 2131231416;

  public static final int zs_toolbar_search_selector = 2131231417;

  public static final int zs_vote_button_disabled_shadow = 2131231418;

  public static final int zs_vote_button_enabled_shadow = 2131231419;

  public static final int zs_vote_button_shadow_selector = 2131231420;

  /**
   * From here to the end of the field list the zui_ fields hold 31 consecutive values with no
   * gaps.
   */
  public static final int zui_avatar_bot_default = 2131231422;

  public static final int zui_avd_typing_indicator = 2131231423;

  public static final int zui_background_agent_cell = 2131231424;

  public static final int zui_background_attachments_indicator_counter = 2131231425;

  public static final int zui_background_cell_errored = 2131231426;

  public static final int zui_background_cell_file = 2131231427;

  public static final int zui_background_cell_options_content = 2131231428;

  public static final int zui_background_cell_options_footer = 2131231429;

  public static final int zui_background_composer_disabled = 2131231430;

  public static final int zui_background_composer_inactive = 2131231431;

  public static final int zui_background_composer_pressed = 2131231432;

  public static final int zui_background_composer_selected = 2131231433;

  public static final int zui_background_end_user_cell = 2131231434;

  public static final int zui_background_progressbar = 2131231435;

  public static final int zui_background_response_option = 2131231436;

  public static final int zui_background_response_option_selected = 2131231437;

  public static final int zui_background_supplementary_label = 2131231438;

  public static final int zui_background_typing_indicator_dot = 2131231439;

  public static final int zui_cell_option_background = 2131231440;

  public static final int zui_composer = 2131231441;

  public static final int zui_ic_article = 2131231442;

  public static final int zui_ic_attach_file = 2131231443;

  public static final int zui_ic_back = 2131231444;

  public static final int zui_ic_default_avatar_16 = 2131231445;

  public static final int zui_ic_insert_drive_file = 2131231446;

  public static final int zui_ic_send = 2131231447;

  public static final int zui_ic_status_fail = 2131231448;

  public static final int zui_ic_status_pending = 2131231449;

  public static final int zui_ic_status_sent = 2131231450;

  public static final int zui_shadow_toolbar = 2131231451;

  public static final int zui_view_stacked_response_options_divider = 2131231452;

  static {
    // The assigned value keeps the ascending order of the fields around it: it lies one above
    // zs_help_conversations_icon_light and one below zs_help_ic_expand_more_black_24dp.
    zs_help_ic_expand_more = 2131231388;
    // This value and the next two fill three consecutive ints after zs_help_ic_list_light; the
    // literal value that follows, on zs_toolbar_search_icon, is 21 higher than the last of them.
    zs_help_separator = 2131231392;
    zs_ic_thumb_down = 2131231393;
    zs_ic_thumb_up = 2131231394;
  }
}
