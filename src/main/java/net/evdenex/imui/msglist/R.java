package net.evdenex.imui.msglist;

public final class R {
   
    private R() {
    }

    public static final class attr {
    
        private attr() {
        }

        public static final int PtrCloseDuration = 0x7f040000;
        public static final int PtrCloseHeaderDuration = 0x7f040001;
        public static final int PtrKeepHeaderWhenRefresh = 0x7f040002;
        public static final int PtrPullToRefresh = 0x7f040003;
        public static final int PtrRatioHeightToRefresh = 0x7f040004;
        public static final int PtrResistance = 0x7f040005;
        public static final int avatarHeight = 0x7f040056;
        public static final int avatarRadius = 0x7f040057;
        public static final int avatarWidth = 0x7f040058;
        public static final int backgroundColor = 0x7f04005b;
        public static final int bubbleHemlineHeight = 0x7f0400c9;
        public static final int bubbleMaxWidth = 0x7f0400ca;
        public static final int bubbleVertexWidth = 0x7f0400cb;
        public static final int bubbleVertexY = 0x7f0400cc;
        public static final int cornerRadius = 0x7f0401b4;
        public static final int dateBackgroundColor = 0x7f0401e4;
        public static final int dateCornerRadius = 0x7f0401e5;
        public static final int dateFormat = 0x7f0401e6;
        public static final int datePaddingBottom = 0x7f0401e7;
        public static final int datePaddingLeft = 0x7f0401e8;
        public static final int datePaddingRight = 0x7f0401e9;
        public static final int datePaddingTop = 0x7f0401ea;
        public static final int dateTextColor = 0x7f0401eb;
        public static final int dateTextSize = 0x7f0401ec;
        public static final int displayNamePadding = 0x7f040202;
        public static final int displayNameTextColor = 0x7f040203;
        public static final int displayNameTextSize = 0x7f040204;
        public static final int eventBackgroundColor = 0x7f04024a;
        public static final int eventCornerRadius = 0x7f04024b;
        public static final int eventPaddingBottom = 0x7f04024c;
        public static final int eventPaddingLeft = 0x7f04024d;
        public static final int eventPaddingRight = 0x7f04024e;
        public static final int eventPaddingTop = 0x7f04024f;
        public static final int eventTextColor = 0x7f040250;
        public static final int eventTextSize = 0x7f040251;
        public static final int isOutgoing = 0x7f04034b;
        public static final int lineSpacingExtra = 0x7f0403df;
        public static final int lineSpacingMultiplier = 0x7f0403e0;
        public static final int photoMessageRadius = 0x7f0404f7;
        public static final int playReceiveVoiceAnim = 0x7f0404fd;
        public static final int playSendVoiceAnim = 0x7f0404fe;
        public static final int receiveBubbleColor = 0x7f04052e;
        public static final int receiveBubbleDrawable = 0x7f04052f;
        public static final int receiveBubblePaddingBottom = 0x7f040530;
        public static final int receiveBubblePaddingLeft = 0x7f040531;
        public static final int receiveBubblePaddingRight = 0x7f040532;
        public static final int receiveBubblePaddingTop = 0x7f040533;
        public static final int receiveBubblePressedColor = 0x7f040534;
        public static final int receiveBubbleSelectedColor = 0x7f040535;
        public static final int receivePhotoMsgBg = 0x7f040536;
        public static final int receiveTextColor = 0x7f040537;
        public static final int receiveTextSize = 0x7f040538;
        public static final int receiveVoiceDrawable = 0x7f040539;
        public static final int sendBubbleColor = 0x7f040576;
        public static final int sendBubbleDrawable = 0x7f040577;
        public static final int sendBubblePaddingBottom = 0x7f040578;
        public static final int sendBubblePaddingLeft = 0x7f040579;
        public static final int sendBubblePaddingRight = 0x7f04057a;
        public static final int sendBubblePaddingTop = 0x7f04057b;
        public static final int sendBubblePressedColor = 0x7f04057c;
        public static final int sendBubbleSelectedColor = 0x7f04057d;
        public static final int sendPhotoMsgBg = 0x7f04057f;
        public static final int sendTextColor = 0x7f040580;
        public static final int sendTextSize = 0x7f040581;
        public static final int sendVoiceDrawable = 0x7f040582;
        public static final int sendingIndeterminateDrawable = 0x7f040583;
        public static final int sendingProgressDrawable = 0x7f040584;
        public static final int showReceiverDisplayName = 0x7f0405a2;
        public static final int showSenderDisplayName = 0x7f0405a4;
        public static final int videoDurationTextColor = 0x7f040702;
        public static final int videoDurationTextSize = 0x7f040703;
        public static final int videoMessageRadius = 0x7f040704;
        public static final int message_list = 0x7f040444;
    }

