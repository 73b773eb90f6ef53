/*
 * Holds the fixed key strings under which the channel code stores and reads its values, such as
 * user and channel ids, send and config times, promotion and referrer data, check-in, install and
 * new-user flags, and account login details. As members of an interface they are implicitly public
 * static final, and the interface itself is visible only inside this package.
 */
package com.calsario.channel;

/**
 * SQLite数据库常量
 */
interface ISQLConstants {

    String SQL_KEY_USER_ID = "userId";

    String SQL_KEY_EXT = "ext_key";

    String SQL_KEY_CHANNEL_ID = "channelId";

    /**
     * Ends in an underscore, so it reads as a prefix that is joined with another string to form
     * the full key, unlike the plain keys above.
     */
    String SQL_KEY_LAST_SEND_TIME_PREFIX = "sql_key_last_send_time_";

    String SQL_KEY_CYCLE_TIME = "cycleTime_";

    String SQL_KEY_VERSION_CODE = "version_code";

    String SQL_KEY_CONFIG_KEY = "sql_keys";

    String SQL_KEY_CONFIG_KEY_TIME_LIST = "sql_time_list";

    String SQL_KEY_CONFIG_VERSION = "sql_config_ver";

    String SQL_KEY_OFFSET_TIME = "sql_offset_time";

    /**
     * The string value, not the constant name, is the stored key, so its spelling has to stay
     * exactly as written for values already saved under it to be found again.
     */
    String SQL_KEY_PRODUCT_ID = "prodouctId";

    String SQL_KEY_CONFIG_REQUEST_TIME = "configResquestTime";


    String SQL_KEY_RECEIVE_REFFER = "receive_reffer";



    String SQL_REFFER = "reffer";

    String SQL_IS_PROMOTION_PACKAGE = "is_promotion_package";

    String SQL_PROMOTION_CHANNEL = "promotion_channel";

    String SQL_PROMOTION_ID = "promotion_id";

    String SQL_PID_C = "pid_c";



    String SQL_KEY_CHECKIN_KEY = "checkin_key";
    String SQL_KEY_CHECKIN_TIME = "checkin_time";

    String SQL_IS_SEND_INSTALL = "is_send_install";
    String SQL_IS_NEW_USER = "is_new_user";
    String SQL_OPTOUTENABLED = "optoutenabled";
    String SQL_ADVERTISING_ID = "advertising_id";

    /**
     * Each account key repeats the sql_key_account_ prefix inside its value, which keeps the
     * account fields grouped under one naming scheme.
     */
    String SQL_KEY_ACCOUNT_ACCOUNT = "sql_key_account_account";
    String SQL_KEY_ACCOUNT_GAME_KEY = "sql_key_account_game_key";
    String SQL_KEY_ACCOUNT_PLAYER_ID = "sql_key_account_player_id";
    String SQL_KEY_ACCOUNT_GAME_PLAYER_ID = "sql_key_account_game_player_id";
    String SQL_KEY_ACCOUNT_TOKEN = "sql_key_account_token";

    String SQL_KEY_ACCOUNT_GAME_TOKEN = "sql_key_account_game_token";

    String SQL_KEY_ACCOUNT_LOGIN_TIME = "sql_key_account_login_time";
    String SQL_KEY_ACCOUNT_TYPE = "sql_key_account_type";
    String SQL_KEY_ACCOUNT_OPEN_ID = "sql_key_account_open_id";
    String SQL_KEY_ACCOUNT_OPEN_TOKEN = "sql_key_account_open_token";
    String SQL_KEY_ACCOUNT_NICK_NAME = "sql_key_account_nick_name";
    String SQL_KEY_ACCOUNT_AVATAR = "sql_key_account_avatar";
    String SQL_KEY_ACCOUNT_NOTICE_STATUS = "sql_key_account_notice_status";
    String SQL_KEY_ACCOUNT_MOBILE = "sql_key_account_mobile";

}
