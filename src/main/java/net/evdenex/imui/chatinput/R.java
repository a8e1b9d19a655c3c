package net.evdenex.imui.chatinput;

public final class R {
    private R() {
    }

    /**
     * {@code R.attr.xxx}
     */
    public static final class attr {
        private attr() {
        }

        public static final int background = 2130968666;
        public static final int bmpNomal = 2130968716;
        public static final int bmpSelect = 2130968717;
        public static final int cameraBtnBg = 2130968805;
        public static final int cameraBtnIcon = 2130968806;
        public static final int cancelRecord = 2130968808;
        public static final int chat_input = 2130968837;
        public static final int inputCursorDrawable = 2130969398;
        public static final int inputEditTextBg = 2130969399;
        public static final int inputHint = 2130969400;
        public static final int inputHintColor = 2130969401;
        public static final int inputMarginLeft = 2130969402;
        public static final int inputMarginRight = 2130969403;
        public static final int inputMaxLines = 2130969404;
        public static final int inputPaddingBottom = 2130969405;
        public static final int inputPaddingLeft = 2130969406;
        public static final int inputPaddingRight = 2130969407;
        public static final int inputPaddingTop = 2130969408;
        public static final int inputText = 2130969409;
        public static final int inputTextColor = 2130969410;
        public static final int inputTextSize = 2130969411;
        public static final int max = 2130969646;
        public static final int mic_1 = 2130969675;
        public static final int mic_2 = 2130969676;
        public static final int mic_3 = 2130969677;
        public static final int mic_4 = 2130969678;
        public static final int mic_5 = 2130969679;
        public static final int photoBtnBg = 2130969845;
        public static final int photoBtnIcon = 2130969846;
        public static final int recordVoiceBtnBg = 2130969914;
        public static final int roundColor = 2130969937;
        public static final int roundProgressColor = 2130969939;
        public static final int roundWidth = 2130969940;
        public static final int sendBtnBg = 2130969971;
        public static final int sendBtnIcon = 2130969972;
        public static final int sendBtnPressedIcon = 2130969973;
        public static final int sendCountBg = 2130969982;
        public static final int showSelectAlbum = 2130970019;
        public static final int tapDownText = 2130970189;
        public static final int voiceBtnBg = 2130970380;
        public static final int voiceBtnIcon = 2130970381;
        public static final int voiceBtnText = 2130970382;
    }

    /**
     * {@code R.color.xxx}
     */
    public static final class color {
        private color() {
        }

        public static final int aurora_bg_edittext_default = 2131099680;
        public static final int aurora_bg_edittext_focus = 2131099681;
        public static final int aurora_bg_input_container = 2131099682;
        public static final int aurora_bg_input_default = 2131099683;
        public static final int aurora_bg_voice_btn_default = 2131099684;
        public static final int aurora_bg_voice_btn_pressed = 2131099685;
        public static final int aurora_chronometer_text_color = 2131099686;
        public static final int aurora_cursor_color_default = 2131099688;
        public static final int aurora_hint_color_input = 2131099691;
        public static final int aurora_jpush_blue = 2131099692;
        public static final int aurora_spilt_line = 2131099713;
        public static final int aurora_text_color_input = 2131099714;
        public static final int toolbar_btn_nomal = 2131100623;
        public static final int toolbar_btn_select = 2131100624;
        public static final int white = 2131100669;
    }

    /**
     * {@code R.dimen.xxx}
     */
    public static final class dimen {
        private dimen() {
        }

