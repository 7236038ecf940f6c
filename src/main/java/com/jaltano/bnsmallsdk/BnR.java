/*
 * Groups resource names as plain strings under nested classes named after Android resource types:
 * string, style, drawable, id, color, array and layout. Each field holds exactly its own name, so
 * these are names, not the integer IDs a generated R class would hold. Every field is public
 * static and not final, so any code can reassign one, and the new value is then seen everywhere
 * the class is used.
 */
package com.jaltano.bnsmallsdk;

/**
 * Holds no instance state. Members are referenced through the nested classes, for example
 * BnR.string.bn_start or BnR.layout.bn_dialog_pay.
 */
public class BnR {
    /**
     * Names in the string group. Each value repeats its field name exactly, so renaming a field
     * without also changing its value, or the reverse, breaks that match.
     */
    public static final class string {
        public static String bn_continue_game = "bn_continue_game";
        public static String bn_exit_game = "bn_exit_game";
        public static String bn_sure_exit_game = "bn_sure_exit_game";
        public static String bn_next_time = "bn_next_time";
        public static String bn_copy_success = "bn_copy_success";
        // 升级相关
        public static String bn_re_download = "bn_re_download";
        /**
         * Declaration order has no effect on any value. The short grouping comments above only
         * group fields visually.
         */
        public static String bn_continue_download = "bn_continue_download";
        public static String bn_update_error = "bn_update_error";
        public static String bn_install_pack_damage = "bn_install_pack_damage";
        public static String bn_system_hint = "bn_system_hint";
        public static String bn_cannot_install_unknown = "bn_cannot_install_unknown";
        public static String bn_goto_web = "bn_goto_web";
        public static String bn_need_update = "bn_need_update";
        public static String bn_no_network_now = "bn_no_network_now";
        public static String bn_get_download_url_error = "bn_get_download_url_error";
        // 危险权限申请
        public static String bn_get_permission_fail = "bn_get_permission_fail";
        public static String bn_get_permission_fail_tips = "bn_get_permission_fail_tips";
        public static String bn_get_permission_goto_setting = "bn_get_permission_goto_setting";
        public static String bn_get_permission_regain = "bn_get_permission_regain";

        /**
         * The bn_tips_ prefix is part of each stored value, not only of the field name, so any
         * by-name use must pass the full string.
         */
        public static String bn_tips_no_share_type = "bn_tips_no_share_type";
        public static String bn_tips_no_apply_permission = "bn_tips_no_apply_permission";

