package com.google.android.gms.appindexing;

public final class R {

	public static final class styleable {
		public static final int[] AdsAttrs = { 0x7f01001f, 0x7f010020,
				0x7f010021 };
		public static final int AdsAttrs_adSize = 0x00000000;
		public static final int AdsAttrs_adSizes = 0x00000001;
		public static final int AdsAttrs_adUnitId = 0x00000002;

		public static final int[] LoadingImageView = { 0x7f010038, 0x7f010039,
				0x7f01003a };
		public static final int LoadingImageView_circleCrop = 0x00000002;
		public static final int LoadingImageView_imageAspectRatio = 0x00000001;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000000;

		public static final int[] MapAttrs = { 0x7f01003b, 0x7f01003c,
				0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
				0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046,
				0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b };
		public static final int MapAttrs_ambientEnabled = 0x00000010;
		public static final int MapAttrs_cameraBearing = 0x00000001;
		public static final int MapAttrs_cameraTargetLat = 0x00000002;
		public static final int MapAttrs_cameraTargetLng = 0x00000003;
		public static final int MapAttrs_cameraTilt = 0x00000004;
		public static final int MapAttrs_cameraZoom = 0x00000005;
		public static final int MapAttrs_liteMode = 0x00000006;
		public static final int MapAttrs_mapType = 0x00000000;
		public static final int MapAttrs_uiCompass = 0x00000007;
		public static final int MapAttrs_uiMapToolbar = 0x0000000f;
		public static final int MapAttrs_uiRotateGestures = 0x00000008;
		public static final int MapAttrs_uiScrollGestures = 0x00000009;
		public static final int MapAttrs_uiTiltGestures = 0x0000000a;
		public static final int MapAttrs_uiZoomControls = 0x0000000b;
		public static final int MapAttrs_uiZoomGestures = 0x0000000c;
		public static final int MapAttrs_useViewLifecycle = 0x0000000d;
		public static final int MapAttrs_zOrderOnTop = 0x0000000e;
	}

	public static final class attr {
		public static final int adSize = 0x7f01001f;
		public static final int adSizes = 0x7f010020;
		public static final int adUnitId = 0x7f010021;
		public static final int imageAspectRatioAdjust = 0x7f010038;
		public static final int imageAspectRatio = 0x7f010039;
		public static final int circleCrop = 0x7f01003a;
		public static final int cameraBearing = 0x7f01003c;
		public static final int cameraTargetLat = 0x7f01003d;
		public static final int cameraTargetLng = 0x7f01003e;
		public static final int cameraTilt = 0x7f01003f;
		public static final int cameraZoom = 0x7f010040;
		public static final int mapType = 0x7f01003b;
		public static final int liteMode = 0x7f010041;
		public static final int uiCompass = 0x7f010042;
		public static final int uiRotateGestures = 0x7f010043;
		public static final int uiScrollGestures = 0x7f010044;
		public static final int uiTiltGestures = 0x7f010045;
		public static final int uiZoomControls = 0x7f010046;
		public static final int uiZoomGestures = 0x7f010047;
		public static final int useViewLifecycle = 0x7f010048;
		public static final int zOrderOnTop = 0x7f010049;
		public static final int uiMapToolbar = 0x7f01004a;
		public static final int ambientEnabled = 0x7f01004b;
	}
	
	public static final class drawable {
		public static final int common_full_open_on_phone = 0x7f02005f;
		public static final int common_ic_googleplayservices = 0x7f020060;
		public static final int common_signin_btn_icon_dark = 0x7f020061;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f020062;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020063;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020064;
		public static final int common_signin_btn_icon_disabled_light = 0x7f020065;
		public static final int common_signin_btn_icon_focus_dark = 0x7f020066;
		public static final int common_signin_btn_icon_focus_light = 0x7f020067;
		public static final int common_signin_btn_icon_light = 0x7f020068;
		public static final int common_signin_btn_icon_normal_dark = 0x7f020069;
		public static final int common_signin_btn_icon_normal_light = 0x7f02006a;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f02006b;
		public static final int common_signin_btn_icon_pressed_light = 0x7f02006c;
		public static final int common_signin_btn_text_dark = 0x7f02006d;
		public static final int common_signin_btn_text_disabled_dark = 0x7f02006e;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02006f;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f020070;
		public static final int common_signin_btn_text_disabled_light = 0x7f020071;
		public static final int common_signin_btn_text_focus_dark = 0x7f020072;
		public static final int common_signin_btn_text_focus_light = 0x7f020073;
		public static final int common_signin_btn_text_light = 0x7f020074;
		public static final int common_signin_btn_text_normal_dark = 0x7f020075;
		public static final int common_signin_btn_text_normal_light = 0x7f020076;
		public static final int common_signin_btn_text_pressed_dark = 0x7f020077;
		public static final int common_signin_btn_text_pressed_light = 0x7f020078;
		public static final int powered_by_google_dark = 0x7f0200e0;
		public static final int powered_by_google_light = 0x7f0200e1;
	}
	
