package com.example.upay_sms_sdk_library;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int hfb_application = 2130837793;
        public static final int hfb_btn = 2130837794;
        public static final int hfb_btn2 = 2130837795;
        public static final int hfb_btn_normal = 2130837796;
        public static final int hfb_btn_normal2 = 2130837797;
        public static final int hfb_btn_pressed = 2130837798;
        public static final int hfb_btn_pressed2 = 2130837799;
        public static final int hfb_fail = 2130837800;
        public static final int hfb_info_bg = 2130837801;
        public static final int hfb_merdesc_info_bg = 2130837802;
        public static final int hfb_succ = 2130837803;
        public static final int hfb_top_bg = 2130837804;
        public static final int hfb_top_logo = 2130837805;
        public static final int ic_launcher = 2130837808;
        public static final int upay_amount = 2130838121;
        public static final int upay_backout = 2130838122;
        public static final int upay_backout_n = 2130838123;
        public static final int upay_backout_s = 2130838124;
        public static final int upay_commodity = 2130838125;
        public static final int upay_description = 2130838126;
        public static final int upay_dialog_icon = 2130838127;
        public static final int upay_download = 2130838128;
        public static final int upay_loading_circle = 2130838129;
        public static final int upay_loading_logo = 2130838130;
        public static final int upay_logo = 2130838131;
        public static final int upay_logo_bottom = 2130838132;
        public static final int upay_md_bg = 2130838133;
        public static final int upay_no_network = 2130838134;
        public static final int upay_pay_fail = 2130838135;
        public static final int upay_pay_ok = 2130838136;
        public static final int upay_pay_ok_n = 2130838137;
        public static final int upay_pay_ok_s = 2130838138;
        public static final int upay_pay_success = 2130838139;
        public static final int upay_return_bt = 2130838140;
        public static final int upay_return_n = 2130838141;
        public static final int upay_return_s = 2130838142;
        public static final int upay_secretary = 2130838143;
        public static final int upay_set = 2130838144;
        public static final int upay_set_n = 2130838145;
        public static final int upay_set_s = 2130838146;
        public static final int upay_shape_bottom_corner_no_top_line = 2130838147;
        public static final int upay_shape_description = 2130838148;
        public static final int upay_shape_top_corner_no_bottom_line = 2130838149;
        public static final int upay_sure = 2130838150;
        public static final int upay_top_ = 2130838151;
        public static final int upay_window_bg = 2130838152;
    }

    public static final class id {
        public static final int app_upgrade_progressbar = 2131362268;
        public static final int app_upgrade_progressblock = 2131362267;
        public static final int app_upgrade_progresstext = 2131362266;
        public static final int btn_code = 2131362253;
        public static final int btn_pay = 2131362256;
        public static final int btn_query = 2131362259;
        public static final int btn_return = 2131362263;
        public static final int btn_sms = 2131362261;
        public static final int et_code = 2131362252;
        public static final int et_phone = 2131362250;
        public static final int imageView6 = 2131362468;
        public static final int imgLogo1 = 2131362264;
        public static final int imgcmcc = 2131362265;
        public static final int ll_code = 2131362251;
        public static final int ll_phone = 2131362249;
        public static final int loading_process_dialog_progressBar = 2131362454;
        public static final int tv_amount = 2131362247;
        public static final int tv_cusphone = 2131362248;
        public static final int tv_goodsInfo = 2131362254;
        public static final int tv_goodsName = 2131362246;
        public static final int tv_info = 2131362260;
        public static final int tv_result = 2131362258;
        public static final int tv_smsInfo = 2131362255;
        public static final int tv_smsInfo2 = 2131362257;
        public static final int tv_tip = 2131362262;
        public static final int tv_title = 2131361807;
        public static final int upay_commodity_amount = 2131362475;
        public static final int upay_commodity_description = 2131362488;
        public static final int upay_commodity_name = 2131362478;
        public static final int upay_ib_return = 2131362493;
        public static final int upay_imageButton_return = 2131362465;
        public static final int upay_imageButton_set = 2131362466;
        public static final int upay_imageView1 = 2131362456;
        public static final int upay_imageView2 = 2131362486;
        public static final int upay_imageView3 = 2131362476;
        public static final int upay_imageView4 = 2131362481;
        public static final int upay_imageView5 = 2131362467;
        public static final int upay_imageView6 = 2131362489;
        public static final int upay_imageView_fail = 2131362462;
        public static final int upay_imageView_success = 2131362490;
        public static final int upay_imagebutton_backout = 2131362457;
        public static final int upay_linearLayout_pay_toast = 2131362479;
        public static final int upay_linearLayout_toast = 2131362482;
        public static final int upay_linear_view = 2131362461;
        public static final int upay_pay_ok = 2131362484;
        public static final int upay_progress = 2131362471;
        public static final int upay_relativeLayout_md = 2131362458;
        public static final int upay_relativeLayout_top = 2131362455;
        public static final int upay_show_view = 2131362460;
        public static final int upay_tableLayout1 = 2131362473;
        public static final int upay_tableLayout_description = 2131362485;
        public static final int upay_text = 2131362469;
        public static final int upay_textView1 = 2131362459;
        public static final int upay_textView_amount = 2131362474;
        public static final int upay_textView_description = 2131362487;
        public static final int upay_textView_failtoast = 2131362492;
        public static final int upay_textView_md = 2131362472;
        public static final int upay_textView_name = 2131362477;
        public static final int upay_textView_no_network = 2131362463;
        public static final int upay_textView_payresult = 2131362491;
        public static final int upay_textView_sure_toast = 2131362480;
        public static final int upay_textView_toast = 2131362464;
        public static final int upay_textView_usertoast = 2131362483;
        public static final int upay_title = 2131362470;
        public static final int webView = 2131362395;
    }

    public static final class layout {
        public static final int hfb_billingcode = 2130903172;
        public static final int hfb_padquery = 2130903173;
        public static final int hfb_success = 2130903174;
        public static final int hfb_title = 2130903175;
        public static final int hfb_upgrade_notification = 2130903176;
        public static final int upay_hfb = 2130903234;
        public static final int upay_loading_process_dialog_icon = 2130903235;
        public static final int upay_no_network = 2130903236;
        public static final int upay_notice_content = 2130903237;
        public static final int upay_notification_progressbar = 2130903238;
        public static final int upay_pay_sms = 2130903239;
        public static final int upay_pay_sms_result = 2130903240;
    }

    public static final class string {
        public static final int upay_app_name = 2131230792;
        public static final int upay_blank = 2131230820;
        public static final int upay_hfb_advisoryservice = 2131230812;
        public static final int upay_hfb_captch = 2131230801;
        public static final int upay_hfb_chinamobilephone = 2131230806;
        public static final int upay_hfb_confirmpay = 2131230803;
        public static final int upay_hfb_dingdan = 2131230794;
        public static final int upay_hfb_getcaptch = 2131230802;
        public static final int upay_hfb_movietickets = 2131230796;
        public static final int upay_hfb_name = 2131230816;
        public static final int upay_hfb_notreceive = 2131230810;
        public static final int upay_hfb_oneyuan = 2131230798;
        public static final int upay_hfb_orderprice = 2131230797;
        public static final int upay_hfb_payphone = 2131230805;
        public static final int upay_hfb_productname = 2131230795;
        public static final int upay_hfb_purchasecompleted = 2131230809;
        public static final int upay_hfb_readmission = 2131230811;
        public static final int upay_hfb_replysms = 2131230808;
        public static final int upay_hfb_return = 2131230815;
        public static final int upay_hfb_servicephone = 2131230799;
        public static final int upay_hfb_servicephonenumber = 2131230800;
        public static final int upay_hfb_submitorder = 2131230807;
        public static final int upay_hfb_success = 2131230813;
        public static final int upay_hfb_tariffdescription = 2131230804;
        public static final int upay_hfb_thanks = 2131230814;
        public static final int upay_pay = 2131230793;
        public static final int upay_smspay = 2131230817;
        public static final int upay_upaygame = 2131230819;
        public static final int upay_updatetips = 2131230818;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int UpayActivityStyle = 2131296269;
        public static final int hfb_app_title_style = 2131296267;
        public static final int hfb_txt_style = 2131296268;
    }
}
