package com.obdaren.lib.appsflyer;

public final class R {
    public static final class string {
        public static final int aladin_permission_hint_cancel = 2131099649;
        public static final int aladin_permission_hint_goto_app_setting = 2131099648;
        public static final int aladin_permission_hint_picking_img_access_ext_storage = 2131099650;
        public static final int aladin_permission_hint_read_phone_state = 2131099651;
        public static final int aladin_permission_hint_record_audio = 2131099652;
        public static final int aladin_permission_hint_share_pic = 2131099653;
        public static final int appsflyer_appkey = 2131099660;
    }

    public static final class raw {
        public static final int noti_attack = 2131034113;
        public static final int noti_energy = 2131034114;
        public static final int noti_msg = 2131034115;
        public static final int noti_piggy = 2131034116;
        public static final int noti_steal = 2131034117;
    }

    public static final class drawable {
        public static final int ic_stat_gcm = 2130837613;
        public static final int ic_stat_gcm_silhouette = 2130837614;
    }

    public static final class array {
        public static final int gcm_sender_ids = 2131165184;
    }
}
