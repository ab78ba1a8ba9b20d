/*
 * Holds request parameter names and site-name pieces as strings. Every field is a final constant
 * except KEY_TYPE.
 */
package talrinex.android.sdk.account;

public final class RequestParams {

    public static final String KEY_NEW = "new";

    public static final String KEY_PWD = "pwd";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_USER = "user";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_ID = "id";
    public static final String KEY_CODE = "code";
    public static final String KEY_NICK = "nick";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_PHONE = "phone";

    public static final String KEY_Z = "z";
    public static final String ACTION = "action";

    public static final String KEY_APP = "app";

    public static final String KEY_CLIENT = "client";

    public static final String KEY_SIGN = "sign";

    public static final String KEY_NAME = "name";


    public static final String KEY_NO = "no";
    public static final String KEY_AMOUNT = "amt";
    public static final String KEY_CARD = "card";


    public static final String KEY_MONEY = "money";

    public static final String KEY_CATEGORY = "category";

    /**
     * Not final, so any code can reassign KEY_TYPE, and every later reader sees the new value.
     * ChargeParams.KEY_TYPE is a separate final field that is not affected.
     */
    public static String KEY_TYPE = "type";

    /**
     * SUFFIX_CN and SUFFIX_COM begin with a dot, so they can be appended directly to a site name.
     */
    public static final String SUFFIX_CN = ".cn";

    public static final String SUFFIX_COM = ".com";

    /**
     * The site names have no dots or suffix of their own.
     */
    public static final String SITE_SECONDARY = "gamehub";

    public static final String SITE_PRIMARY = "gamesite";

    public static final String BRAND_NAME = "示例";
}
