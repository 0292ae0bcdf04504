package com.cynotro.push;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130772348;
        public static final int circleCrop = 2130772263;
        public static final int colorScheme = 2130772349;
        public static final int imageAspectRatio = 2130772262;
        public static final int imageAspectRatioAdjust = 2130772261;
        public static final int scopeUris = 2130772350;
    }

    public static final class color {
        public static final int colorFcmNotificationMsg = 2131623963;
        public static final int common_google_signin_btn_text_dark = 2131624183;
        public static final int common_google_signin_btn_text_dark_default = 2131624023;
        public static final int common_google_signin_btn_text_dark_disabled = 2131624024;
        public static final int common_google_signin_btn_text_dark_focused = 2131624025;
        public static final int common_google_signin_btn_text_dark_pressed = 2131624026;
        public static final int common_google_signin_btn_text_light = 2131624184;
        public static final int common_google_signin_btn_text_light_default = 2131624027;
        public static final int common_google_signin_btn_text_light_disabled = 2131624028;
        public static final int common_google_signin_btn_text_light_focused = 2131624029;
        public static final int common_google_signin_btn_text_light_pressed = 2131624030;
        public static final int common_google_signin_btn_tint = 2131624185;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837653;
        public static final int common_google_signin_btn_icon_dark = 2130837654;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837655;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837656;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837657;
        public static final int common_google_signin_btn_icon_disabled = 2130837658;
        public static final int common_google_signin_btn_icon_light = 2130837659;
        public static final int common_google_signin_btn_icon_light_focused = 2130837660;
        public static final int common_google_signin_btn_icon_light_normal = 2130837661;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837662;
        public static final int common_google_signin_btn_text_dark = 2130837663;
        public static final int common_google_signin_btn_text_dark_focused = 2130837664;
        public static final int common_google_signin_btn_text_dark_normal = 2130837665;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837666;
        public static final int common_google_signin_btn_text_disabled = 2130837667;
        public static final int common_google_signin_btn_text_light = 2130837668;
        public static final int common_google_signin_btn_text_light_focused = 2130837669;
        public static final int common_google_signin_btn_text_light_normal = 2130837670;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837671;
        public static final int googleg_disabled_color_18 = 2130837687;
        public static final int googleg_standard_color_18 = 2130837688;
        public static final int ic_psuh_large = 2130837695;
        public static final int ic_push_large = 2130837696;
        public static final int ic_push_small = 2130837697;
    }

    public static final class id {
        public static final int adjust_height = 2131755102;
        public static final int adjust_width = 2131755103;
        public static final int auto = 2131755065;
        public static final int content = 2131755781;
        public static final int dark = 2131755092;
        public static final int getui_big_bigtext_defaultView = 2131755591;
        public static final int getui_big_bigview_defaultView = 2131755590;
        public static final int getui_big_defaultView = 2131755582;
        public static final int getui_big_default_Content = 2131755581;
        public static final int getui_big_imageView_headsup = 2131755579;
        public static final int getui_big_imageView_headsup2 = 2131755574;
        public static final int getui_big_notification = 2131755586;
        public static final int getui_big_notification_content = 2131755589;
        public static final int getui_big_notification_date = 2131755584;
        public static final int getui_big_notification_icon = 2131755583;
        public static final int getui_big_notification_icon2 = 2131755585;
        public static final int getui_big_notification_title = 2131755587;
        public static final int getui_big_notification_title_center = 2131755588;
        public static final int getui_big_text_headsup = 2131755580;
        public static final int getui_bigview_banner = 2131755571;
        public static final int getui_bigview_expanded = 2131755570;
        public static final int getui_headsup_banner = 2131755573;
        public static final int getui_icon_headsup = 2131755575;
        public static final int getui_message_headsup = 2131755578;
        public static final int getui_notification_L = 2131755600;
        public static final int getui_notification_L_context = 2131755605;
        public static final int getui_notification_L_icon = 2131755593;
        public static final int getui_notification_L_line1 = 2131755597;
        public static final int getui_notification_L_line2 = 2131755601;
        public static final int getui_notification_L_line3 = 2131755604;
        public static final int getui_notification_L_right_icon = 2131755606;
        public static final int getui_notification_L_time = 2131755603;
        public static final int getui_notification__style2_title = 2131755564;
        public static final int getui_notification_bg = 2131755556;
        public static final int getui_notification_date = 2131755558;
        public static final int getui_notification_download_L = 2131755594;
        public static final int getui_notification_download_content = 2131755568;
        public static final int getui_notification_download_content_L = 2131755598;
        public static final int getui_notification_download_info_L = 2131755599;
        public static final int getui_notification_download_progressBar_L = 2131755596;
        public static final int getui_notification_download_progressbar = 2131755569;
        public static final int getui_notification_download_title_L = 2131755595;
        public static final int getui_notification_headsup = 2131755572;
        public static final int getui_notification_icon = 2131755557;
        public static final int getui_notification_icon2 = 2131755559;
        public static final int getui_notification_l_layout = 2131755592;
        public static final int getui_notification_style1 = 2131755560;
        public static final int getui_notification_style1_content = 2131755562;
        public static final int getui_notification_style1_title = 2131755561;
        public static final int getui_notification_style2 = 2131755563;
        public static final int getui_notification_style3 = 2131755565;
        public static final int getui_notification_style3_content = 2131755566;
        public static final int getui_notification_style4 = 2131755567;
        public static final int getui_notification_title_L = 2131755602;
        public static final int getui_root_view = 2131755555;
        public static final int getui_time_headsup = 2131755577;
        public static final int getui_title_headsup = 2131755576;
        public static final int icon_only = 2131755123;
        public static final int light = 2131755093;
        public static final int none = 2131755047;
        public static final int push_icon = 2131755780;
        public static final int standard = 2131755124;
        public static final int title = 2131755029;
        public static final int wide = 2131755125;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558408;
    }

    public static final class layout {
        public static final int getui_notification = 2130968673;
        public static final int push_custom_notification = 2130968734;
    }

    public static final class raw {
        public static final int keep = 2131230771;
        public static final int notify_sound = 2131230777;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131296296;
        public static final int common_google_play_services_enable_text = 2131296297;
        public static final int common_google_play_services_enable_title = 2131296298;
        public static final int common_google_play_services_install_button = 2131296299;
        public static final int common_google_play_services_install_text = 2131296300;
        public static final int common_google_play_services_install_title = 2131296301;
        public static final int common_google_play_services_notification_channel_name = 2131296302;
        public static final int common_google_play_services_notification_ticker = 2131296303;
        public static final int common_google_play_services_unknown_issue = 2131296304;
        public static final int common_google_play_services_unsupported_text = 2131296305;
        public static final int common_google_play_services_update_button = 2131296306;
        public static final int common_google_play_services_update_text = 2131296307;
        public static final int common_google_play_services_update_title = 2131296308;
        public static final int common_google_play_services_updating_text = 2131296309;
        public static final int common_google_play_services_wear_update_text = 2131296310;
        public static final int common_open_on_phone = 2131296311;
        public static final int common_signin_button_text = 2131296312;
        public static final int common_signin_button_text_long = 2131296313;
        public static final int fcm_fallback_notification_channel_label = 2131296314;
    }

    public static final class style {
        public static final int NotificationText = 2131427584;
        public static final int NotificationTitle = 2131427585;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {
                2130772261, 2130772262, 2130772263
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int[] SignInButton = {
                2130772348, 2130772349, 2130772350
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_scopeUris = 2;
    }
}