    public static final class color {
        private color(){}
        public static final int aurora_conv_divider = 0x7f060027;
        public static final int aurora_display_name_text_color = 0x7f060029;
        public static final int aurora_event_msg_bg_color = 0x7f06002a;
        public static final int aurora_msg_date_bg_color = 0x7f06002d;
        public static final int aurora_msg_date_text_color = 0x7f06002e;
        public static final int aurora_msg_event_text_color = 0x7f06002f;
        public static final int aurora_msg_receive_bubble_default_color = 0x7f060030;
        public static final int aurora_msg_receive_bubble_default_color_1 = 0x7f060031;
        public static final int aurora_msg_receive_bubble_default_color_2 = 0x7f060032;
        public static final int aurora_msg_receive_bubble_pressed_color = 0x7f060033;
        public static final int aurora_msg_receive_bubble_pressed_color_1 = 0x7f060034;
        public static final int aurora_msg_receive_bubble_pressed_color_2 = 0x7f060035;
        public static final int aurora_msg_receive_bubble_selected_color = 0x7f060036;
        public static final int aurora_msg_receive_bubble_selected_color_1 = 0x7f060037;
        public static final int aurora_msg_receive_bubble_selected_color_2 = 0x7f060038;
        public static final int aurora_msg_receive_text_color = 0x7f060039;
        public static final int aurora_msg_send_bubble_default_color = 0x7f06003a;
        public static final int aurora_msg_send_bubble_default_color_1 = 0x7f06003b;
        public static final int aurora_msg_send_bubble_pressed_color = 0x7f06003c;
        public static final int aurora_msg_send_bubble_pressed_color_1 = 0x7f06003d;
        public static final int aurora_msg_send_bubble_selected_color = 0x7f06003e;
        public static final int aurora_msg_send_bubble_selected_color_1 = 0x7f06003f;
        public static final int aurora_msg_send_text_color = 0x7f060040;
        public static final int aurora_video_message_duration_text_color = 0x7f060043;
        public static final int black = 0x7f060048;
        public static final int white = 0x7f0603fd;
    }

