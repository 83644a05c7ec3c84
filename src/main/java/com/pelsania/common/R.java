package com.pelsania.common;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130771970;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
    }

    public static final class color {
        public static final int actionbar_bgcolor = 2131361792;
        public static final int activeButtons_Color = 2131361793;
        public static final int black54_Color = 2131361794;
        public static final int black87_Color = 2131361795;
        public static final int black_Color = 2131361796;
        public static final int common_action_bar_splitter = 2131361810;
        public static final int common_signin_btn_dark_text_default = 2131361811;
        public static final int common_signin_btn_dark_text_disabled = 2131361812;
        public static final int common_signin_btn_dark_text_focused = 2131361813;
        public static final int common_signin_btn_dark_text_pressed = 2131361814;
        public static final int common_signin_btn_default_background = 2131361815;
        public static final int common_signin_btn_light_text_default = 2131361816;
        public static final int common_signin_btn_light_text_disabled = 2131361817;
        public static final int common_signin_btn_light_text_focused = 2131361818;
        public static final int common_signin_btn_light_text_pressed = 2131361819;
        public static final int common_signin_btn_text_dark = 2131361839;
        public static final int common_signin_btn_text_light = 2131361840;
        public static final int community_red_background_color = 2131361820;
        public static final int mainListViewBackground_Color = 2131361831;
        public static final int tabSelection_Color = 2131361834;
        public static final int tabUnSelection_Color = 2131361835;
        public static final int white54_Color = 2131361836;
        public static final int white87_Color = 2131361837;
        public static final int white_Color = 2131361838;
    }

    public static final class drawable {
        public static final int b_welcome = 2130837512;
        public static final int common_full_open_on_phone = 2130837537;
        public static final int common_ic_googleplayservices = 2130837538;
        public static final int common_signin_btn_icon_dark = 2130837539;
        public static final int common_signin_btn_icon_disabled_dark = 2130837540;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837541;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837542;
        public static final int common_signin_btn_icon_disabled_light = 2130837543;
        public static final int common_signin_btn_icon_focus_dark = 2130837544;
        public static final int common_signin_btn_icon_focus_light = 2130837545;
        public static final int common_signin_btn_icon_light = 2130837546;
        public static final int common_signin_btn_icon_normal_dark = 2130837547;
        public static final int common_signin_btn_icon_normal_light = 2130837548;
        public static final int common_signin_btn_icon_pressed_dark = 2130837549;
        public static final int common_signin_btn_icon_pressed_light = 2130837550;
        public static final int common_signin_btn_text_dark = 2130837551;
        public static final int common_signin_btn_text_disabled_dark = 2130837552;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837553;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837554;
        public static final int common_signin_btn_text_disabled_light = 2130837555;
        public static final int common_signin_btn_text_focus_dark = 2130837556;
        public static final int common_signin_btn_text_focus_light = 2130837557;
        public static final int common_signin_btn_text_light = 2130837558;
        public static final int common_signin_btn_text_normal_dark = 2130837559;
        public static final int common_signin_btn_text_normal_light = 2130837560;
        public static final int common_signin_btn_text_pressed_dark = 2130837561;
        public static final int common_signin_btn_text_pressed_light = 2130837562;
        public static final int i_clock_background = 2130837577;
        public static final int i_clock_bighand = 2130837578;
        public static final int i_clock_smallhand = 2130837579;
        public static final int ic_plusone_medium_off_client = 2130837617;
        public static final int ic_plusone_small_off_client = 2130837618;
        public static final int ic_plusone_standard_off_client = 2130837619;
        public static final int ic_plusone_tall_off_client = 2130837620;
    }

    public static final class id {
        public static final int adjust_height = 2131558400;
        public static final int adjust_width = 2131558401;
        public static final int clockView = 2131558589;
        public static final int clockViewBig = 2131558590;
        public static final int clockViewSmall = 2131558591;
        public static final int messageTextView = 2131558592;
        public static final int none = 2131558402;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427328;
    }

    public static final class layout {
        public static final int waiting_message_layout = 2130903108;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099648;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131165327;
        public static final int auth_google_play_services_client_google_display_name = 2131165328;
        public static final int common_android_wear_notification_needs_update_text = 2131165200;
        public static final int common_android_wear_update_text = 2131165201;
        public static final int common_android_wear_update_title = 2131165202;
        public static final int common_google_play_services_api_unavailable_text = 2131165203;
        public static final int common_google_play_services_enable_button = 2131165204;
        public static final int common_google_play_services_enable_text = 2131165205;
        public static final int common_google_play_services_enable_title = 2131165206;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131165207;
        public static final int common_google_play_services_install_button = 2131165208;
        public static final int common_google_play_services_install_text_phone = 2131165209;
        public static final int common_google_play_services_install_text_tablet = 2131165210;
        public static final int common_google_play_services_install_title = 2131165211;
        public static final int common_google_play_services_invalid_account_text = 2131165212;
        public static final int common_google_play_services_invalid_account_title = 2131165213;
        public static final int common_google_play_services_needs_enabling_title = 2131165214;
        public static final int common_google_play_services_network_error_text = 2131165215;
        public static final int common_google_play_services_network_error_title = 2131165216;
        public static final int common_google_play_services_notification_needs_update_title = 2131165217;
        public static final int common_google_play_services_notification_ticker = 2131165218;
        public static final int common_google_play_services_sign_in_failed_text = 2131165219;
        public static final int common_google_play_services_sign_in_failed_title = 2131165220;
        public static final int common_google_play_services_unknown_issue = 2131165221;
        public static final int common_google_play_services_unsupported_text = 2131165222;
        public static final int common_google_play_services_unsupported_title = 2131165223;
        public static final int common_google_play_services_update_button = 2131165224;
        public static final int common_google_play_services_update_text = 2131165225;
        public static final int common_google_play_services_update_title = 2131165226;
        public static final int common_google_play_services_updating_text = 2131165227;
        public static final int common_google_play_services_updating_title = 2131165228;
        public static final int common_open_on_phone = 2131165229;
        public static final int common_signin_button_text = 2131165230;
        public static final int common_signin_button_text_long = 2131165231;
        public static final int whatever = 2131165355;
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = new int[]{2130771968, 2130771969, 2130771970};
    }

    public static final class anim {
        public static final int clockrotation = 2130968576;
        public static final int clockrotationfast = 2130968577;
        public static final int fadein = 2130968578;
        public static final int fadeout = 2130968579;
        public static final int linear_interpolator = 2130968596;
    }
}
