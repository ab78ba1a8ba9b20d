/*
 * Holds string constants for the account code: request path segments, one key and six key/IV
 * values are built from byte arrays when the class loads, and the four host names are plain
 * literals. The String(byte[]) constructor decodes with the platform default charset, so each
 * value depends on that charset. A second group re-exports some byte-built paths under other
 * names, and each alias references the very same String object as its source. ChargeParams derives
 * one of its keys from a path here, so it needs this class to be initialized first.
 */
package talrinex.android.sdk.account;

public final class ApiEndpoints {

    /**
     * The literal 0x40 is 64, which is within the byte range of -128 to 127, so no cast is needed.
     */
    public static final byte FLAG_VALUE = 0x40;

    /**
     * Every PATH_ array in this class begins with the byte 0x2F. ChargeParams relies on that byte
     * being a single character when it calls substring(1) on PATH_CHARGE_STATUS.
     */
    public static final String PATH_CHARGE_BY_ME = new String(new byte[]{
            0x2F, 0x63, 0x68, 0x61,
            0x72, 0x67, 0x65, 0x62,
            0x79, 0x6D, 0x65
    });

    public static final String PATH_QUERY = new String(new byte[]{
            0x2F, 0x71,
            0x75, 0x65,
            0x72, 0x79
    });

    public static final String PATH_CHARGE_BY_ID = new String(new byte[]{
            0x2F, 0x63,
            0x68, 0x61,
            0x72, 0x67,
            0x65, 0x62,
            0x79, 0x69,
            0x64
    });

    public static final String PATH_CHARGE_STATUS = new String(new byte[]{
            0x2F, 0x63,
            0x68, 0x61,
            0x72, 0x67,
            0x65, 0x73,
            0x74, 0x61,
            0x74, 0x75,
            0x73
    });

    public static final String PATH_CREATE = new String(new byte[]{
            0x2F, 0x63,
            0x72, 0x65,
            0x61, 0x74,
            0x65
    });

    public static final String PATH_MISC = new String(new byte[]{
            0x2F, 0x6D,
            0x69, 0x73,
            0x63
    });

    public static final String PATH_SEND_PHONE_CODE = new String(new byte[]{
            0x2F, 0x73,
            0x65, 0x6E,
            0x64, 0x70,
            0x68, 0x6F,
            0x6E, 0x65,
            0x63, 0x6F,
            0x64, 0x65
    });

    public static final String PATH_BALANCE = new String(new byte[]{
            0x2F, 0x62,
            0x61, 0x6C,
            0x61, 0x6E,
            0x63, 0x65
    });


    public static final String PATH_CHARGE = new String(new byte[]{
            0x2F, 0x63,
            0x68, 0x61,
            0x72, 0x67,
            0x65
    });

    public static final String PATH_RESET_PWD = new String(new byte[]{
            0x2F, 0x72,
            0x65, 0x73,
            0x65, 0x74,
            0x70, 0x77,
            0x64
    });

    public static final String PATH_RESET_INFO = new String(new byte[]{
            0x2F, 0x72,
            0x65, 0x73,
            0x65, 0x74,
            0x69, 0x6E,
            0x66, 0x6F
    });

    public static final String PATH_PAY = new String(new byte[]{
            0x2F, 0x70,
            0x61, 0x79
    });

    public static final String PATH_ACCOUNT = new String(new byte[]{
            0x2F, 0x61,
            0x63, 0x63,
            0x6f, 0x75,
            0x6E, 0x74
    });

    public static final String PATH_LOGIN = new String(new byte[]{
            0x2F, 0x6C,
            0x6F, 0x67,
            0x69, 0x6E
    });

    public static final String PATH_PAY_BY_ME = new String(new byte[]{
            0x2F, 0x70,
            0x61, 0x79,
            0x62, 0x79,
            0x6D, 0x65
    });

    public static final String PATH_FAST_REG = new String(new byte[]{
            0x2F, 0x66,
            0x61, 0x73,
            0x74, 0x72,
            0x65, 0x67
    });

    public static final String PATH_BIND = new String(new byte[]{
            0x2F, 0x62,
            0x69, 0x6E,
            0x64
    });

    public static final String PATH_FIND_PWD_BY = new String(new byte[]{
            0x2F, 0x66,
            0x69, 0x6E,
            0x64, 0x70,
            0x77, 0x64,
            0x62, 0x79
    });

    /**
     * Unlike the PATH_ constants, this byte-built value does not start with 0x2F, so it is not
     * shaped like the path segments around it.
     */
    public static final String KEY_PHONE = new String(new byte[]{
            0x70, 0x68,
            0x6F, 0x6E,
            0x65
    });

