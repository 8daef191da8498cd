package com.beldedor.channel;

import android.provider.BaseColumns;

import com.beldedor.channel.utils.ISQLConstants;

public class Constants implements ISQLConstants {

    static final int SQL_STATE_NONE = 0;
    static final int SQL_STATE_SEND = 1;
    static final int SQL_STATE_SUCCESS = 2;
    static final int ENCRYPTION_TYPE = 1;
    static final int EVENT_TYPE_3 = 3;
    static final int EVENT_TYPE_LABEL = 4;
    static final int EVENT_TYPE_MAP = 5;
    static final int EVENT_TYPE_COUNT = 6;
    static final int[] NET_STATE = {99, 1, 9, 7, 4};
    static final int DEFAULT_NET = 9;
    static final long CHECKIN_TIME = 6 * 60 * 60 * 1000L;

    public static final String DATA_SPLIT = "\u0001";
    /**
     * 是否开启测试模式
     */
    public static final boolean sTestSend = false;
    /**
     * 内部日志是否开启
     */
    public static boolean sOpenLog = false;

    public static final String TAG_PREFIX = "AdsChannel_";

    //  ================== Table infos start ==================
    static final class EventTable implements BaseColumns {
        static final String TABLE_NAME = "EventTable";
        static final String _ID = "ID";
        /**
         * integer
         */
        static final String EVENT_TYPE = "eventType";
        static final String KEY = "key";
        static final String VALUE = "value";
        /**
         * Long
         */
        static final String DATE = "date";

        /**
         * Long
         */
        static final String SEND_TIME = "time";
        /**
         * 一定时间之后可以发送
         * Long
         */
        static final String SHOULD_SEND_TIME = "shoudSendTime";
        /**
         * int
         */
        static final String SEND_NET = "net";
        /**
         * int
         */
        static final String EVENT_NET = "eventNet";

        static final String SEND_STATE = "sendState";

    }

    static final class TestTable implements BaseColumns {
        static final String TABLE_NAME = "TestTable";
        static final String _ID = "ID";
        static final String KEY = "key";
        static final String VALUE = "value";
        static final String DATE = "date";
        static final String EVENT_TYPE = "event_type";
        static final String EVENT_NET = "event_net";
    }

    static final class FileDataTable implements BaseColumns {
        static final String TABLE_NAME = "FileDataTable";
        static final String KEY = "key";
        static final String VALUE = "value";
    }
    //  ================== Table infos end ==================


    static final short SDK_VERSION = 11060;

    static final long DEFAULT_TIME = 60 * 1000;

    static final long GET_USER_CYCLE = 60 * 1000L;
    static final int LOOP_SEND_DATA_TIME = 60 * 1000;

    static final String JSON_KEY_CONFIG_VERSION = "config_ver";
    static final String JSON_KEY_CONFIG_KEY = "keys";
    static final String JSON_KEY_CONFIG_KEY_OPEN = "open";

    // key for caller
    static final String CALL_APPSFLYER = "call_appsflyer";
    static final String CALL_HANDLER_TIME = "call_handler_time";
    static final String CALL_GET_CONFIG_CACHE = "call_get_config_cache";
    static final String CALL_USER_ID = "call_user_id";
    static final String CALL_GET_KEY_CONFIG = "call_get_key_config";
    static final String CALL_SEND_IMMEDIATELY = "call_send_immediately";

    static final int HANDLER_INIT = 100;
    static final int HANDLER_TIME = 200;
    static final int HANDLER_CODE_APPSFLYERS = 500;
    static final int HANDLER_CODE_ADINFO = 600;
    static final int HANDLER_GET_USER_ID = 400;
    static final int HANDLER_SEND_IMMEDIATELY = 900;
    static final int HANDLER_GET_CONFIG = 300;

    static final int GET_CONFIG_CYCLE = 1000 * 60 * 60 * 24;
    static final String FACEBOOK_PACKAGENAME = "com.facebook.katana";
    static final String GOOGLE_SERVICE_PACKAGENAME = "com.google.android.gms";
    static final String GOOGLE_PLAY_PACKAGENAME = "com.android.vending";

    static final int NET_MAX_LEN = 128 * 1024;
    static final int NET_MAX_COUNT = 1024;
    static final int NET_MAX_SEND_COUNT = 512;
    static final int MAX_SAVED_RECOURD_COUNT = 12000;


}
