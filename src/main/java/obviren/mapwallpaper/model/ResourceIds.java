/*
 * Declares only named int constants, with no state or logic. Every value is a compile-time
 * constant, so javac copies it into each class that reads it, and a changed value takes effect
 * there only after that class is recompiled. Names run in alphabetical order and the values ascend
 * with them, with no value used twice.
 */
package obviren.mapwallpaper.model;

public final class ResourceIds {

    /**
     * The abc_ group takes the consecutive values 2131558400 through 2131558426, one apart in
     * declaration order.
     */
    public static final int abc_action_bar_home_description = 2131558400;
    public static final int abc_action_bar_up_description = 2131558401;
    public static final int abc_action_menu_overflow_description = 2131558402;
    public static final int abc_action_mode_done = 2131558403;
    public static final int abc_activity_chooser_view_see_all = 2131558404;
    public static final int abc_activitychooserview_choose_application = 2131558405;
    public static final int abc_capital_off = 2131558406;
    public static final int abc_capital_on = 2131558407;
    public static final int abc_menu_alt_shortcut_label = 2131558408;
    public static final int abc_menu_ctrl_shortcut_label = 2131558409;
    public static final int abc_menu_delete_shortcut_label = 2131558410;
    public static final int abc_menu_enter_shortcut_label = 2131558411;
    public static final int abc_menu_function_shortcut_label = 2131558412;
    public static final int abc_menu_meta_shortcut_label = 2131558413;
    public static final int abc_menu_shift_shortcut_label = 2131558414;
    public static final int abc_menu_space_shortcut_label = 2131558415;
    public static final int abc_menu_sym_shortcut_label = 2131558416;
    public static final int abc_prepend_shortcut_label = 2131558417;
    public static final int abc_search_hint = 2131558418;
    public static final int abc_searchview_description_clear = 2131558419;
    public static final int abc_searchview_description_query = 2131558420;
    public static final int abc_searchview_description_search = 2131558421;
    public static final int abc_searchview_description_submit = 2131558422;
    public static final int abc_searchview_description_voice = 2131558423;
    public static final int abc_shareactionprovider_share_with = 2131558424;
    public static final int abc_shareactionprovider_share_with_application = 2131558425;
    public static final int abc_toolbar_collapse_description = 2131558426;
    /**
     * The common_ group resumes at 2131558431, so 2131558427 through 2131558430 are not declared
     * here, then stays consecutive up to 2131558448.
     */
    public static final int common_google_play_services_enable_button = 2131558431;
    public static final int common_google_play_services_enable_text = 2131558432;
    public static final int common_google_play_services_enable_title = 2131558433;
    public static final int common_google_play_services_install_button = 2131558434;
    public static final int common_google_play_services_install_text = 2131558435;
    public static final int common_google_play_services_install_title = 2131558436;
    public static final int common_google_play_services_notification_channel_name = 2131558437;
    public static final int common_google_play_services_notification_ticker = 2131558438;
    public static final int common_google_play_services_unknown_issue = 2131558439;
    public static final int common_google_play_services_unsupported_text = 2131558440;
    public static final int common_google_play_services_update_button = 2131558441;
    public static final int common_google_play_services_update_text = 2131558442;
    public static final int common_google_play_services_update_title = 2131558443;
    public static final int common_google_play_services_updating_text = 2131558444;
    public static final int common_google_play_services_wear_update_text = 2131558445;
    public static final int common_open_on_phone = 2131558446;
    public static final int common_signin_button_text = 2131558447;
    public static final int common_signin_button_text_long = 2131558448;
    /**
     * From here the values are sparse: 2131558463 alone, then the pairs 2131558473 and 2131558474,
     * 2131558486 and 2131558487, and 2131558491 and 2131558492.
     */
    public static final int key_map_style_default_value = 2131558463;
    public static final int location_permission_is_disabled = 2131558473;
    public static final int map_style = 2131558474;
    public static final int search_menu_title = 2131558486;
    public static final int status_bar_notification_info_overflow = 2131558487;
    public static final int waiting_for_location = 2131558491;
    public static final int zoom_level = 2131558492;
}