    public static final class dimen {
        private dimen(){}
        public static final int aurora_Y_bubble_vertex = 0x7f07006e;
        public static final int aurora_event_bg_corner_radius = 0x7f070070;
        public static final int aurora_height_bubble_hemline = 0x7f070071;
        public static final int aurora_height_conv_avatar = 0x7f070072;
        public static final int aurora_height_msg_avatar = 0x7f070073;
        public static final int aurora_line_spacing_extra_default = 0x7f070075;
        public static final int aurora_padding_bottom_date_text = 0x7f070078;
        public static final int aurora_padding_event_text = 0x7f070079;
        public static final int aurora_padding_left_date_text = 0x7f07007e;
        public static final int aurora_padding_receive_text_bottom = 0x7f07007f;
        public static final int aurora_padding_receive_text_left = 0x7f070080;
        public static final int aurora_padding_receive_text_right = 0x7f070081;
        public static final int aurora_padding_receive_text_top = 0x7f070082;
        public static final int aurora_padding_right_date_text = 0x7f070083;
        public static final int aurora_padding_send_text_bottom = 0x7f070084;
        public static final int aurora_padding_send_text_left = 0x7f070085;
        public static final int aurora_padding_send_text_right = 0x7f070086;
        public static final int aurora_padding_send_text_top = 0x7f070087;
        public static final int aurora_padding_top_date_text = 0x7f070088;
        public static final int aurora_radius_avatar_default = 0x7f070089;
        public static final int aurora_radius_photo_message = 0x7f07008b;
        public static final int aurora_radius_video_message = 0x7f07008c;
        public static final int aurora_size_date_bg_radius = 0x7f07008e;
        public static final int aurora_size_date_text = 0x7f07008f;
        public static final int aurora_size_display_name_text = 0x7f070090;
        public static final int aurora_size_event_text = 0x7f070091;
        public static final int aurora_size_receive_text = 0x7f070092;
        public static final int aurora_size_send_text = 0x7f070095;
        public static final int aurora_size_video_message_duration_text = 0x7f070096;
        public static final int aurora_width_bubble_vertex = 0x7f070099;
        public static final int aurora_width_conv_avatar = 0x7f07009a;
        public static final int aurora_width_msg_avatar = 0x7f07009b;
        public static final int chat_bubble_min_height = 0x7f0700a3;
    }

    public static final class drawable {
        private drawable(){}
        public static final int aurora_anim_receive_voice = 0x7f080098;
        public static final int aurora_anim_receive_voice_empty = 0x7f080099;
        public static final int aurora_anim_send_voice = 0x7f08009a;
        public static final int aurora_bg_conv_msg_count = 0x7f08009b;
        public static final int aurora_bg_event_message = 0x7f08009c;
        public static final int aurora_bg_video = 0x7f08009d;
        public static final int aurora_headicon_default = 0x7f0800a0;
        public static final int aurora_picture_not_found = 0x7f0800aa;
        public static final int aurora_receivevoice_receive_1 = 0x7f0800b4;
        public static final int aurora_receivevoice_receive_2 = 0x7f0800b5;
        public static final int aurora_receivevoice_receive_3 = 0x7f0800b6;
        public static final int aurora_receivevoice_receive_empty_1 = 0x7f0800b7;
        public static final int aurora_receivevoice_receive_empty_2 = 0x7f0800b8;
        public static final int aurora_receivevoice_receive_empty_3 = 0x7f0800b9;
        public static final int aurora_receivevoice_unread = 0x7f0800ba;
        public static final int aurora_send_msg_error = 0x7f0800ca;
        public static final int aurora_send_msg_sending = 0x7f0800cb;
        public static final int aurora_sendvoice_send_1 = 0x7f0800cc;
        public static final int aurora_sendvoice_send_2 = 0x7f0800cd;
        public static final int aurora_sendvoice_send_3 = 0x7f0800ce;
        public static final int aurora_videomessage_play = 0x7f0800cf;
        public static final int bg_countdown = 0x7f0800df;
        public static final int bg_receive_chat = 0x7f0800e9;
        public static final int bg_receive_chat_leave_message = 0x7f0800ea;
        public static final int bg_receive_chat_offline = 0x7f0800eb;
        public static final int bg_send_chat = 0x7f0800f3;
        public static final int bg_send_chat_leave_message = 0x7f0800f4;
        public static final int bg_send_chat_name_card = 0x7f0800f5;
        public static final int bg_send_chat_offline = 0x7f0800f6;
        public static final int default_menuitem_voice_pres = 0x7f080182;  
        public static final int ic_fire = 0x7f0801e5;
        public static final int ic_launcher = 0x7f0801f0;
        public static final int ic_load_error = 0x7f0801f6;
        public static final int ic_map_pin = 0x7f08020c;
        public static final int ic_placeholder = 0x7f08021e;
        public static final int ic_receive_voice_play = 0x7f080225;
        public static final int ic_receive_voice_stop = 0x7f080226;
        public static final int ic_send_voice_play = 0x7f08023c;
        public static final int ic_send_voice_stop = 0x7f08023d;
        public static final int ic_sign_in = 0x7f08023e;
        public static final int ic_sign_in_verify = 0x7f08023f;
        public static final int seek_bar_progress_1 = 0x7f08038f;
        public static final int seek_bar_progress_2 = 0x7f080390;
        public static final int seek_bar_thumb_1 = 0x7f080391;
        public static final int seek_bar_thumb_2 = 0x7f080392;
        public static final int seek_bar_thumb_white = 0x7f080393;
        public static final int seek_bar_thunm_grey = 0x7f080394;
        public static final int sel_checkbox_icon = 0x7f08039a;
        public static final int sel_icon = 0x7f08039d;
        public static final int unsel_icon = 0x7f080418;
        public static final int user_header_default = 0x7f08041b;
    }