        public static final int aurora_elevation_send_btn = 2131165295;
        public static final int aurora_horizontalspit_view_height = 2131165300;
        public static final int aurora_margin_input_left = 2131165302;
        public static final int aurora_margin_input_right = 2131165303;
        public static final int aurora_padding_input_bottom = 2131165306;
        public static final int aurora_padding_input_left = 2131165307;
        public static final int aurora_padding_input_right = 2131165308;
        public static final int aurora_padding_input_top = 2131165309;
        public static final int aurora_radius_btn_default = 2131165322;
        public static final int aurora_size_album_button = 2131165325;
        public static final int aurora_size_record_button = 2131165331;
        public static final int aurora_size_send_btn_default = 2131165332;
        public static final int aurora_textsize_chronometer = 2131165335;
        public static final int aurora_textsize_input = 2131165336;
        public static final int bar_height = 2131165340;
        public static final int bar_tool_btn_width = 2131165341;
        public static final int indicator_margin = 2131165436;
        public static final int item_emoticon_size_default = 2131165437;
        public static final int verticalspit_view_width = 2131166195;
    }

    /**
     * {@code R.drawable.xxx}
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int aurora_edittext_bg = 2131230878;
        public static final int aurora_edittext_cursor_bg = 2131230879;
        public static final int aurora_menuitem_camera = 2131230881;
        public static final int aurora_menuitem_emoji = 2131230882;
        public static final int aurora_menuitem_jianpan = 2131230883;
        public static final int aurora_menuitem_location = 2131230884;
        public static final int aurora_menuitem_mic = 2131230885;
        public static final int aurora_menuitem_photo = 2131230886;
        public static final int aurora_menuitem_send = 2131230887;
        public static final int aurora_menuitem_send_count_bg = 2131230888;
        public static final int aurora_menuitem_send_pres = 2131230889;
        public static final int aurora_picture_not_found = 2131230890;
        public static final int aurora_preview_camera = 2131230891;
        public static final int aurora_preview_close_camera = 2131230892;
        public static final int aurora_preview_delete_video = 2131230893;
        public static final int aurora_preview_full_screen = 2131230894;
        public static final int aurora_preview_record_video = 2131230895;
        public static final int aurora_preview_record_video_start = 2131230896;
        public static final int aurora_preview_record_video_stop = 2131230897;
        public static final int aurora_preview_recover_screen = 2131230898;
        public static final int aurora_preview_switch_camera = 2131230899;
        public static final int aurora_recordvoice_cancel_record = 2131230907;
        public static final int aurora_recordvoice_cancel_record_pres = 2131230908;
        public static final int aurora_recordvoice_left_btn_bg = 2131230909;
        public static final int aurora_recordvoice_pause = 2131230910;
        public static final int aurora_recordvoice_play = 2131230911;
        public static final int aurora_recordvoice_preview_play = 2131230912;
        public static final int aurora_recordvoice_preview_play_pres = 2131230913;
        public static final int aurora_recordvoice_record_mic_disenable = 2131230914;
        public static final int aurora_recordvoice_record_mic_nor = 2131230915;
        public static final int aurora_recordvoice_record_mic_pres = 2131230916;
        public static final int aurora_recordvoice_right_btn_bg = 2131230917;
        public static final int aurora_selectphoto_album = 2131230918;
        public static final int aurora_selectphoto_checked_icon = 2131230919;
        public static final int aurora_selectphoto_shadow = 2131230920;
        public static final int aurora_selectphoto_time_duration = 2131230921;
        public static final int bg_emoticon = 2131230945;
        public static final int bg_emoticon_pressed = 2131230946;
        public static final int bg_send_btn = 2131230962;
        public static final int btn_toolbtn_bg = 2131231023;
        public static final int btn_voice_mail = 2131231024;
        public static final int ic_add = 2131231135;
        public static final int ic_call = 2131231166;
        public static final int ic_headset2 = 2131231211;
        public static final int ic_launcher = 2131231216;
        public static final int ic_location = 2131231237;
        public static final int ic_picture = 2131231260;
        public static final int ic_voice_mail_nor = 2131231329;
        public static final int ic_voice_mail_pres = 2131231330;
        public static final int ic_wifi_manager = 2131231337;
        public static final int icon_del = 2131231341;
        public static final int indicator_point_nomal = 2131231379;
        public static final int indicator_point_select = 2131231380;
        public static final int more_button_bg = 2131231455;
        public static final int record_voice_btn_bg = 2131231607;
        public static final int small_btn_bg = 2131231675;
    }

    /**
     * {@code R.id.xxx}
     */
    public static final class id {
        private id() {
        }