    public static final String PATH_AUTH = new String(new byte[]{
            0x2F, 0x61,
            0x75, 0x74,
            0x68
    });

    public final static String PATH_PAY_BY_ID = new String(new byte[]{
            0x2F, 0x70, 0x61, 0x79,
            0x62, 0x79, 0x69, 0x64
    });

    public final static String PATH_PROFILE = new String(new byte[]{
            0x2F,
            0x70, 0x72, 0x6F, 0x66,
            0x69, 0x6c, 0x65
    });

    /**
     * PATH_SMS_A, PATH_SMS_B and PATH_SMS_C are built from identical byte arrays. They are
     * therefore equal under equals(), but each new String call makes a separate object, so
     * comparing any two of them with == gives false.
     */
    public final static String PATH_SMS_A = new String(new byte[]{
            0x2F, 0x73, 0x6D, 0x73
    });

    public final static String PATH_SMS_B = new String(new byte[]{
            0x2F, 0x73, 0x6D, 0x73
    });

    public final static String PATH_SMS_C = new String(new byte[]{
            0x2F, 0x73, 0x6D, 0x73
    });
    /**
     * Host names carry no scheme, port or path component.
     */
    public static final String HOST_API_SECONDARY = "api.gamehub.example";
    public static final String HOST_USER_SECONDARY = "user.gamehub.example";
    public static final String HOST_API_PRIMARY = "api.gamesite.example";
    public static final String HOST_USER_PRIMARY = "user.gamesite.example";

    /**
     * Each alias assignment copies a reference, not text. For example, CHARGE_PATH and
     * STATUS_ROOT_PATH both point at PATH_CHARGE, so CHARGE_PATH == STATUS_ROOT_PATH is true.
     */
    public static final String ACCOUNT_BASE_URL = PATH_PROFILE;
    public static final String NICKNAME_PATH = PATH_RESET_INFO;
    public static final String PAY_PATH = PATH_PAY;
    public static final String QUERY_PATH = PATH_QUERY;
    public static final String BALANCE_PATH = PATH_BALANCE;
    public static final String CHARGE_PATH = PATH_CHARGE;
    public static final String SUBMIT_PATH = PATH_CREATE;
    public static final String PAGE_LIST_PATH = PATH_CHARGE_BY_ME;
    public static final String PAY_HISTORY_PATH = PATH_PAY_BY_ME;
    public static final String PAY_STATUS_PATH = PATH_PAY_BY_ID;
    public static final String CHARGE_STATUS_PATH = PATH_CHARGE_BY_ID;
    public static final String STATUS_ROOT_PATH = PATH_CHARGE;
    public static final String CHARGE_RESULT_PATH = PATH_CHARGE_STATUS;
    public static final String DIRECT_PATH = PATH_SMS_A;

    /**
     * Each of the six KEY/IV arrays below holds exactly 16 bytes, all below 0x80. Under an
     * ASCII-compatible default charset such as UTF-8, each resulting String therefore has length
     * 16.
     */
    public static final String KEY = new String(new byte[]{
            0x6E, 0x66, 0x79, 0x2D,
            0x63, 0x61, 0x63, 0x68,
            0x65, 0x2D, 0x6B, 0x65,
            0x79, 0x2D, 0x30, 0x31
    });
    public static final String IV = new String(new byte[]{
            0x6E, 0x66, 0x79, 0x2D,
            0x63, 0x61, 0x63, 0x68,
            0x65, 0x2D, 0x69, 0x76,
            0x2D, 0x30, 0x30, 0x32
    });
    public static final String AES_KEY = new String(new byte[]{
            0x74, 0x68, 0x69, 0x72,
            0x64, 0x2D, 0x70, 0x61,
            0x72, 0x74, 0x79, 0x2D,
            0x6B, 0x2D, 0x30, 0x33
    });
    public static final String AES_IV = new String(new byte[]{
            0x74, 0x68, 0x69, 0x72,
            0x64, 0x2D, 0x70, 0x61,
            0x72, 0x74, 0x79, 0x2D,
            0x69, 0x76, 0x30, 0x34
    });
    public static final String CIPHER_KEY = new String(new byte[]{
            0x67, 0x61, 0x6D, 0x65,
            0x73, 0x2D, 0x6C, 0x69,
            0x73, 0x74, 0x2D, 0x6B,
            0x65, 0x79, 0x30, 0x35
    });
    public static final String CIPHER_IV = new String(new byte[]{
            0x67, 0x61, 0x6D, 0x65,
            0x73, 0x2D, 0x6C, 0x69,
            0x73, 0x74, 0x2D, 0x69,
            0x76, 0x30, 0x30, 0x36
    });

}