        public static String bn_tips_share_fail_no_type = "bn_tips_share_fail_no_type";
        public static String bn_tips_share_fail_no_wx = "bn_tips_share_fail_no_wx";
        public static String bn_tips_share_fail_no_qq = "bn_tips_share_fail_no_qq";
        public static String bn_tips_share_fail_page_error = "bn_tips_share_fail_page_error";
        public static String bn_tips_share_fail_data_error = "bn_tips_share_fail_data_error";
        public static String bn_tips_permission_success = "bn_tips_permission_success";
        public static String bn_tips_get_data_success = "bn_tips_get_data_success";
        public static String bn_tips_get_data_error = "bn_tips_get_data_error";
        public static String bn_tips_no_function = "bn_tips_no_function";
        public static String bn_tips_appid_null = "bn_tips_appid_null";
        public static String bn_tips_click_success = "bn_tips_click_success";
        public static String bn_tips_click_error_no_type = "bn_tips_click_error_no_type";
        public static String bn_tips_no_ad_type = "bn_tips_no_ad_type";
        public static String bn_tips_donot_repeat_init = "bn_tips_donot_repeat_init";
        public static String bn_tips_data_null = "bn_tips_data_null";
        public static String bn_tips_cannot_get_appid = "bn_tips_cannot_get_appid";
        public static String bn_tips_cannot_get_channel = "bn_tips_cannot_get_channel";
        public static String bn_tips_cannot_get_uid = "bn_tips_cannot_get_uid";
        public static String bn_tips_no_init = "bn_tips_no_init";
        public static String bn_tips_save_data_error_data_null = "bn_tips_save_data_error_data_null";
        public static String bn_tips_adid_cannot_null = "bn_tips_adid_cannot_null";
        /**
         * bn_os_ names are interleaved with bn_tips_ names instead of kept together, so a search
         * for one prefix has to scan the whole class.
         */
        public static String bn_os_ad_invalid_request_error = "bn_os_ad_invalid_request_error";
        public static String bn_os_ad_network_error = "bn_os_ad_network_error";
        public static String bn_os_ad_no_fill = "bn_os_ad_no_fill";
        public static String bn_os_ad_internal_error = "bn_os_ad_internal_error";
        public static String bn_os_ad_unknown_error = "bn_os_ad_unknown_error";
        public static String bn_tips_init_fail_data_error = "bn_tips_init_fail_data_error";
        public static String bn_tips_save_data_success = "bn_tips_save_data_success";
        public static String bn_web_loading_now = "bn_web_loading_now";
        public static String bn_web_loading_error = "bn_web_loading_error";
        public static String bn_os_loading_in = "bn_os_loading_in";
        public static String bn_os_server_exception = "bn_os_server_exception";
        public static String bn_tips_share_fail = "bn_tips_share_fail";
        public static String bn_tips_intent_page_error = "bn_tips_intent_page_error";
        public static String bn_tips_loading_pic_success = "bn_tips_loading_pic_success";
        public static String bn_tips_loading_ad_now = "bn_tips_loading_ad_now";
        public static String bn_tips_show_ad_now = "bn_tips_show_ad_now";
        public static String bn_tips_get_ad_data_error = "bn_tips_get_ad_data_error";
        public static String bn_tips_get_ad_type_error = "bn_tips_get_ad_type_error";
        public static String bn_tips_open_splash_ad_error = "bn_tips_open_splash_ad_error";
        public static String bn_tips_get_ad_error = "bn_tips_get_ad_error";
        public static String bn_tips_no_advertiser = "bn_tips_no_advertiser";
        public static String bn_tips_get_ad_channel_error = "bn_tips_get_ad_channel_error";
        /**
         * Some names differ only in a middle segment, such as bn_tips_ad_loading_error_donot_init
         * and bn_tips_ad_loading_error below. Each is a separate entry with its own exact value.
         */
        public static String bn_tips_ad_loading_error_donot_init = "bn_tips_ad_loading_error_donot_init";
        public static String bn_os_buy_success = "bn_os_buy_success";
        public static String bn_tips_ad_loading_error = "bn_tips_ad_loading_error";
        public static String bn_tips_get_ad_from_cache = "bn_tips_get_ad_from_cache";
        public static String bn_os_share_text_not_exist = "bn_os_share_text_not_exist";
        public static String bn_os_share_success = "bn_os_share_success";
        public static String bn_os_share_fail = "bn_os_share_fail";
        public static String bn_tips_float_ad_error_data_null = "bn_tips_float_ad_error_data_null";
        public static String bn_tips_float_ad_show_error_data_null = "bn_tips_float_ad_show_error_data_null";
        public static String bn_tips_show_float_ad_need_loading = "bn_tips_show_float_ad_need_loading";
        public static String bn_tips_look_new = "bn_tips_look_new";
        public static String bn_tips_ad_loading_start = "bn_tips_ad_loading_start";
        public static String bn_tips_ad_loading_success = "bn_tips_ad_loading_success";
        public static String bn_tips_app_download_now = "bn_tips_app_download_now";
        public static String bn_tips_ad_show_start = "bn_tips_ad_show_start";
        public static String bn_tips_ad_loading_overtime = "bn_tips_ad_loading_overtime";
        public static String bn_tips_prohibit_all = "bn_tips_prohibit_all";
        public static String bn_tips_create_ad_error = "bn_tips_create_ad_error";
        public static String bn_tips_start_download = "bn_tips_start_download";
        public static String bn_tips_cannot_find_filepath = "bn_tips_cannot_find_filepath";
        public static String bn_tips_ad_skip = "bn_tips_ad_skip";
        public static String bn_tips_download_new = "bn_tips_download_new";
        public static String bn_tips_ad_show_complete = "bn_tips_ad_show_complete";
        public static String bn_tips_ad_show_error = "bn_tips_ad_show_error";
        public static String bn_tips_ad_close = "bn_tips_ad_close";
        public static String bn_tips_ad_show_reward = "bn_tips_ad_show_reward";
        public static String bn_tips_ad_click = "bn_tips_ad_click";
        public static String bn_tips_no_ad_function = "bn_tips_no_ad_function";
        public static String bn_tips_ad_page_loading_error = "bn_tips_ad_page_loading_error";
        public static String bn_tips_ad_show_error_id_null = "bn_tips_ad_show_error_id_null";
        public static String bn_tips_install_fail_pack_unusual = "bn_tips_install_fail_pack_unusual";
        public static String bn_tips_install_fail = "bn_tips_install_fail";
        public static String bn_tips_create_file_error = "bn_tips_create_file_error";