        public static final int aurora_btn_recordvoice_cancel = 2131296576;
        public static final int aurora_btn_recordvoice_send = 2131296577;
        public static final int aurora_chronometer_recordvoice = 2131296578;
        public static final int aurora_et_chat_input = 2131296580;
        public static final int aurora_fl_camera_container = 2131296581;
        public static final int aurora_fl_menu_container = 2131296584;
        public static final int aurora_framelayout_menuitem_send = 2131296586;
        public static final int aurora_ib_camera_capture = 2131296587;
        public static final int aurora_ib_camera_close = 2131296588;
        public static final int aurora_ib_camera_full_screen = 2131296589;
        public static final int aurora_ib_camera_record_video = 2131296590;
        public static final int aurora_ib_camera_switch = 2131296591;
        public static final int aurora_imagebtn_selectphoto_album = 2131296593;
        public static final int aurora_input_margin_left = 2131296594;
        public static final int aurora_input_margin_right = 2131296595;
        public static final int aurora_ll_input_container = 2131296599;
        public static final int aurora_ll_menuitem_camera_container = 2131296600;
        public static final int aurora_ll_menuitem_container = 2131296601;
        public static final int aurora_ll_recordvoice_content_container = 2131296602;
        public static final int aurora_ll_recordvoice_preview_container = 2131296603;
        public static final int aurora_menuitem_ib_camera = 2131296604;
        public static final int aurora_menuitem_ib_changeinput = 2131296605;
        public static final int aurora_menuitem_ib_emoji = 2131296606;
        public static final int aurora_menuitem_ib_location = 2131296607;
        public static final int aurora_menuitem_ib_more = 2131296608;
        public static final int aurora_menuitem_ib_photo = 2131296609;
        public static final int aurora_menuitem_ib_send = 2131296610;
        public static final int aurora_menuitem_ib_voice = 2131296611;
        public static final int aurora_menuitem_tv_send_count = 2131296612;
        public static final int aurora_pb_recordvoice_play_audio = 2131296614;
        public static final int aurora_progressbar_selectphoto = 2131296615;
        public static final int aurora_rcv_recordvoice_controller = 2131296616;
        public static final int aurora_recyclerview_selectphoto = 2131296617;
        public static final int aurora_rl_emoji_container = 2131296619;
        public static final int aurora_rl_recordvoice_container = 2131296620;
        public static final int aurora_rl_recordvoice_top_container = 2131296621;
        public static final int aurora_rvb_recordvoice_record = 2131296622;
        public static final int aurora_tv_recordvoice_hint = 2131296632;
        public static final int aurora_txtv_camera_texture = 2131296634;
        public static final int aurora_view_selectphoto = 2131296636;
        public static final int btn_album = 2131296671;
        public static final int btn_capture = 2131296679;
        public static final int btn_display = 2131296689;
        public static final int btn_location = 2131296698;
        public static final int btn_shield = 2131296739;
        public static final int btn_small_left = 2131296742;
        public static final int btn_small_right = 2131296743;
        public static final int gv_emotion = 2131297072;
        public static final int hsv_toolbar = 2131297088;
        public static final int id_autolayout = 2131297093;
        public static final int id_tag_pageset = 2131297094;
        public static final int id_toolbar_left = 2131297095;
        public static final int id_toolbar_right = 2131297096;
        public static final int image_photoselect_photo = 2131297258;
        public static final int image_photoselect_shadow = 2131297259;
        public static final int image_photoselect_tick = 2131297260;
        public static final int iv_emoticon = 2131297322;
        public static final int iv_icon = 2131297331;
        public static final int layout_more_container = 2131297434;
        public static final int ll_audit_button = 2131297470;
        public static final int ll_emoji_btn = 2131297486;
        public static final int ll_input_btn = 2131297497;
        public static final int ll_location = 2131297503;
        public static final int ll_more_btn = 2131297511;
        public static final int ly_root = 2131297552;
        public static final int ly_tool = 2131297553;
        public static final int pb_sending = 2131297702;
        public static final int rvb_call_phone = 2131297809;
        public static final int rvb_voice_mail = 2131297810;
        public static final int text_photoselect_duration = 2131297972;
        public static final int tv_emoticon = 2131298079;
        public static final int view_eiv = 2131298340;
        public static final int view_epv = 2131298341;
        public static final int view_etv = 2131298342;
        public static final int view_spit = 2131298345;
    }