    public static final class id {
        private id(){}
        public static final int aurora_cir_conv_avatar = 0x7f090143;
        public static final int aurora_fl_conv_divider_container = 0x7f090146;
        public static final int aurora_fl_conv_root = 0x7f090147;
        public static final int aurora_fl_msgitem_voice_container = 0x7f090149;
        public static final int aurora_ib_msgitem_resend = 0x7f090150;
        public static final int aurora_iv_msgitem_avatar = 0x7f090154;
        public static final int aurora_iv_msgitem_read_status = 0x7f090155;
        public static final int aurora_iv_msgitem_voice_anim = 0x7f090156;
        public static final int aurora_pb_msgitem_sending = 0x7f090165;
        public static final int aurora_rl_conv_container = 0x7f09016a;
        public static final int aurora_tv_conv_count = 0x7f09016f;
        public static final int aurora_tv_conv_date = 0x7f090170;
        public static final int aurora_tv_conv_last_msg = 0x7f090171;
        public static final int aurora_tv_conv_title = 0x7f090172;
        public static final int aurora_tv_msgitem_date = 0x7f090173;
        public static final int aurora_tv_msgitem_display_name = 0x7f090174;
        public static final int aurora_tv_msgitem_message = 0x7f090175;
        public static final int aurora_tv_msgitem_receiver_display_name = 0x7f090176;
        public static final int aurora_tv_msgitem_sender_display_name = 0x7f090177;
        public static final int aurora_tv_voice_length = 0x7f090179;
        public static final int aurora_v_conv_divider = 0x7f09017b;

        public static final int v_divider = 0x7f09080b;
        public static final int v_mask = 0x7f090810;
        public static final int tv_video_duration = 0x7f0907e3;
        public static final int tv_title = 0x7f0907d4;
        public static final int tv_title2 = 0x7f0907d5;
        public static final int iv_thumbnail = 0x7f090469;
        public static final int tv_nc_name = 0x7f090778;
        public static final int tv_nc_id = 0x7f090777;
        public static final int tv_display_name = 0x7f090719;
        public static final int tv_countdown = 0x7f090706;
        public static final int tv_content2 = 0x7f090704;
        public static final int tv_click_to_check = 0x7f0906fc;
        public static final int tv_audit_state = 0x7f0906f1;
        public static final int voice_seek_bar = 0x7f090832;
        public static final int pb_loading = 0x7f0905a5;
        public static final int iv_picture = 0x7f090440;
        public static final int iv_play_state = 0x7f090446;
        public static final int iv_play = 0x7f090442;
        public static final int iv_nc_avatar = 0x7f09043b;
        public static final int iv_map = 0x7f09043a;
        public static final int iv_fire = 0x7f090431;
        public static final int iv_error = 0x7f09042b;

        public static final int ll_msg_style2 = 0x7f0904eb;
        public static final int ll_msg_style1 = 0x7f0904ea;
        public static final int ll_msg_container = 0x7f0904e9;
        public static final int ll_location = 0x7f0904df;
        public static final int ll_custom = 0x7f0904c8;
        public static final int id_toolbar_right = 0x7f090348;
        public static final int id_toolbar_left = 0x7f090347;
        public static final int id_tag_pageset = 0x7f090346;
        public static final int id_autolayout = 0x7f090345;
        public static final int fl_picture = 0x7f0902f8;