        /**
         * These bn_os_ names are placed apart from the bn_os_ names above, though they follow the
         * same value-equals-name rule.
         */
        public static String bn_os_initialized = "bn_os_initialized";
        public static String bn_os_login_data_not_exist = "bn_os_login_data_not_exist";
        public static String bn_os_missing_parameter = "bn_os_missing_parameter";
        // 谷歌购买错误信息
        public static String bn_os_data_parsing_error = "bn_os_data_parsing_error";
        public static String bn_os_google_buy_fail_not_support_billing_api = "bn_os_google_buy_fail_not_support_billing_api";
        public static String bn_os_google_buy_fail_app_config_error = "bn_os_google_buy_fail_app_config_error";
        public static String bn_os_google_buy_fail_feature_not_supported = "bn_os_google_buy_fail_feature_not_supported";
        public static String bn_os_google_buy_fail_get_order_info_error = "bn_os_google_buy_fail_get_order_info_error";
        public static String bn_os_google_buy_fail_internal_error = "bn_os_google_buy_fail_internal_error";
        public static String bn_os_google_buy_fail_network_error = "bn_os_google_buy_fail_network_error";
        public static String bn_os_google_buy_fail_no_init = "bn_os_google_buy_fail_no_init";
        public static String bn_os_google_buy_fail_play_store_conn_fail = "bn_os_google_buy_fail_play_store_conn_fail";
        public static String bn_os_google_buy_fail_product_already_owned = "bn_os_google_buy_fail_product_already_owned";
        public static String bn_os_google_buy_fail_product_unavailable = "bn_os_google_buy_fail_product_unavailable";
        public static String bn_os_buy_cancel = "bn_os_buy_cancel";
        /**
         * bn_os_text_sub_prompt_1 and bn_os_text_sub_prompt_2 differ only in their numeric suffix
         * and are distinct names.
         */
        public static String bn_os_text_sub_prompt_1 = "bn_os_text_sub_prompt_1";
        public static String bn_os_text_sub_prompt_2 = "bn_os_text_sub_prompt_2";
        public static String bn_os_btn_check_sub = "bn_os_btn_check_sub";
        public static String bn_os_btn_cancel = "bn_os_btn_cancel";


        /**
         * The blank-line separation here carries no meaning. These fields behave like every other
         * field in this group.
         */
        public static String bn_tips_ad_show = "bn_tips_ad_show";


        public static String bn_video_app_download = "bn_video_app_download";

        /**
         * The last two string names. Like the rest, each is a non-final static field.
         */
        public static String bn_start = "bn_start";
        public static String bn_stop = "bn_stop";
    }

    /**
     * Style names, mixing the bn_ and yh_ prefixes. As in every group, each value is the field
     * name itself.
     */
    public static final class style {
        public static String bn_animate_dialog_vertical = "bn_animate_dialog_vertical";
        public static String yh_base_dialog = "yh_base_dialog";
        public static String yh_dim_dialog = "yh_dim_dialog";
        public static String yh_fullscreen_dialog = "yh_fullscreen_dialog";
    }

    /**
     * Drawable names. bn_buy_select and bn_buy_unselect differ only by the "un" in their value.
     */
    public static final class drawable {
        public static String test_logo = "test_logo";
        public static String bn_share_wx = "bn_share_wx";
        public static String bn_share_qq = "bn_share_qq";
        public static String bn_share_pyq = "bn_share_pyq";
        public static String bn_share_qzone = "bn_share_qzone";
        public static String bn_voice_open = "bn_voice_open";
        public static String bn_voice_close = "bn_voice_close";

        public static String bn_buy_select = "bn_buy_select";
        public static String bn_buy_unselect = "bn_buy_unselect";
    }

