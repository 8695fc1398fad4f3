package com.bradevo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int in_from_left=0x7f040000;
        public static final int in_from_right=0x7f040001;
        public static final int out_to_left=0x7f040002;
        public static final int out_to_right=0x7f040003;
        public static final int rotate_circle=0x7f040004;
    }
    public static final class attr {
        public static final int actionbarRightItemStyle=0x7f010000;
        public static final int actionbarTextItemStyle=0x7f010001;
        public static final int recommendButtonItemStyle=0x7f010002;
        public static final int abTitle=0x7f010003;
        public static final int abLeftIcon=0x7f010004;
        public static final int miText=0x7f010005;
        public static final int miIcon=0x7f010006;
        public static final int mode=0x7f010007;
        public static final int viewAbove=0x7f010008;
        public static final int viewBehind=0x7f010009;
        public static final int behindOffset=0x7f01000a;
        public static final int behindWidth=0x7f01000b;
        public static final int behindScrollScale=0x7f01000c;
        public static final int touchModeAbove=0x7f01000d;
        public static final int touchModeBehind=0x7f01000e;
        public static final int shadowDrawable=0x7f01000f;
        public static final int shadowWidth=0x7f010010;
        public static final int fadeEnabled=0x7f010011;
        public static final int fadeDegree=0x7f010012;
        public static final int selectorEnabled=0x7f010013;
        public static final int selectorDrawable=0x7f010014;
    }
    public static final class color {
        public static final int black=0x7f060000;
        public static final int white=0x7f060001;
        public static final int dark=0x7f060002;
        public static final int grey=0x7f060003;
        public static final int red=0x7f060004;
        public static final int blue=0x7f060005;
        public static final int green=0x7f060006;
        public static final int yellow=0x7f060007;
        public static final int orange=0x7f060008;
        public static final int actionbar_title_color=0x7f060009;
        public static final int actionbar_bg=0x7f06000a;
        public static final int fragment_background=0x7f06000b;
        public static final int action_bar_tittle_color=0x7f06000c;
        public static final int list_item_label=0x7f06000d;
        public static final int selector_common_text_color=0x7f06000e;
    }
    public static final class dimen {
        public static final int activity_left_margin=0x7f070000;
        public static final int dialog_title_text_size=0x7f070001;
        public static final int dialog_content_text_size=0x7f070002;
        public static final int dialog_hint_text_size=0x7f070003;
        public static final int dialog_button_text_size=0x7f070004;
        public static final int action_bar_height=0x7f070005;
        public static final int actionbar_left_button_width=0x7f070006;
        public static final int action_bar_text_size=0x7f070007;
        public static final int action_bar_edit_size=0x7f070008;
        public static final int actionbar_right_button_width=0x7f070009;
        public static final int slidingmenu_offset=0x7f07000a;
        public static final int slidingmenu_shadow_width=0x7f07000b;
        public static final int slidingmenu_menuitem_height=0x7f07000c;
    }
    public static final class drawable {
        public static final int umeng_common_gradient_green=0x7f020058;
        public static final int umeng_common_gradient_orange=0x7f020059;
        public static final int umeng_common_gradient_red=0x7f02005a;
        public static final int umeng_update_button_cancel_normal=0x7f02005b;
        public static final int umeng_update_button_cancel_selector=0x7f02005c;
        public static final int umeng_update_button_cancel_tap=0x7f02005d;
        public static final int umeng_update_button_ok_normal=0x7f02005e;
        public static final int umeng_update_button_ok_selector=0x7f02005f;
        public static final int umeng_update_button_ok_tap=0x7f020060;
        public static final int umeng_update_dialog_bg=0x7f020061;
        public static final int umeng_update_title_bg=0x7f020062;
        public static final int umeng_update_wifi_disable=0x7f020063;
        public static final int actionbar_bg=0x7f020000;
        public static final int actionbar_item=0x7f020001;
        public static final int actionbar_item_pressed=0x7f020002;
        public static final int actionbar_shadow=0x7f020003;
        public static final int anim_loading=0x7f020004;
        public static final int bg_tacos=0x7f020005;
        public static final int btn_checkbox_off=0x7f020006;
        public static final int btn_checkbox_on=0x7f020007;
        public static final int btn_gray_normal=0x7f020008;
        public static final int btn_gray_pressed=0x7f020009;
        public static final int btn_radio_off=0x7f02000a;
        public static final int btn_radio_on=0x7f02000b;
        public static final int btn_recommend_normal=0x7f02000c;
        public static final int btn_recommend_press=0x7f02000d;
        public static final int btn_recommend_small_padding_normal=0x7f02000e;
        public static final int btn_recommend_small_padding_press=0x7f02000f;
        public static final int btn_warning_normal=0x7f020010;
        public static final int btn_warning_pressed=0x7f020011;
        public static final int connect_error_icon=0x7f020012;
        public static final int dialog_bg=0x7f020013;
        public static final int divider=0x7f020014;
        public static final int fastscroll_thumb_default_holo=0x7f020015;
        public static final int fastscroll_thumb_pressed_holo=0x7f020016;
        public static final int ic_action_back=0x7f020017;
        public static final int ic_action_expand=0x7f020018;
        public static final int ic_action_good=0x7f020019;
        public static final int ic_action_menu=0x7f02001a;
        public static final int ic_action_pause=0x7f02001b;
        public static final int ic_action_play=0x7f02001c;
        public static final int ic_action_refresh=0x7f02001d;
        public static final int ic_action_remove=0x7f02001e;
        public static final int ic_action_search=0x7f02001f;
        public static final int ic_action_share=0x7f020020;
        public static final int ic_action_sort=0x7f020021;
        public static final int ic_action_trash=0x7f020022;
        public static final int ic_app_icon=0x7f020023;
        public static final int ic_back=0x7f020024;
        public static final int ic_folder=0x7f020025;
        public static final int ic_launcher=0x7f020026;
        public static final int ic_new=0x7f020027;
        public static final int ic_sdcard=0x7f020028;
        public static final int icon_default=0x7f020029;
        public static final int list_close_arrow=0x7f02002a;
        public static final int list_divider=0x7f02002b;
        public static final int list_item_entry=0x7f02002c;
        public static final int list_item_point=0x7f02002d;
        public static final int list_open_arrow=0x7f02002e;
        public static final int loading_01=0x7f02002f;
        public static final int loading_02=0x7f020030;
        public static final int loading_03=0x7f020031;
        public static final int loading_04=0x7f020032;
        public static final int loading_05=0x7f020033;
        public static final int loading_06=0x7f020034;
        public static final int loading_07=0x7f020035;
        public static final int loading_08=0x7f020036;
        public static final int loading_09=0x7f020037;
        public static final int loading_10=0x7f020038;
        public static final int loading_11=0x7f020039;
        public static final int loading_12=0x7f02003a;
        public static final int progress_gray=0x7f02003b;
        public static final int progress_green=0x7f02003c;
        public static final int progress_horizontal=0x7f02003d;
        public static final int progressbar_bg=0x7f02003e;
        public static final int progressbar_drawable=0x7f02003f;
        public static final int progressbar_primary=0x7f020040;
        public static final int progressbar_secondary=0x7f020041;
        public static final int selector_btn_grey=0x7f020042;
        public static final int selector_btn_recommend=0x7f020043;
        public static final int selector_btn_recommend_small_padding=0x7f020044;
        public static final int selector_btn_warning=0x7f020045;
        public static final int selector_checkbox_drawable=0x7f020046;
        public static final int selector_fastscroll_thumb=0x7f020047;
        public static final int selector_radio_button_drawable=0x7f020048;
        public static final int selector_single_choice=0x7f020049;
        public static final int selector_tab_left=0x7f02004a;
        public static final int selector_tab_middle=0x7f02004b;
        public static final int selector_tab_right=0x7f02004c;
        public static final int selector_tab_stripe=0x7f02004d;
        public static final int single_choice_checked=0x7f02004e;
        public static final int single_choice_unchecked=0x7f02004f;
        public static final int slidingmenu_shadow=0x7f020050;
        public static final int tab_left_normal=0x7f020051;
        public static final int tab_left_selected=0x7f020052;
        public static final int tab_mid_normal=0x7f020053;
        public static final int tab_mid_selected=0x7f020054;
        public static final int tab_right_normal=0x7f020055;
        public static final int tab_right_selected=0x7f020056;
        public static final int tab_stripe_selected=0x7f020057;
        public static final int transparent=0x7f020064;
    }
    public static final class id {
        public static final int category_list=0x7f08003c;
        public static final int sort_by_choice=0x7f080037;
        public static final int action_bar=0x7f080005;
        public static final int fullscreen=0x7f080003;
        public static final int left=0x7f080001;
        public static final int right=0x7f080002;
        public static final int selected_view=0x7f080000;
        public static final int margin=0x7f080004;
        public static final int ads_container=0x7f080007;
        public static final int btn_container=0x7f080008;
        public static final int btn_left=0x7f080009;
        public static final int btn_right=0x7f08000a;
        public static final int current_directory=0x7f08000c;
        public static final int list_empty_view=0x7f08000d;
        public static final int description=0x7f08000e;
        public static final int contact=0x7f08000f;
        public static final int pager=0x7f080010;
        public static final int tab_btn_local=0x7f080012;
        public static final int tab_btn_online=0x7f080011;
        public static final int tab_btn_third=0x7f080013;
        public static final int tab_btn_third_text=0x7f080014;
        public static final int tab_btn_more=0x7f080015;
        public static final int extra_info_font_size=0x7f080035;
        public static final int extra_info_font_time=0x7f080036;
        public static final int checkbox_select_all=0x7f080045;
        public static final int summary_selected=0x7f080043;
        public static final int filter_edit_text=0x7f080042;
        public static final int extra_info_serach_box=0x7f08003b;
        public static final int extra_info_font_uploader=0x7f08003e;
        public static final int progressbar_progress_percent=0x7f080040;
        public static final int progressbar_progress_size=0x7f080041;
        public static final int summary_divider=0x7f080044;
        public static final int extra_info_font_score=0x7f08003d;
        public static final int menu_item_root_now=0x7f08004a;
        public static final int menu_item_root_help=0x7f08004b;
        public static final int menu_item_feedback=0x7f08004c;
        public static final int menu_item_settings=0x7f08004d;
        public static final int menu_item_get_pro_edition=0x7f08004e;
        public static final int menu_item_recommend_app=0x7f08004f;
        public static final int menu_item_recommend_game=0x7f080050;
        public static final int menu_item_review=0x7f080051;
        public static final int menu_item_share=0x7f080052;
        public static final int menu_item_thanks=0x7f080053;
        public static final int menu_item_exit=0x7f080054;
        public static final int setting_font_install_mode_container=0x7f080020;
        public static final int setting_font_install_mode_title=0x7f080021;
        public static final int setting_font_install_mode=0x7f080022;
        public static final int setting_common_remove_ads_container=0x7f080023;
        public static final int setting_common_remove_ads_checkbox=0x7f080024;
        public static final int setting_common_remove_ads_divider=0x7f080025;
        public static final int setting_font_local_path_container=0x7f08007c;
        public static final int setting_font_local_path=0x7f08007d;
        public static final int thanks_translate_content=0x7f080026;
        public static final int btn_translate=0x7f080027;
        public static final int thanks_donate_content=0x7f080028;
        public static final int btn_donate=0x7f080029;
        public static final int font_line_abc_upper=0x7f080047;
        public static final int font_line_abc_lower=0x7f080048;
        public static final int font_line_name=0x7f080046;
        public static final int font_line_number=0x7f080049;
        public static final int checkbox=0x7f080059;
        public static final int text=0x7f080058;
        public static final int entry_label=0x7f08005c;
        public static final int entry_time=0x7f08005d;
        public static final int entry_path=0x7f08005e;
        public static final int entry_selected=0x7f08005f;
        public static final int entry_preview=0x7f080060;
        public static final int entry_score=0x7f080061;
        public static final int entry_uploader=0x7f080062;
        public static final int entry_name=0x7f080056;
        public static final int entry_size=0x7f080057;
        public static final int font_preview=0x7f080019;
        public static final int summary_uploader=0x7f080017;
        public static final int summary_size=0x7f080018;
        public static final int summary_container=0x7f080016;
        public static final int text_percent=0x7f08001c;
        public static final int progressbar=0x7f08001b;
        public static final int about_root_content=0x7f08001d;
        public static final int how_to_root_content=0x7f08001e;
        public static final int btn_serach_my_device=0x7f08001f;
        public static final int version=0x7f08002a;
        public static final int content=0x7f08002e;
        public static final int message=0x7f08002f;
        public static final int no_remind=0x7f080031;
        public static final int hint=0x7f080030;
        public static final int loading_icon=0x7f080032;
        public static final int loading_message=0x7f080033;
        public static final int folder_name=0x7f080034;
        public static final int title=0x7f08002b;
        public static final int title_icon=0x7f08002c;
        public static final int title_text=0x7f08002d;
        public static final int btn_middle=0x7f08001a;
        public static final int menu_frame=0x7f080066;
        public static final int content_frame=0x7f080064;
        public static final int slidingmenumain=0x7f080065;
        public static final int checked_text_view=0x7f080063;
        public static final int connect_error=0x7f080055;
        public static final int action_container=0x7f080075;
        public static final int folder_icon=0x7f08005a;
        public static final int edit_text=0x7f080076;
        public static final int icon=0x7f080077;
        public static final int number=0x7f080078;
        public static final int network_setting=0x7f080079;
        public static final int loading_text=0x7f08007a;
        public static final int loading_symbol=0x7f08007b;
        public static final int umeng_common_app=0x7f080067;
        public static final int umeng_common_appIcon=0x7f080068;
        public static final int umeng_common_progress_text=0x7f080069;
        public static final int umeng_common_notification_controller=0x7f08006a;
        public static final int umeng_common_rich_notification_continue=0x7f08006b;
        public static final int umeng_common_rich_notification_cancel=0x7f08006c;
        public static final int umeng_common_notification=0x7f08006d;
        public static final int umeng_common_title=0x7f08006e;
        public static final int umeng_common_description=0x7f08006f;
        public static final int umeng_common_progress_bar=0x7f080070;
        public static final int umeng_update_wifi_indicator=0x7f080071;
        public static final int umeng_update_content=0x7f080072;
        public static final int umeng_update_id_ok=0x7f080073;
        public static final int umeng_update_id_cancel=0x7f080074;
        public static final int btn_select=0x7f08005b;
        public static final int font_preview_container=0x7f080006;
        public static final int menu_sort_by_name=0x7f080038;
        public static final int menu_sort_by_score=0x7f08003f;
        public static final int menu_sort_by_size=0x7f080039;
        public static final int menu_sort_by_time=0x7f08003a;
        public static final int summary_total=0x7f08000b;
    }
    public static final class layout {
        public static final int activity_backup_font_preview=0x7f030000;
        public static final int activity_directory_chooser=0x7f030001;
        public static final int activity_feedback=0x7f030002;
        public static final int activity_local_font_preview=0x7f030003;
        public static final int activity_main=0x7f030004;
        public static final int activity_online_font_preview=0x7f030005;
        public static final int activity_root_help=0x7f030006;
        public static final int activity_settings=0x7f030007;
        public static final int activity_thanks=0x7f030008;
        public static final int dialog_about=0x7f030009;
        public static final int dialog_base=0x7f03000a;
        public static final int dialog_confirm=0x7f03000b;
        public static final int dialog_loading=0x7f03000c;
        public static final int dialog_menu_directory_chooser_new_folder=0x7f03000d;
        public static final int dialog_menu_installed_font_more=0x7f03000e;
        public static final int dialog_menu_local_font_more=0x7f03000f;
        public static final int dialog_menu_online_font_category=0x7f030010;
        public static final int dialog_menu_online_font_more=0x7f030011;
        public static final int dialog_progress_bar=0x7f030012;
        public static final int fragment_backup_font_list=0x7f030013;
        public static final int fragment_hint=0x7f030014;
        public static final int fragment_installed_font_list=0x7f030015;
        public static final int fragment_local_font_list=0x7f030016;
        public static final int fragment_local_font_preview=0x7f030017;
        public static final int fragment_main_menu=0x7f030018;
        public static final int fragment_online_font_list=0x7f030019;
        public static final int list_item_backup_font=0x7f03001a;
        public static final int list_item_checkbox_text=0x7f03001b;
        public static final int list_item_directory_chooser=0x7f03001c;
        public static final int list_item_installed_font=0x7f03001d;
        public static final int list_item_local_font=0x7f03001e;
        public static final int list_item_online_font=0x7f03001f;
        public static final int list_item_single_choice=0x7f030020;
        public static final int preview_in_list=0x7f030021;
        public static final int preview_in_page=0x7f030022;
        public static final int slidingmenu_content_frame=0x7f030023;
        public static final int slidingmenu_main=0x7f030024;
        public static final int slidingmenu_menu_frame=0x7f030025;
        public static final int umeng_common_download_notification=0x7f030026;
        public static final int umeng_update_dialog=0x7f030027;
        public static final int view_action_bar=0x7f030028;
        public static final int view_category_item=0x7f030029;
        public static final int view_connect_error=0x7f03002a;
        public static final int view_dialog_divider_horizontal=0x7f03002b;
        public static final int view_dialog_divider_vertical=0x7f03002c;
        public static final int view_list_divider_horizontal=0x7f03002d;
        public static final int view_loading_anim=0x7f03002e;
        public static final int view_menu_item=0x7f03002f;
    }
    public static final class raw {
        public static final int parent=0x7f050000;
        public static final int sub=0x7f050001;
    }
    public static final class string {
        public static final int font_dialog_select_language_title=0x7f09008a;
        public static final int font_local_preview_title=0x7f090083;
        public static final int font_local_preview_font_line_name=0x7f090084;
        public static final int about_title=0x7f09002f;
        public static final int about_version=0x7f090030;
        public static final int connect_error_button=0x7f090075;
        public static final int about_website_name=0x7f090031;
        public static final int dialog_progress_bar_canceling=0x7f09004d;
        public static final int menu_sort_title=0x7f090057;
        public static final int app_name=0x7f09001b;
        public static final int thanks_donate=0x7f090039;
        public static final int font_local_preview_font_line_description=0x7f090085;
        public static final int app_exit_dialog_type_support=0x7f09001e;
        public static final int extra_info_score=0x7f090060;
        public static final int menu_sort_by_type=0x7f090058;
        public static final int about_website_value=0x7f090032;
        public static final int root_help_about_root_title=0x7f090042;
        public static final int about_copyright_content=0x7f090035;
        public static final int directory_chooser_new_folder_success=0x7f09006c;
        public static final int directory_chooser_select_sdcard=0x7f090070;
        public static final int common_no=0x7f090002;
        public static final int menu_show_extra_info_time=0x7f090054;
        public static final int share_app_default_text=0x7f090025;
        public static final int menu_sort_by_size=0x7f09005a;
        public static final int feedback_button_right=0x7f09002c;
        public static final int settings_title=0x7f090065;
        public static final int font_local_message_installing_font=0x7f090089;
        public static final int menu_show_extra_info_size=0x7f090053;
        public static final int app_exit_dialog_title=0x7f09001d;
        public static final int settings_common_remove_ads=0x7f090066;
        public static final int settings_font_local_path=0x7f0900bb;
        public static final int thanks_translate_hint=0x7f090038;
        public static final int filter_text_hint=0x7f090062;
        public static final int menu_sort_by_name=0x7f090059;
        public static final int common_delete=0x7f09000c;
        public static final int extra_info_uploader=0x7f09005f;
        public static final int root_help_how_to_root_content=0x7f090045;
        public static final int menu_sort_by_score=0x7f09005b;
        public static final int feedback_toast_send_complete=0x7f09002e;
        public static final int feedback_description_label=0x7f090027;
        public static final int extra_info_size=0x7f090061;
        public static final int menu_sort_by_time=0x7f09005c;
        public static final int recommend_app_title=0x7f090063;
        public static final int menu_show_extra_info_uploader=0x7f090056;
        public static final int menu_show_extra_info_score=0x7f090055;
        public static final int about_support_value=0x7f090034;
        public static final int feedback_contact_hint=0x7f09002a;
        public static final int recommend_game_title=0x7f090064;
        public static final int common_yes=0x7f090001;
        public static final int feedback_title=0x7f090026;
        public static final int menu_show_extra_info_title=0x7f090052;
        public static final int connect_error_line_one=0x7f090073;
        public static final int app_exit_dialog_button_exit=0x7f090022;
        public static final int app_exit_dialog_no_remind_text=0x7f090023;
        public static final int share_app_default_title=0x7f090024;
        public static final int root_help_title=0x7f090041;
        public static final int app_exit_dialog_button_share=0x7f090021;
        public static final int feedback_contact_label=0x7f090029;
        public static final int font_local_preview_font_line_abc_lower=0x7f090087;
        public static final int common_select=0x7f090010;
        public static final int menu_item_review=0x7f09004f;
        public static final int root_help_about_root_content=0x7f090043;
        public static final int directory_chooser_title=0x7f090067;
        public static final int font_local_preview_font_line_number=0x7f090088;
        public static final int connect_error_line_two=0x7f090074;
        public static final int main_activity_name=0x7f09001c;
        public static final int about_support_name=0x7f090033;
        public static final int thanks_title=0x7f09003f;
        public static final int thanks_donate_hint=0x7f09003b;
        public static final int menu_item_quit=0x7f090050;
        public static final int directory_chooser_new_folder_hint=0x7f09006a;
        public static final int common_create=0x7f090011;
        public static final int menu_item_get_pro_edition=0x7f090051;
        public static final int feedback_description_hint=0x7f090028;
        public static final int thanks_summary_content=0x7f09003c;
        public static final int feedback_toast_please_input=0x7f09002d;
        public static final int directory_chooser_new_folder_title=0x7f090069;
        public static final int menu_item_share=0x7f09004e;
        public static final int common_i_know=0x7f09000e;
        public static final int directory_chooser_new_folder_failed=0x7f09006b;
        public static final int common_menu=0x7f090000;
        public static final int root_help_btn_serach_my_device=0x7f090046;
        public static final int directory_chooser_empty_view_hint=0x7f090068;
        public static final int thanks_btn_donate=0x7f09003e;
        public static final int feedback_button_left=0x7f09002b;
        public static final int thanks_btn_translate=0x7f09003d;
        public static final int directory_chooser_current_directory=0x7f09006e;
        public static final int common_uninstall=0x7f090017;
        public static final int UMAppUpdate=0x7f0900b7;
        public static final int UMBreak_Network=0x7f0900af;
        public static final int UMDialog_InstallAPK=0x7f0900ba;
        public static final int UMGprsCondition=0x7f0900b5;
        public static final int UMNewVersion=0x7f0900b1;
        public static final int UMNotNow=0x7f0900b8;
        public static final int UMTargetSize=0x7f0900b4;
        public static final int UMToast_IsUpdating=0x7f0900b9;
        public static final int UMUpdateContent=0x7f0900b2;
        public static final int UMUpdateNow=0x7f0900b6;
        public static final int UMUpdateSize=0x7f0900b3;
        public static final int UMUpdateTitle=0x7f0900b0;
        public static final int ads_donwload_limit_dialog_content=0x7f09007e;
        public static final int ads_donwload_limit_remove_no=0x7f090080;
        public static final int ads_donwload_limit_remove_yes=0x7f09007f;
        public static final int ads_recommend_btn_show=0x7f090082;
        public static final int ads_recommend_dialog_content=0x7f090081;
        public static final int ads_remove_ads_btn_text=0x7f09007d;
        public static final int ads_remove_ads_dialog_content=0x7f09007c;
        public static final int app_exit_dialog_button_support=0x7f090020;
        public static final int app_exit_dialog_type_share=0x7f09001f;
        public static final int common_at_least_one=0x7f090013;
        public static final int common_cancel=0x7f09000a;
        public static final int common_close=0x7f090003;
        public static final int common_delete_confirm=0x7f09000d;
        public static final int common_downlaod=0x7f090007;
        public static final int common_failed=0x7f090018;
        public static final int common_failed_create_dir=0x7f09001a;
        public static final int common_hint=0x7f090004;
        public static final int common_install=0x7f090006;
        public static final int common_no_enough_space=0x7f090019;
        public static final int common_no_sdcard=0x7f090012;
        public static final int common_note=0x7f09000f;
        public static final int common_on_remind=0x7f090009;
        public static final int common_open=0x7f090008;
        public static final int common_restore=0x7f090014;
        public static final int common_selected=0x7f090016;
        public static final int common_total=0x7f090015;
        public static final int common_use=0x7f09000b;
        public static final int common_warning=0x7f090005;
        public static final int directory_chooser_select_current_directory=0x7f09006d;
        public static final int directory_chooser_toast_root_directory=0x7f09006f;
        public static final int download_service_state_canceling=0x7f09007a;
        public static final int download_service_state_connecting=0x7f090077;
        public static final int download_service_state_failed=0x7f09007b;
        public static final int download_service_state_paused=0x7f090078;
        public static final int download_service_state_success=0x7f090079;
        public static final int download_service_state_waiting=0x7f090076;
        public static final int font_backup_list_empty_view_text=0x7f09009c;
        public static final int font_backup_title=0x7f09009a;
        public static final int font_button_reboot_later=0x7f090091;
        public static final int font_button_reboot_now=0x7f090090;
        public static final int font_button_system_replace=0x7f090092;
        public static final int font_category_title=0x7f0900a6;
        public static final int font_dialog_message_failed_no_enough_space=0x7f09008e;
        public static final int font_dialog_message_install_success=0x7f09008d;
        public static final int font_dialog_message_install_success_huawei=0x7f0900a0;
        public static final int font_dialog_message_install_success_miui=0x7f09009f;
        public static final int font_dialog_message_warning_root_mode=0x7f09008f;
        public static final int font_install_mode_huawei_theme=0x7f0900a4;
        public static final int font_install_mode_miui_theme=0x7f0900a3;
        public static final int font_install_mode_root_replace=0x7f0900a5;
        public static final int font_install_mode_samsung_install=0x7f0900a2;
        public static final int font_install_mode_title=0x7f0900a1;
        public static final int font_installed_list_empty_view_text=0x7f09009d;
        public static final int font_language_chinese=0x7f09008c;
        public static final int font_language_english=0x7f09008b;
        public static final int font_local_list_empty_view_text=0x7f09009b;
        public static final int font_local_preview_font_line_abc_upper=0x7f090086;
        public static final int font_local_preview_open_font_style=0x7f090099;
        public static final int font_online_preview_loading=0x7f090098;
        public static final int font_style=0x7f09009e;
        public static final int font_tab_backup=0x7f090096;
        public static final int font_tab_installed=0x7f090095;
        public static final int font_tab_local=0x7f090094;
        public static final int font_tab_more=0x7f090097;
        public static final int font_tab_online=0x7f090093;
        public static final int loading_anim_text=0x7f09004c;
        public static final int menu_more_filter=0x7f09005e;
        public static final int menu_more_title=0x7f09005d;
        public static final int move_app_move_entry=0x7f090071;
        public static final int move_file_done_toast=0x7f090072;
        public static final int root_dialog_message_no_root_access=0x7f090040;
        public static final int root_help_how_to_root_title=0x7f090044;
        public static final int root_now_hint_confirm=0x7f090048;
        public static final int root_now_hint_connect=0x7f090049;
        public static final int root_now_hint_download=0x7f09004a;
        public static final int root_now_hint_failed=0x7f09004b;
        public static final int root_now_title=0x7f090047;
        public static final int thanks_donate_content=0x7f09003a;
        public static final int thanks_translate=0x7f090036;
        public static final int thanks_translate_content=0x7f090037;
        public static final int umeng_common_action_cancel=0x7f0900ab;
        public static final int umeng_common_action_continue=0x7f0900aa;
        public static final int umeng_common_action_info_exist=0x7f0900a7;
        public static final int umeng_common_action_pause=0x7f0900a9;
        public static final int umeng_common_download_failed=0x7f0900ae;
        public static final int umeng_common_download_notification_prefix=0x7f0900ac;
        public static final int umeng_common_info_interrupt=0x7f0900a8;
        public static final int umeng_common_network_break_alert=0x7f0900ad;
    }
    public static final class style {
        public static final int RecommendButtonItem=0x7f0a0007;
        public static final int ActionBarTextItem=0x7f0a0006;
        public static final int ActionBarItemBase=0x7f0a0003;
        public static final int ActionBarRightItem=0x7f0a0005;
        public static final int listview=0x7f0a0008;
        public static final int ActionBarLeftItem=0x7f0a0004;
        public static final int BaseDialog=0x7f0a0002;
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int Transparent=0x7f0a000a;
        public static final int AppTheme=0x7f0a0001;
        public static final int menu_dailog_anim=0x7f0a0009;
    }
    public static final class styleable {
        /** Attributes that can be used with a SlidingMenu.
    	<p>Includes the following attributes:</p>
    	<table>
    	<colgroup align="left" />
    	<colgroup align="left" />
    	<tr><th>Attribute</th><th>Description</th></tr>
    	<tr><td><code>{@link #SlidingMenu_behindOffset com.bradevo:behindOffset}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_behindScrollScale com.bradevo:behindScrollScale}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_behindWidth com.bradevo:behindWidth}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_fadeDegree com.bradevo:fadeDegree}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_fadeEnabled com.bradevo:fadeEnabled}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_mode com.bradevo:mode}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_selectorDrawable com.bradevo:selectorDrawable}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_selectorEnabled com.bradevo:selectorEnabled}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_shadowDrawable com.bradevo:shadowDrawable}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_shadowWidth com.bradevo:shadowWidth}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_touchModeAbove com.bradevo:touchModeAbove}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_touchModeBehind com.bradevo:touchModeBehind}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_viewAbove com.bradevo:viewAbove}</code></td><td></td></tr>
    	<tr><td><code>{@link #SlidingMenu_viewBehind com.bradevo:viewBehind}</code></td><td></td></tr>
    	</table>
    	@see #SlidingMenu_behindOffset
    	@see #SlidingMenu_behindScrollScale
    	@see #SlidingMenu_behindWidth
    	@see #SlidingMenu_fadeDegree
    	@see #SlidingMenu_fadeEnabled
    	@see #SlidingMenu_mode
    	@see #SlidingMenu_selectorDrawable
    	@see #SlidingMenu_selectorEnabled
    	@see #SlidingMenu_shadowDrawable
    	@see #SlidingMenu_shadowWidth
    	@see #SlidingMenu_touchModeAbove
    	@see #SlidingMenu_touchModeBehind
    	@see #SlidingMenu_viewAbove
    	@see #SlidingMenu_viewBehind
     */
        public static final int[] SlidingMenu = {
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
            0x7f010013, 0x7f010014
        };
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_behindOffset}</code>
    		  attribute's value.
    		  @attr name com.bradevo:behindOffset
    		*/
        public static final int SlidingMenu_behindOffset = 3;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_behindScrollScale}</code>
    		  attribute's value.
    		  @attr name com.bradevo:behindScrollScale
    		*/
        public static final int SlidingMenu_behindScrollScale = 5;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_behindWidth}</code>
    		  attribute's value.
    		  @attr name com.bradevo:behindWidth
    		*/
        public static final int SlidingMenu_behindWidth = 4;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_fadeDegree}</code>
    		  attribute's value.
    		  @attr name com.bradevo:fadeDegree
    		*/
        public static final int SlidingMenu_fadeDegree = 11;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_fadeEnabled}</code>
    		  attribute's value.
    		  @attr name com.bradevo:fadeEnabled
    		*/
        public static final int SlidingMenu_fadeEnabled = 10;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_mode}</code>
    		  attribute's value.
    		  @attr name com.bradevo:mode
    		*/
        public static final int SlidingMenu_mode = 0;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_selectorDrawable}</code>
    		  attribute's value.
    		  @attr name com.bradevo:selectorDrawable
    		*/
        public static final int SlidingMenu_selectorDrawable = 13;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_selectorEnabled}</code>
    		  attribute's value.
    		  @attr name com.bradevo:selectorEnabled
    		*/
        public static final int SlidingMenu_selectorEnabled = 12;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_shadowDrawable}</code>
    		  attribute's value.
    		  @attr name com.bradevo:shadowDrawable
    		*/
        public static final int SlidingMenu_shadowDrawable = 8;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_shadowWidth}</code>
    		  attribute's value.
    		  @attr name com.bradevo:shadowWidth
    		*/
        public static final int SlidingMenu_shadowWidth = 9;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_touchModeAbove}</code>
    		  attribute's value.
    		  @attr name com.bradevo:touchModeAbove
    		*/
        public static final int SlidingMenu_touchModeAbove = 6;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_touchModeBehind}</code>
    		  attribute's value.
    		  @attr name com.bradevo:touchModeBehind
    		*/
        public static final int SlidingMenu_touchModeBehind = 7;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_viewAbove}</code>
    		  attribute's value.
    		  @attr name com.bradevo:viewAbove
    		*/
        public static final int SlidingMenu_viewAbove = 1;
        /**
    		  <p>This symbol is the offset for the <code>{@link #SlidingMenu_viewBehind}</code>
    		  attribute's value.
    		  @attr name com.bradevo:viewBehind
    		*/
        public static final int SlidingMenu_viewBehind = 2;
        /** Attributes that can be used with a action_bar.
    	<p>Includes the following attributes:</p>
    	<table>
    	<colgroup align="left" />
    	<colgroup align="left" />
    	<tr><th>Attribute</th><th>Description</th></tr>
    	<tr><td><code>{@link #action_bar_abLeftIcon com.bradevo:abLeftIcon}</code></td><td></td></tr>
    	<tr><td><code>{@link #action_bar_abTitle com.bradevo:abTitle}</code></td><td></td></tr>
    	</table>
    	@see #action_bar_abLeftIcon
    	@see #action_bar_abTitle
     */
        public static final int[] actionBarAttributes = {
            0x7f010003, 0x7f010004
        };
        /**
    		  <p>This symbol is the offset for the <code>{@link #action_bar_abLeftIcon}</code>
    		  attribute's value.
    		  @attr name com.bradevo:abLeftIcon
    		*/
        public static final int action_bar_abLeftIcon = 1;
        /**
    		  <p>This symbol is the offset for the <code>{@link #action_bar_abTitle}</code>
    		  attribute's value.
    		  @attr name com.bradevo:abTitle
    		*/
        public static final int action_bar_abTitle = 0;
        /** Attributes that can be used with a menu_item.
    	<p>Includes the following attributes:</p>
    	<table>
    	<colgroup align="left" />
    	<colgroup align="left" />
    	<tr><th>Attribute</th><th>Description</th></tr>
    	<tr><td><code>{@link #menu_item_miIcon com.bradevo:miIcon}</code></td><td></td></tr>
    	<tr><td><code>{@link #menu_item_miText com.bradevo:miText}</code></td><td></td></tr>
    	</table>
    	@see #menu_item_miIcon
    	@see #menu_item_miText
     */
        public static final int[] menuItemAttributes = {
            0x7f010005, 0x7f010006
        };
        /**
    		  <p>This symbol is the offset for the <code>{@link #menu_item_miIcon}</code>
    		  attribute's value.
    		  @attr name com.bradevo:miIcon
    		*/
        public static final int menu_item_miIcon = 1;
        /**
    		  <p>This symbol is the offset for the <code>{@link #menu_item_miText}</code>
    		  attribute's value.
    		  @attr name com.bradevo:miText
    		*/
        public static final int menu_item_miText = 0;
        /** Attributes that can be used with a AppTheme.
    	<p>Includes the following attributes:</p>
    	<table>
    	<colgroup align="left" />
    	<colgroup align="left" />
    	<tr><th>Attribute</th><th>Description</th></tr>
    	<tr><td><code>{@link #AppTheme_actionbarRightItemStyle com.bradevo:actionbarRightItemStyle}</code></td><td></td></tr>
    	<tr><td><code>{@link #AppTheme_actionbarTextItemStyle com.bradevo:actionbarTextItemStyle}</code></td><td></td></tr>
    	<tr><td><code>{@link #AppTheme_recommendButtonItemStyle com.bradevo:recommendButtonItemStyle}</code></td><td></td></tr>
    	</table>
    	@see #AppTheme_actionbarRightItemStyle
    	@see #AppTheme_actionbarTextItemStyle
    	@see #AppTheme_recommendButtonItemStyle
     */
        public static final int[] appThemeAttributes = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
    		  <p>This symbol is the offset for the <code>{@link #AppTheme_actionbarRightItemStyle}</code>
    		  attribute's value.
    		  @attr name com.bradevo:actionbarRightItemStyle
    		*/
        public static final int AppTheme_actionbarRightItemStyle = 0;
        /**
    		  <p>This symbol is the offset for the <code>{@link #AppTheme_actionbarTextItemStyle}</code>
    		  attribute's value.
    		  @attr name com.bradevo:actionbarTextItemStyle
    		*/
        public static final int AppTheme_actionbarTextItemStyle = 1;
        /**
    		  <p>This symbol is the offset for the <code>{@link #AppTheme_recommendButtonItemStyle}</code>
    		  attribute's value.
    		  @attr name com.bradevo:recommendButtonItemStyle
    		*/
        public static final int AppTheme_recommendButtonItemStyle = 2;
    }
}
