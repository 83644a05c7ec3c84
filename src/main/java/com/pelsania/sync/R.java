package com.pelsania.sync;

public final class R {
  public static final class attr {
    public static final int circleCrop = 0x7f010002;
    public static final int imageAspectRatio = 0x7f010001;
    public static final int imageAspectRatioAdjust = 0x7f010000;
  }
  public static final class color {
    public static final int actionbar_bgcolor = 0x7f0a0000;
    public static final int activeButtons_Color = 0x7f0a0001;
    public static final int black54_Color = 0x7f0a0002;
    public static final int black87_Color = 0x7f0a0003;
    public static final int black_Color = 0x7f0a0004;
    public static final int common_action_bar_splitter = 0x7f0a0012;
    public static final int common_signin_btn_dark_text_default = 0x7f0a0013;
    public static final int common_signin_btn_dark_text_disabled = 0x7f0a0014;
    public static final int common_signin_btn_dark_text_focused = 0x7f0a0015;
    public static final int common_signin_btn_dark_text_pressed = 0x7f0a0016;
    public static final int common_signin_btn_default_background = 0x7f0a0017;
    public static final int common_signin_btn_light_text_default = 0x7f0a0018;
    public static final int common_signin_btn_light_text_disabled = 0x7f0a0019;
    public static final int common_signin_btn_light_text_focused = 0x7f0a001a;
    public static final int common_signin_btn_light_text_pressed = 0x7f0a001b;
    public static final int common_signin_btn_text_dark = 0x7f0a002f;
    public static final int common_signin_btn_text_light = 0x7f0a0030;
    public static final int community_red_background_color = 0x7f0a001c;
    public static final int mainListViewBackground_Color = 0x7f0a0027;
    public static final int tabSelection_Color = 0x7f0a002a;
    public static final int tabUnSelection_Color = 0x7f0a002b;
    public static final int white54_Color = 0x7f0a002c;
    public static final int white87_Color = 0x7f0a002d;
    public static final int white_Color = 0x7f0a002e;
  }
  public static final class dimen {
    public static final int welcome_border_big = 0x7f080000;
    public static final int welcome_border_medium = 0x7f080001;
    public static final int welcome_border_small = 0x7f080002;
    public static final int welcome_text_big = 0x7f080003;
    public static final int welcome_text_medium = 0x7f080004;
    public static final int welcome_text_small = 0x7f080005;
  }
  public static final class drawable {
    public static final int b_welcome = 0x7f020008;
    public static final int common_full_open_on_phone = 0x7f020021;
    public static final int common_ic_googleplayservices = 0x7f020022;
    public static final int common_signin_btn_icon_dark = 0x7f020023;
    public static final int common_signin_btn_icon_disabled_dark = 0x7f020024;
    public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020025;
    public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020026;
    public static final int common_signin_btn_icon_disabled_light = 0x7f020027;
    public static final int common_signin_btn_icon_focus_dark = 0x7f020028;
    public static final int common_signin_btn_icon_focus_light = 0x7f020029;
    public static final int common_signin_btn_icon_light = 0x7f02002a;
    public static final int common_signin_btn_icon_normal_dark = 0x7f02002b;
    public static final int common_signin_btn_icon_normal_light = 0x7f02002c;
    public static final int common_signin_btn_icon_pressed_dark = 0x7f02002d;
    public static final int common_signin_btn_icon_pressed_light = 0x7f02002e;
    public static final int common_signin_btn_text_dark = 0x7f02002f;
    public static final int common_signin_btn_text_disabled_dark = 0x7f020030;
    public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020031;
    public static final int common_signin_btn_text_disabled_focus_light = 0x7f020032;
    public static final int common_signin_btn_text_disabled_light = 0x7f020033;
    public static final int common_signin_btn_text_focus_dark = 0x7f020034;
    public static final int common_signin_btn_text_focus_light = 0x7f020035;
    public static final int common_signin_btn_text_light = 0x7f020036;
    public static final int common_signin_btn_text_normal_dark = 0x7f020037;
    public static final int common_signin_btn_text_normal_light = 0x7f020038;
    public static final int common_signin_btn_text_pressed_dark = 0x7f020039;
    public static final int common_signin_btn_text_pressed_light = 0x7f02003a;
    public static final int crnm_srvc_icon = 0x7f02003c;
    public static final int i_clock_background = 0x7f020049;
    public static final int i_clock_bighand = 0x7f02004a;
    public static final int i_clock_smallhand = 0x7f02004b;
    public static final int i_welcome_logo = 0x7f02006b;
    public static final int ic_launcher = 0x7f020070;
    public static final int ic_plusone_medium_off_client = 0x7f020071;
    public static final int ic_plusone_small_off_client = 0x7f020072;
    public static final int ic_plusone_standard_off_client = 0x7f020073;
    public static final int ic_plusone_tall_off_client = 0x7f020074;
  }
  public static final class id {
    public static final int accountView = 0x7f0d0021;
    public static final int adjust_height = 0x7f0d0000;
    public static final int adjust_width = 0x7f0d0001;
    public static final int clockView = 0x7f0d00bd;
    public static final int clockViewBig = 0x7f0d00be;
    public static final int clockViewSmall = 0x7f0d00bf;
    public static final int listView = 0x7f0d0016;
    public static final int message = 0x7f0d0022;
    public static final int messageTextView = 0x7f0d00c0;
    public static final int none = 0x7f0d0002;
    public static final int parentView = 0x7f0d0025;
    public static final int subscription_progress = 0x7f0d0023;
    public static final int subscription_progress_msg = 0x7f0d0024;
  }
  public static final class integer {
    public static final int google_play_services_version = 0x7f0b0000;
  }
  public static final class layout {
    public static final int crnm_srvc_account_item = 0x7f030007;
    public static final int crnm_srvc_account_selection = 0x7f030008;
    public static final int crnm_srvc_activity_authenticator = 0x7f030009;
    public static final int crnm_srvc_main_layout = 0x7f03000a;
    public static final int waiting_message_layout = 0x7f030044;
  }
  public static final class raw {
    public static final int gtm_analytics = 0x7f060000;
  }
  public static final class string {
    public static final int app_name = 0x7f070038;
    public static final int auth_google_play_services_client_facebook_display_name = 0x7f07008f;
    public static final int auth_google_play_services_client_google_display_name = 0x7f070090;
    public static final int common_android_wear_notification_needs_update_text = 0x7f070010;
    public static final int common_android_wear_update_text = 0x7f070011;
    public static final int common_android_wear_update_title = 0x7f070012;
    public static final int common_google_play_services_api_unavailable_text = 0x7f070013;
    public static final int common_google_play_services_enable_button = 0x7f070014;
    public static final int common_google_play_services_enable_text = 0x7f070015;
    public static final int common_google_play_services_enable_title = 0x7f070016;
    public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f070017;
    public static final int common_google_play_services_install_button = 0x7f070018;
    public static final int common_google_play_services_install_text_phone = 0x7f070019;
    public static final int common_google_play_services_install_text_tablet = 0x7f07001a;
    public static final int common_google_play_services_install_title = 0x7f07001b;
    public static final int common_google_play_services_invalid_account_text = 0x7f07001c;
    public static final int common_google_play_services_invalid_account_title = 0x7f07001d;
    public static final int common_google_play_services_needs_enabling_title = 0x7f07001e;
    public static final int common_google_play_services_network_error_text = 0x7f07001f;
    public static final int common_google_play_services_network_error_title = 0x7f070020;
    public static final int common_google_play_services_notification_needs_update_title = 0x7f070021;
    public static final int common_google_play_services_notification_ticker = 0x7f070022;
    public static final int common_google_play_services_sign_in_failed_text = 0x7f070023;
    public static final int common_google_play_services_sign_in_failed_title = 0x7f070024;
    public static final int common_google_play_services_unknown_issue = 0x7f070025;
    public static final int common_google_play_services_unsupported_text = 0x7f070026;
    public static final int common_google_play_services_unsupported_title = 0x7f070027;
    public static final int common_google_play_services_update_button = 0x7f070028;
    public static final int common_google_play_services_update_text = 0x7f070029;
    public static final int common_google_play_services_update_title = 0x7f07002a;
    public static final int common_google_play_services_updating_text = 0x7f07002b;
    public static final int common_google_play_services_updating_title = 0x7f07002c;
    public static final int common_open_on_phone = 0x7f07002d;
    public static final int common_signin_button_text = 0x7f07002e;
    public static final int common_signin_button_text_long = 0x7f07002f;
    public static final int crnm_srvc_account_selection_no_google_account_available = 0x7f07003b;
    public static final int crnm_srvc_account_selection_thank = 0x7f07003c;
    public static final int crnm_srvc_account_selection_welcome = 0x7f07003d;
    public static final int crnm_srvc_account_type = 0x7f070091;
    public static final int crnm_srvc_app_name = 0x7f070092;
    public static final int crnm_srvc_connecting = 0x7f07003e;
    public static final int crnm_srvc_debug = 0x7f070093;
    public static final int crnm_srvc_error_account_already_exists = 0x7f07003f;
    public static final int crnm_srvc_error_google_play_not_available = 0x7f070040;
    public static final int crnm_srvc_error_one_account_only = 0x7f070041;
    public static final int crnm_srvc_info_account_created = 0x7f070042;
    public static final int crnm_srvc_label = 0x7f070043;
    public static final int crnm_srvc_notification_permission_requested_for_account = 0x7f070044;
    public static final int crnm_srvc_notification_permission_requested_title = 0x7f070045;
    public static final int crnm_srvc_version = 0x7f070094;
    public static final int crnm_sync_provider_authority = 0x7f070095;
    public static final int pelsania_calendar_displayname = 0x7f070046;
    public static final int subscription_connection_failed = 0x7f07008b;
    public static final int whatever = 0x7f0700ab;
  }
  public static final class style {
    public static final int AppBaseTheme = 0x7f090000;
    /** 
        Application theme.
    
     */
    public static final int AppTheme = 0x7f090002;
  }
  public static final class styleable {
    /** Attributes that can be used with a LoadingImageView.
       @see #LoadingImageView_circleCrop
       @see #LoadingImageView_imageAspectRatio
       @see #LoadingImageView_imageAspectRatioAdjust
     */
    public static final int[] LoadingImageView = {
            0x7f010000, 0x7f010001, 0x7f010002
    };
    /**
      <p>This symbol is the offset where the {@link com.pelsania.sync.R.attr#circleCrop}
      attribute's value can be found in the {@link #LoadingImageView} array.
     */
    public static final int LoadingImageView_circleCrop = 2;
    /**
      <p>This symbol is the offset where the {@link com.pelsania.sync.R.attr#imageAspectRatio}
      attribute's value can be found in the {@link #LoadingImageView} array.
     */
    public static final int LoadingImageView_imageAspectRatio = 1;
    /**
      <p>This symbol is the offset where the {@link com.pelsania.sync.R.attr#imageAspectRatioAdjust}
      attribute's value can be found in the {@link #LoadingImageView} array.
     */
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
  };
  public static final class anim {
    public static final int clockrotation = 0x7f040000;
    public static final int clockrotationfast = 0x7f040001;
    public static final int fadein = 0x7f040002;
    public static final int fadeout = 0x7f040003;
    public static final int linear_interpolator = 0x7f040014;
  }
  public static final class xml {
    public static final int authenticator = 0x7f050000;
    public static final int syncadapter = 0x7f050001;
  }
}
