package com.obdaren.lib.lanrevan;

public final class R {

    public static final class anim {
        public static final int lanrevan_loading = 2130968576;
    }

    public static final class drawable {
        public static final int bluep_btnbg = 2130837504;
        public static final int bluep_btnbg_hl = 2130837505;
        public static final int bluep_btnbg_selector = 2130837506;
        public static final int bluep_icon_happy_tip = 2130837507;
        public static final int bluep_icon_one_calltip = 2130837508;
        public static final int bluep_icon_true_tip = 2130837509;
        public static final int bluep_input_bg = 2130837510;
        public static final int bluep_logo_12call = 2130837511;
        public static final int bluep_logo_bluecoins = 2130837512;
        public static final int bluep_logo_happy = 2130837513;
        public static final int bluep_logo_hope = 2130837514;
        public static final int bluep_logo_indomog = 2130837515;
        public static final int bluep_logo_line = 2130837516;
        public static final int bluep_logo_lytocard = 2130837517;
        public static final int bluep_logo_mobifone = 2130837518;
        public static final int bluep_logo_telenor = 2130837519;
        public static final int bluep_logo_telkomsel = 2130837520;
        public static final int bluep_logo_truemoney = 2130837521;
        public static final int bluep_logo_unipin = 2130837522;
        public static final int bluep_logo_viettel = 2130837523;
        public static final int bluep_logo_vinaphone = 2130837524;
        public static final int bluep_logo_vtc = 2130837525;
        public static final int bluep_offline_background = 2130837526;
        public static final int bluep_payarrow = 2130837527;
        public static final int bluep_paylist_arrow_high = 2130837528;
        public static final int bluep_paylist_arrow_normal = 2130837529;
        public static final int bluep_paylist_arrow_selector = 2130837530;
        public static final int bluep_paylist_bg = 2130837531;
        public static final int lanrevan_loading = 2130837532;
        public static final int lanrevan_logo = 2130837533;
        public static final int lanrevan_refresh = 2130837534;
        public static final int lanrevan_refresh_down = 2130837535;
    }

    public static final class id {
        public static final int Bluep_payCardNoTip = 2131427407;
        public static final int Bluep_payList = 2131427432;
        public static final int Bluep_paySerialNoEdit = 2131427415;
        public static final int Bluep_paySerialNoTip = 2131427414;
        public static final int Bluep_payTip = 2131427431;
        public static final int Bluep_paybyNo = 2131427434;
        public static final int Bluep_paybyYes = 2131427433;
        public static final int Wv_ad = 2131427391;
        public static final int btn_back = 2131427386;
        public static final int btn_lanrevan_get_opt = 2131427427;
        public static final int btn_lanrevan_opt_cancel = 2131427429;
        public static final int btn_lanrevan_opt_confirm = 2131427430;
        public static final int btn_complete = 2131427388;
        public static final int btn_dcb_pingcode_timer = 2131427395;
        public static final int btn_offline_concel = 2131427447;
        public static final int btn_offline_goto_tips = 2131427448;
        public static final int et_Seral_first = 2131427410;
        public static final int et_Seral_fourth = 2131427413;
        public static final int et_Seral_second = 2131427411;
        public static final int et_Seral_third = 2131427412;
        public static final int et_bluep_phone = 2131427425;
        public static final int et_lanrevan_opt = 2131427426;
        public static final int et_dcb_phone = 2131427394;
        public static final int et_dcb_pingcode = 2131427396;
        public static final int et_msisdn = 2131427397;
        public static final int et_unipin_first_input = 2131427417;
        public static final int et_unipin_last_input = 2131427418;
        public static final int headerLogo = 2131427404;
        public static final int imageView1 = 2131427435;
        public static final int imageView2 = 2131427393;
        public static final int iv_lanrevan_logo = 2131427392;
        public static final int linear1 = 2131427439;
        public static final int linear2 = 2131427444;
        public static final int linear3 = 2131427441;
        public static final int linear4 = 2131427436;
        public static final int linearLayout1 = 2131427406;
        public static final int payByPortrait = 2131427403;
        public static final int payEdit = 2131427408;
        public static final int payTip = 2131427419;
        public static final int paybyNo = 2131427421;
        public static final int paybyYes = 2131427420;
        public static final int pb_loading = 2131427449;
        public static final int pb_send_code = 2131427428;
        public static final int rbtn_atm = 2131427400;
        public static final int rbtn_otc = 2131427399;
        public static final int rg_pay_channel = 2131427398;
        public static final int rl_CardNo_for_unipin = 2131427416;
        public static final int rl_serialNo_for_unipin = 2131427409;
        public static final int scrollView1 = 2131427402;
        public static final int textView1 = 2131427424;
        public static final int textView2 = 2131427445;
        public static final int textView3 = 2131427442;
        public static final int textView4 = 2131427437;
        public static final int tipIv = 2131427405;
        public static final int tv_error = 2131427389;
        public static final int tv_loading = 2131427450;
        public static final int tv_offline_channel = 2131427443;
        public static final int tv_offline_fee = 2131427440;
        public static final int tv_offline_paymentcode = 2131427446;
        public static final int tv_offline_price = 2131427438;
        public static final int tv_payment = 2131427387;
        public static final int tv_tips = 2131427401;
        public static final int txtView_desc = 2131427423;
        public static final int txtView_line = 2131427422;
        public static final int wb_content = 2131427390;
    }

    public static final class layout {
        public static final int activity_pay_ui = 2130903040;
        public static final int activity_pay_vn_bank = 2130903041;
        public static final int bluep_by_ad = 2130903042;
        public static final int bluep_by_dcb = 2130903043;
        public static final int bluep_by_offline = 2130903044;
        public static final int bluep_by_otc_landscape = 2130903045;
        public static final int bluep_by_otc_landscape_happy = 2130903046;
        public static final int bluep_by_otc_portrait = 2130903047;
        public static final int bluep_pay_opt_landscape = 2130903048;
        public static final int bluep_pay_opt_portrait = 2130903049;
        public static final int bluep_pay_otc_portrait_happy = 2130903050;
        public static final int bluep_smslist = 2130903051;
        public static final int bluep_tips_offline = 2130903052;
        public static final int lanrevan_logo = 2130903053;
        public static final int lanrevan_view_loading = 2130903054;
    }

    public static final class string {
        public static final int aladin_permission_hint_cancel = 2131099649;
        public static final int aladin_permission_hint_goto_app_setting = 2131099648;
        public static final int aladin_permission_hint_picking_img_access_ext_storage = 2131099650;
        public static final int aladin_permission_hint_read_phone_state = 2131099651;
        public static final int aladin_permission_hint_record_audio = 2131099652;
        public static final int aladin_permission_hint_share_pic = 2131099653;
        public static final int lanrevan_permission_explain_read_phone_state = 2131099654;
        public static final int lanrevan_permission_explain_sms = 2131099655;
        public static final int lanrevan_permission_hint_cancel = 2131099659;
        public static final int lanrevan_permission_hint_goto_app_setting = 2131099658;
        public static final int lanrevan_permission_hint_read_phone_state = 2131099656;
        public static final int lanrevan_permission_hint_sms = 2131099657;
    }
}