    /**
     * {@code R.layout.xxx}
     */
    public static final class layout {
        private layout() {
        }

        public static final int item_emoticon = 2131493068;
        public static final int item_emoticonpage = 2131493069;
        public static final int item_photo_select = 2131493071;
        public static final int item_toolbtn = 2131493088;
        public static final int layout_chatinput_camera = 2131493104;
        public static final int layout_chatinput_emoji = 2131493105;
        public static final int layout_chatinput_menu = 2131493106;
        public static final int layout_chatinput_recordvoice = 2131493107;
        public static final int layout_chatinput_selectphoto = 2131493108;
        public static final int layout_more = 2131493111;
        public static final int view_chatinput = 2131493289;
        public static final int view_emoticonstoolbar = 2131493294;
        public static final int view_spitview_horizontal = 2131493322;
    }

    /**
     * {@code R.mipmap.xxx}
     */
    public static final class mipmap {
        private mipmap() {
        }

        public static final int emoji_0x1f319 = 2131689472;
        public static final int emoji_0x1f31f = 2131689473;
        public static final int emoji_0x1f339 = 2131689474;
        public static final int emoji_0x1f33b = 2131689475;
        public static final int emoji_0x1f341 = 2131689476;
        public static final int emoji_0x1f343 = 2131689477;
        public static final int emoji_0x1f37a = 2131689478;
        public static final int emoji_0x1f380 = 2131689479;
        public static final int emoji_0x1f381 = 2131689480;
        public static final int emoji_0x1f382 = 2131689481;
        public static final int emoji_0x1f385 = 2131689482;
        public static final int emoji_0x1f3e0 = 2131689483;
        public static final int emoji_0x1f431 = 2131689484;
        public static final int emoji_0x1f436 = 2131689485;
        public static final int emoji_0x1f444 = 2131689486;
        public static final int emoji_0x1f446 = 2131689487;
        public static final int emoji_0x1f447 = 2131689488;
        public static final int emoji_0x1f448 = 2131689489;
        public static final int emoji_0x1f449 = 2131689490;
        public static final int emoji_0x1f44a = 2131689491;
        public static final int emoji_0x1f44c = 2131689492;
        public static final int emoji_0x1f44d = 2131689493;
        public static final int emoji_0x1f44e = 2131689494;
        public static final int emoji_0x1f44f = 2131689495;
        public static final int emoji_0x1f457 = 2131689496;
        public static final int emoji_0x1f466 = 2131689497;
        public static final int emoji_0x1f467 = 2131689498;
        public static final int emoji_0x1f468 = 2131689499;
        public static final int emoji_0x1f469 = 2131689500;
        public static final int emoji_0x1f47b = 2131689501;
        public static final int emoji_0x1f47f = 2131689502;
        public static final int emoji_0x1f48e = 2131689503;
        public static final int emoji_0x1f494 = 2131689504;
        public static final int emoji_0x1f4a3 = 2131689505;
        public static final int emoji_0x1f4aa = 2131689506;
        public static final int emoji_0x1f4f1 = 2131689507;
        public static final int emoji_0x1f50d = 2131689508;
        public static final int emoji_0x1f559 = 2131689509;
        public static final int emoji_0x1f601 = 2131689510;
        public static final int emoji_0x1f602 = 2131689511;
        public static final int emoji_0x1f603 = 2131689512;
        public static final int emoji_0x1f604 = 2131689513;
        public static final int emoji_0x1f609 = 2131689514;
        public static final int emoji_0x1f60a = 2131689515;
        public static final int emoji_0x1f60c = 2131689516;
        public static final int emoji_0x1f60d = 2131689517;
        public static final int emoji_0x1f60f = 2131689518;
        public static final int emoji_0x1f612 = 2131689519;
        public static final int emoji_0x1f613 = 2131689520;
        public static final int emoji_0x1f614 = 2131689521;
        public static final int emoji_0x1f616 = 2131689522;
        public static final int emoji_0x1f618 = 2131689523;
        public static final int emoji_0x1f61a = 2131689524;
        public static final int emoji_0x1f61c = 2131689525;
        public static final int emoji_0x1f61d = 2131689526;
        public static final int emoji_0x1f61e = 2131689527;
        public static final int emoji_0x1f620 = 2131689528;
        public static final int emoji_0x1f621 = 2131689529;
        public static final int emoji_0x1f622 = 2131689530;
        public static final int emoji_0x1f623 = 2131689531;
        public static final int emoji_0x1f625 = 2131689532;
        public static final int emoji_0x1f628 = 2131689533;
        public static final int emoji_0x1f62a = 2131689534;
        public static final int emoji_0x1f62d = 2131689535;
        public static final int emoji_0x1f630 = 2131689536;
        public static final int emoji_0x1f631 = 2131689537;
        public static final int emoji_0x1f632 = 2131689538;
        public static final int emoji_0x1f633 = 2131689539;
        public static final int emoji_0x1f637 = 2131689540;
        public static final int emoji_0x1f64f = 2131689541;
        public static final int emoji_0x1f697 = 2131689542;
        public static final int emoji_0x2600 = 2131689543;
        public static final int emoji_0x2601 = 2131689544;
        public static final int emoji_0x2614 = 2131689545;
        public static final int emoji_0x2615 = 2131689546;
        public static final int emoji_0x26a1 = 2131689547;
        public static final int emoji_0x26bd = 2131689548;
        public static final int emoji_0x270a = 2131689549;
        public static final int emoji_0x270c = 2131689550;
        public static final int emoji_0x2764 = 2131689551;
    }