        public static final int fl_location = 0x7f0902f7;
        public static final int cv_web_view = 0x7f09027c;

        public static final int cb_sel = 0x7f090205;
        public static final int checkBox = 0x7f090217;


        public static final int web_view = 0x7f090837;
        public static final int tv_has_arrived = 0x7f090747;
        public static final int tv_event = 0x7f090737;
        public static final int tv_address = 0x7f0906e7;
    }

    public static final class layout {
        private layout(){}
        public static final int item_conversation = 0x7f0c00cb;

        public static final int item_event_message = 0x7f0c00ce;

        public static final int item_receive_hypertext = 0x7f0c00d0;

        public static final int item_receive_location = 0x7f0c00d1;

        public static final int item_receive_name_card = 0x7f0c00d2;

        public static final int item_receive_picture = 0x7f0c00d3;

        public static final int item_receive_txt = 0x7f0c00d4;

        public static final int item_receive_video = 0x7f0c00d5;

        public static final int item_receive_voice = 0x7f0c00d6;

        public static final int item_receive_webpage = 0x7f0c00d7;

        public static final int item_send_hypertext = 0x7f0c00d8;

        public static final int item_send_location = 0x7f0c00d9;

        public static final int item_send_name_card = 0x7f0c00da;

        public static final int item_send_picture = 0x7f0c00db;

        public static final int item_send_text = 0x7f0c00dc;

        public static final int item_send_video = 0x7f0c00dd;

        public static final int item_send_voice = 0x7f0c00de;

        public static final int item_send_webpage = 0x7f0c00df;
    }

    public static final class string {
        private string(){}
        public static final int aurora_avatar_desc = 0x7f1200b0;
        public static final int aurora_file_not_found_toast = 0x7f1200b1;
        public static final int aurora_font_fontFamily_medium = 0x7f1200b2;
        public static final int aurora_symbol_second = 0x7f1200b4;
        public static final int name_card = 0x7f12031d;
        public static final int welcome_use_solrerel = 0x7f120840;

        public static final int xiaomi_setup_guide_text = 0x7f120845;

        public static final int vivo_setup_guide_text = 0x7f120835;

        public static final int smartisan_setup_guide_text = 0x7f120447;

        public static final int samsung_setup_guide_text = 0x7f1203fc;

        public static final int realme_setup_guide_text = 0x7f1203da;

        public static final int oppo_setup_guide_text = 0x7f120369;

        public static final int msg_status_unaudited = 0x7f1202d3;

        public static final int msg_status_shielded = 0x7f1202d2;

        public static final int msg_status_displayed = 0x7f1202cf;

        public static final int meizu_setup_guide_text = 0x7f120270;

        public static final int jump_to_my_wifi_device2 = 0x7f12020a;

        public static final int jump_to_my_wifi_device1 = 0x7f120209;

        public static final int jump_to_my_ble_device2 = 0x7f120208;

        public static final int jump_to_my_ble_device1 = 0x7f120207;

        public static final int huawei_setup_guide_text = 0x7f1201f7;

        public static final int huawei_api_lt_26_setup_guide_text = 0x7f1201f6;

        public static final int has_been_read = 0x7f1201e5;

        public static final int has_been_listened = 0x7f1201e4;

        public static final int has_been_arrived = 0x7f1201e3;

        public static final int group_event_review = 0x7f1201cb;

        public static final int click_watch_demo_video = 0x7f1200f7;

        public static final int click_to_check = 0x7f1200f5;

    }

    public static final class style {
        private style(){}

        public static final int ChatHeaderLayout = 0x7f13012b;
        public static final int ChatHeaderTitle = 0x7f13012c;
        public static final int ChatMessageInfo = 0x7f13012f;

        public static final int aurora_msgitem_receiver_display_name_style = 0x7f13049e;

        public static final int aurora_msgitem_receiver_avatar_style = 0x7f13049d;

        public static final int aurora_msgitem_receive_style = 0x7f13049c;