    /**
     * View id names, the largest group after strings. Both bn_ and yh_ prefixes appear, with the
     * prefix kept in each value.
     */
    public static final class id {
        public static String bn_gv = "bn_gv";
        public static String bn_tv = "bn_tv";
        public static String bn_iv = "bn_iv";
        public static String yh_rl_title = "yh_rl_title";
        public static String yh_tv_title = "yh_tv_title";
        public static String yh_iv_close = "yh_iv_close";
        public static String yh_fl_content = "yh_fl_content";
        public static String yh_fl_web = "yh_fl_web";
        public static String yh_pb_content = "yh_pb_content";
        public static String yh_iv_back = "yh_iv_back";
        public static String bn_edt_name = "bn_edt_name";
        public static String bn_edt_code = "bn_edt_code";
        public static String bn_iv_code_clear = "bn_iv_code_clear";
        public static String bn_iv_name_clear = "bn_iv_name_clear";
        public static String bn_pb_content = "bn_pb_content";
        public static String bn_tv_content = "bn_tv_content";
        public static String bn_btn_action = "bn_btn_action";
        public static String bn_btn_click = "bn_btn_click";
        public static String bn_btn_ok = "bn_btn_ok";
        public static String yh_btn_close = "yh_btn_close";
        public static String yh_btn_left = "yh_btn_left";
        public static String yh_btn_right = "yh_btn_right";
        public static String yh_tv_content = "yh_tv_content";
        public static String yh_btn_stop = "yh_btn_stop";
        public static String yh_btn_update = "yh_btn_update";
        public static String yh_btn_sure = "yh_btn_sure";
        public static String yh_tv_progress = "yh_tv_progress";
        public static String bn_tv_time = "bn_tv_time";
        public static String bn_tv_hint_name = "bn_tv_hint_name";
        public static String bn_tv_hint_code = "bn_tv_hint_code";
        public static String bn_tv_progress = "bn_tv_progress";
        public static String bn_pb_load = "bn_pb_load";
        public static String bn_iv_head = "bn_iv_head";
        public static String bn_tv_product_amount = "bn_tv_product_amount";
        public static String bn_tv_product_name = "bn_tv_product_name";
        public static String bn_rl_buy_alipay = "bn_rl_buy_alipay";
        public static String bn_rl_buy_wx = "bn_rl_buy_wx";
        public static String bn_tv_name = "bn_tv_name";
        public static String bn_tv_username = "bn_tv_username";
        public static String bn_iv_voice = "bn_iv_voice";
        public static String bn_vv = "bn_vv";

        /**
         * The blank lines before this block and before yh_iv_update only group fields visually.
         * Values still equal field names.
         */
        public static String bn_iv_ali_buyment_select = "bn_iv_ali_buyment_select";
        public static String bn_iv_wx_buyment_select = "bn_iv_wx_buyment_select";
        public static String bn_tv_ali_text = "bn_tv_ali_text";
        public static String bn_tv_wx_text = "bn_tv_wx_text";

        public static String yh_iv_update = "yh_iv_update";
        public static String yh_iv_empty_pic = "yh_iv_empty_pic";
        public static String yh_tv_empty_hide = "yh_tv_empty_hide";
        public static String yh_tv_empty_reload = "yh_tv_empty_reload";
        public static String yh_pb_empty_load = "yh_pb_empty_load";
        public static String bn_rl_banner = "bn_rl_banner";
        public static String bn_tv_title = "bn_tv_title";
        public static String bn_fl_content = "bn_fl_content";
        public static String bn_iv_close = "bn_iv_close";
        public static String bn_iv_icon = "bn_iv_icon";
    }

    /**
     * Color names. The group holds a single field, yh_blue.
     */
    public static final class color {
        public static String yh_blue = "yh_blue";
    }

    /**
     * Array names. The group holds a single field, yh_file_endings.
     */
    public static final class array {
        public static String yh_file_endings = "yh_file_endings";
    }

    /**
     * Layout names. bn_video_ad_game_h, bn_video_ad_horizontal and bn_video_ad_vertical are three
     * separate names whose values differ only in their suffix.
     */
    public static final class layout {
        public static String yh_barwebview = "yh_barwebview";
        public static String yh_dialog_fragment_update = "yh_dialog_fragment_update";
        public static String yh_dialog_fragment_update_download = "yh_dialog_fragment_update_download";
        public static String yh_dialog_fragment_webfullscreen = "yh_dialog_fragment_webfullscreen";
        public static String bn_view_videoad_download = "bn_view_videoad_download";
        public static String bn_item_share = "bn_item_share";
        public static String bn_view_reward_video = "bn_view_reward_video";
        public static String bn_activity_reward_video = "bn_activity_reward_video";
        public static String bn_dialog_loading = "bn_dialog_loading";
        public static String bn_dialog_pay = "bn_dialog_pay";
        public static String bn_dialog_hint = "bn_dialog_hint";
        public static String bn_dialog_share_main = "bn_dialog_share_main";
        public static String bn_fragment_float_verifiname = "bn_fragment_float_verifiname";
        public static String bn_dialog_fragment_verifiname = "bn_dialog_fragment_verifiname";
        public static String bn_web_emptyview = "bn_web_emptyview";
        public static String bn_video_ad_game_h = "bn_video_ad_game_h";
        public static String bn_video_ad_horizontal = "bn_video_ad_horizontal";
        public static String bn_video_ad_vertical = "bn_video_ad_vertical";
    }
}