    /**
     * {@code R.raw.xxx}
     */
    public static final class raw {
        private raw() {
        }

        public static final int end_record_tip = 2131820548;
        public static final int start_record_tip = 2131820552;
    }

    /**
     * {@code R.string.xxx}
     */
    public static final class string {
        private string() {
        }

        public static final int album = 2131886243;
        public static final int are_using_ble_intercom = 2131886254;
        public static final int aurora_record_voice_file_not_exist = 2131886259;
        public static final int cancel = 2131886305;
        public static final int cancel_record_voice_hint = 2131886307;
        public static final int device_management = 2131886396;
        public static final int file_not_found_toast = 2131886472;
        public static final int font_fontFamily_medium = 2131886494;
        public static final int illegal_state_toast = 2131886586;
        public static final int listen_story = 2131886622;
        public static final int location = 2131886623;
        public static final int msg_status_display = 2131886798;
        public static final int msg_status_shield = 2131886801;
        public static final int preview_play_audio_hint = 2131886982;
        public static final int record_network_failed = 2131887068;
        public static final int record_video_failed = 2131887069;
        public static final int record_voice_hint = 2131887070;
        public static final int record_voice_permission_denied = 2131887071;
        public static final int record_voice_permission_request = 2131887072;
        public static final int release_send_voice_hint = 2131887086;
        public static final int rest_record_time_hint = 2131887094;
        public static final int sdcard_not_exist_toast = 2131887108;
        public static final int sdcard_not_prepare_toast = 2131887109;
        public static final int send = 2131887135;
        public static final int shot = 2131887169;
        public static final int time_too_short_toast = 2131888022;
    }

    /**
     * {@code R.style.xxx}
     */
    public static final class style {
        private style() {
        }