        public static final int aurora_msgitem_msg_txt_style = 0x7f13049b;

        public static final int aurora_msgitem_date_style = 0x7f13049a;

        public static final int aurora_msgitem_send_style = 0x7f13049f;

        public static final int aurora_msgitem_sender_avatar_style = 0x7f1304a0;

        public static final int aurora_msgitem_sender_display_name_style = 0x7f1304a1;

    }

    public static final class styleable {
        private styleable(){}

        public static final int MessageList[] = {

                R.attr.avatarHeight, R.attr.avatarRadius, R.attr.avatarWidth,
                R.attr.bubbleHemlineHeight, R.attr.bubbleMaxWidth,
                R.attr.bubbleVertexWidth, R.attr.bubbleVertexY,

                R.attr.dateBackgroundColor, R.attr.dateCornerRadius,
                R.attr.dateFormat, R.attr.datePaddingBottom,
                R.attr.datePaddingLeft, R.attr.datePaddingRight,
                R.attr.datePaddingTop, R.attr.dateTextColor,
                R.attr.dateTextSize, R.attr.displayNamePadding,
                R.attr.displayNameTextColor, R.attr.displayNameTextSize,
                R.attr.eventBackgroundColor, R.attr.eventCornerRadius,
                R.attr.eventPaddingBottom, R.attr.eventPaddingLeft,
                R.attr.eventPaddingRight, R.attr.eventPaddingTop,
                R.attr.eventTextColor, R.attr.eventTextSize,
                R.attr.isOutgoing, R.attr.lineSpacingExtra,
                R.attr.lineSpacingMultiplier, R.attr.photoMessageRadius,
                R.attr.playReceiveVoiceAnim, R.attr.playSendVoiceAnim,
                R.attr.receiveBubbleColor, R.attr.receiveBubbleDrawable,
                R.attr.receiveBubblePaddingBottom, R.attr.receiveBubblePaddingLeft, R.attr.receiveBubblePaddingRight, R.attr.receiveBubblePaddingTop,
                R.attr.receiveBubblePressedColor,
                R.attr.receiveBubbleSelectedColor, R.attr.receivePhotoMsgBg,
                R.attr.receiveTextColor, R.attr.receiveTextSize,
                R.attr.receiveVoiceDrawable, R.attr.sendBubbleColor,
                R.attr.sendBubbleDrawable, R.attr.sendBubblePaddingBottom,
                R.attr.sendBubblePaddingLeft, R.attr.sendBubblePaddingRight,
                R.attr.sendBubblePaddingTop, R.attr.sendBubblePressedColor,
                R.attr.sendBubbleSelectedColor, R.attr.sendPhotoMsgBg,
                R.attr.sendTextColor, R.attr.sendTextSize,
                R.attr.sendVoiceDrawable, R.attr.sendingIndeterminateDrawable,
                R.attr.sendingProgressDrawable, R.attr.showReceiverDisplayName,
                R.attr.showSenderDisplayName, R.attr.videoDurationTextColor,
                R.attr.videoDurationTextSize, R.attr.videoMessageRadius

        };

        public static final int MessageList_avatarHeight = 0;

        public static final int MessageList_avatarRadius = 1;

        public static final int MessageList_avatarWidth = 2;

        public static final int MessageList_bubbleHemlineHeight = 3;

        public static final int MessageList_bubbleMaxWidth = 4;

        public static final int MessageList_bubbleVertexWidth = 5;

        public static final int MessageList_bubbleVertexY = 6;

        public static final int MessageList_dateBackgroundColor = 7;

        public static final int MessageList_dateCornerRadius = 8;

        public static final int MessageList_dateFormat = 9;

        public static final int MessageList_datePaddingBottom = 10;

        public static final int MessageList_datePaddingLeft = 11;

        public static final int MessageList_datePaddingRight = 12;

        public static final int MessageList_datePaddingTop = 13;

        public static final int MessageList_dateTextColor = 14;

        public static final int MessageList_dateTextSize = 15;

        public static final int MessageList_displayNamePadding = 16;