	public static final class color {
		public static final int common_action_bar_splitter = 0x7f0d0012;
		public static final int common_signin_btn_dark_text_default = 0x7f0d0013;
		public static final int common_signin_btn_dark_text_disabled = 0x7f0d0014;
		public static final int common_signin_btn_dark_text_focused = 0x7f0d0015;
		public static final int common_signin_btn_dark_text_pressed = 0x7f0d0016;
		public static final int common_signin_btn_default_background = 0x7f0d0017;
		public static final int common_signin_btn_light_text_default = 0x7f0d0018;
		public static final int common_signin_btn_light_text_disabled = 0x7f0d0019;
		public static final int common_signin_btn_light_text_focused = 0x7f0d001a;
		public static final int common_signin_btn_light_text_pressed = 0x7f0d001b;
		public static final int common_signin_btn_text_dark = 0x7f0d0054;
		public static final int common_signin_btn_text_light = 0x7f0d0055;
	}
	
	public static final class string {
		public static final int accept = 0x7f070044;
		public static final int common_android_wear_notification_needs_update_text = 0x7f070011;
		public static final int common_android_wear_update_text = 0x7f070012;
		public static final int common_android_wear_update_title = 0x7f070013;
		public static final int common_google_play_services_api_unavailable_text = 0x7f070014;
		public static final int common_google_play_services_enable_button = 0x7f070015;
		public static final int common_google_play_services_enable_text = 0x7f070016;
		public static final int common_google_play_services_enable_title = 0x7f070017;
		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f070018;
		public static final int common_google_play_services_install_button = 0x7f070019;
		public static final int common_google_play_services_install_text_phone = 0x7f07001a;
		public static final int common_google_play_services_install_text_tablet = 0x7f07001b;
		public static final int common_google_play_services_install_title = 0x7f07001c;
		public static final int common_google_play_services_invalid_account_text = 0x7f07001d;
		public static final int common_google_play_services_invalid_account_title = 0x7f07001e;
		public static final int common_google_play_services_needs_enabling_title = 0x7f07001f;
		public static final int common_google_play_services_network_error_text = 0x7f070020;
		public static final int common_google_play_services_network_error_title = 0x7f070021;
		public static final int common_google_play_services_notification_needs_update_title = 0x7f070022;
		public static final int common_google_play_services_notification_ticker = 0x7f070023;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f070024;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f070025;
		public static final int common_google_play_services_unknown_issue = 0x7f070026;
		public static final int common_google_play_services_unsupported_text = 0x7f070027;
		public static final int common_google_play_services_unsupported_title = 0x7f070028;
		public static final int common_google_play_services_update_button = 0x7f070029;
		public static final int common_google_play_services_update_text = 0x7f07002a;
		public static final int common_google_play_services_update_title = 0x7f07002b;
		public static final int common_google_play_services_updating_text = 0x7f07002c;
		public static final int common_google_play_services_updating_title = 0x7f07002d;
		public static final int common_open_on_phone = 0x7f07002e;
		public static final int common_signin_button_text = 0x7f07005f;
		public static final int common_signin_button_text_long = 0x7f070060;
		public static final int create_calendar_message = 0x7f070062;
		public static final int create_calendar_title = 0x7f070063;
		public static final int decline = 0x7f070064;
		public static final int store_picture_message = 0x7f070172;
		public static final int store_picture_title = 0x7f070173;
		public static final int auth_google_play_services_client_facebook_display_name = 0x7f070053;
		public static final int auth_google_play_services_client_google_display_name = 0x7f070054;
	}

	public static final class raw {
	}
	
	public static final class integer {
		public static final int google_play_services_version = 0x7f0b0004;
	} 

	public static final class id {
		public static final int adjust_height = 0x7f0e001b;
		public static final int adjust_width = 0x7f0e001c;
		public static final int hybrid = 0x7f0e001d;
		public static final int none = 0x7f0e000e;
		public static final int normal = 0x7f0e000a;
		public static final int satellite = 0x7f0e001e;
		public static final int terrain = 0x7f0e001f;
		public static final int wrap_content = 0x7f0e0025;
	}
	
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0900e9;
    }
	
}