        public static final int ChatHeaderTitle = 2131951916;
        public static final int ChatInputEditText = 2131951917;
        public static final int ChatInputIcon = 2131951918;
        public static final int ChatMessageInfo = 2131951919;
        public static final int ChatSendButton = 2131951920;
        public static final int ChatWhoIsTyping = 2131951921;
    }

    /**
     * {@code R.styleable.xxx}
     */
    public static final class styleable {
        private styleable() {
        }

        public static final int[] ChatInputView = {
            2130968805,
            2130968806,
            2130969398,
            2130969399,
            2130969400,
            2130969401,
            2130969402,
            2130969403,
            2130969404,
            2130969405,
            2130969406,
            2130969407,
            2130969408,
            2130969409,
            2130969410,
            2130969411,
            2130969845,
            2130969846,
            2130969971,
            2130969972,
            2130969973,
            2130969982,
            2130970019,
            2130970380,
            2130970381
        };
        public static final int ChatInputView_cameraBtnBg = 0;
        public static final int ChatInputView_cameraBtnIcon = 1;
        public static final int ChatInputView_inputCursorDrawable = 2;
        public static final int ChatInputView_inputEditTextBg = 3;
        public static final int ChatInputView_inputHint = 4;
        public static final int ChatInputView_inputHintColor = 5;
        public static final int ChatInputView_inputMarginLeft = 6;
        public static final int ChatInputView_inputMarginRight = 7;
        public static final int ChatInputView_inputMaxLines = 8;
        public static final int ChatInputView_inputPaddingBottom = 9;
        public static final int ChatInputView_inputPaddingLeft = 10;
        public static final int ChatInputView_inputPaddingRight = 11;
        public static final int ChatInputView_inputPaddingTop = 12;
        public static final int ChatInputView_inputText = 13;
        public static final int ChatInputView_inputTextColor = 14;
        public static final int ChatInputView_inputTextSize = 15;
        public static final int ChatInputView_photoBtnBg = 16;
        public static final int ChatInputView_photoBtnIcon = 17;
        public static final int ChatInputView_sendBtnBg = 18;
        public static final int ChatInputView_sendBtnIcon = 19;
        public static final int ChatInputView_sendBtnPressedIcon = 20;
        public static final int ChatInputView_sendCountBg = 21;
        public static final int ChatInputView_showSelectAlbum = 22;
        public static final int ChatInputView_voiceBtnBg = 23;
        public static final int ChatInputView_voiceBtnIcon = 24;
        public static final int[] EmoticonsIndicatorView = {
            2130968716,
            2130968717
        };
        public static final int EmoticonsIndicatorView_bmpNomal = 0;
        public static final int EmoticonsIndicatorView_bmpSelect = 1;
        public static final int[] ProgressButton = {
            2130969646,
            2130969937,
            2130969939,
            2130969940
        };
        public static final int ProgressButton_max = 0;
        public static final int ProgressButton_roundColor = 1;
        public static final int ProgressButton_roundProgressColor = 2;
        public static final int ProgressButton_roundWidth = 3;
        public static final int[] RecordVoiceButton = {
            2130968808,
            2130969675,
            2130969676,
            2130969677,
            2130969678,
            2130969679,
            2130969914,
            2130970189,
            2130970382
        };
        public static final int RecordVoiceButton_cancelRecord = 0;
        public static final int RecordVoiceButton_mic_1 = 1;
        public static final int RecordVoiceButton_mic_2 = 2;
        public static final int RecordVoiceButton_mic_3 = 3;
        public static final int RecordVoiceButton_mic_4 = 4;
        public static final int RecordVoiceButton_mic_5 = 5;
        public static final int RecordVoiceButton_recordVoiceBtnBg = 6;
        public static final int RecordVoiceButton_tapDownText = 7;
        public static final int RecordVoiceButton_voiceBtnText = 8;
        public static final int[] RecordVoiceDialog = {
            2130968666
        };
        public static final int RecordVoiceDialog_background = 0;
    }
}