        public static final int MessageList_displayNameTextColor = 17;

        public static final int MessageList_displayNameTextSize = 18;

        public static final int MessageList_eventBackgroundColor = 19;

        public static final int MessageList_eventCornerRadius = 20;

        public static final int MessageList_eventPaddingBottom = 21;

        public static final int MessageList_eventPaddingLeft = 22;

        public static final int MessageList_eventPaddingRight = 23;

        public static final int MessageList_eventPaddingTop = 24;

        public static final int MessageList_eventTextColor = 25;

        public static final int MessageList_eventTextSize = 26;

        public static final int MessageList_isOutgoing = 27;

        public static final int MessageList_lineSpacingExtra = 28;

        public static final int MessageList_lineSpacingMultiplier = 29;

        public static final int MessageList_photoMessageRadius = 30;

        public static final int MessageList_playReceiveVoiceAnim = 31;

        public static final int MessageList_playSendVoiceAnim = 32;

        public static final int MessageList_receiveBubbleColor = 33;

        public static final int MessageList_receiveBubbleDrawable = 34;

        public static final int MessageList_receiveBubblePaddingBottom = 35;

        public static final int MessageList_receiveBubblePaddingLeft = 36;

        public static final int MessageList_receiveBubblePaddingRight = 37;

        public static final int MessageList_receiveBubblePaddingTop = 38;

        public static final int MessageList_receiveBubblePressedColor = 39;

        public static final int MessageList_receiveBubbleSelectedColor = 40;

        public static final int MessageList_receivePhotoMsgBg = 41;

        public static final int MessageList_receiveTextColor = 42;

        public static final int MessageList_receiveTextSize = 43;

        public static final int MessageList_receiveVoiceDrawable = 44;

        public static final int MessageList_sendBubbleColor = 45;

        public static final int MessageList_sendBubbleDrawable = 46;

        public static final int MessageList_sendBubblePaddingBottom = 47;

        public static final int MessageList_sendBubblePaddingLeft = 48;

        public static final int MessageList_sendBubblePaddingRight = 49;

        public static final int MessageList_sendBubblePaddingTop = 50;

        public static final int MessageList_sendBubblePressedColor = 51;

        public static final int MessageList_sendBubbleSelectedColor = 52;

        public static final int MessageList_sendPhotoMsgBg = 53;

        public static final int MessageList_sendTextColor = 54;

        public static final int MessageList_sendTextSize = 55;

        public static final int MessageList_sendVoiceDrawable = 56;

        public static final int MessageList_sendingIndeterminateDrawable = 57;

        public static final int MessageList_sendingProgressDrawable = 58;

        public static final int MessageList_showReceiverDisplayName = 59;

        public static final int MessageList_showSenderDisplayName = 60;

        public static final int MessageList_videoDurationTextColor = 61;

        public static final int MessageList_videoDurationTextSize = 62;

        public static final int MessageList_videoMessageRadius = 63;

        public static final int PullToRefreshLayout[] = {

                R.attr.PtrCloseDuration, R.attr.PtrCloseHeaderDuration,
                R.attr.PtrKeepHeaderWhenRefresh, R.attr.PtrPullToRefresh,
                R.attr.PtrRatioHeightToRefresh, R.attr.PtrResistance
        };

        public static final int PullToRefreshLayout_PtrCloseDuration = 0;

        public static final int PullToRefreshLayout_PtrCloseHeaderDuration = 1;

        public static final int PullToRefreshLayout_PtrKeepHeaderWhenRefresh = 2;

        public static final int PullToRefreshLayout_PtrPullToRefresh = 3;

        public static final int PullToRefreshLayout_PtrRatioHeightToRefresh = 4;

        public static final int PullToRefreshLayout_PtrResistance = 5;

        public static final int RoundTextView[] = {

                R.attr.backgroundColor, R.attr.cornerRadius
        };

        public static final int RoundTextView_backgroundColor = 0;

        public static final int RoundTextView_cornerRadius = 1;

    }

}
