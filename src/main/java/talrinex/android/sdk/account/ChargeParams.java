/*
 * Holds request parameter names and path segments for charge and pay requests. All of them are
 * literals except KEY_CHARGE_STATUS, which is derived from ApiEndpoints when this class
 * initializes.
 */
package talrinex.android.sdk.account;

public final class ChargeParams {

    public static final String KEY_CLIENT_TYPE = "clienttype";

    public static final String KEY_MONEY = "money";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_TYPE = "type";

    public static final String KEY_CARD_AMOUNT = "cardamt";
    public static final String KEY_CARD_NO = "cardno";
    public static final String KEY_CARD_PWD = "cardpwd";


    public static final String KEY_CHARGE_IDS = "chargeids";

    public static final String KEY_SIZE = "size";
    public static final String KEY_INDEX = "index";


    public static final String KEY_PAY_IDS = "payids";


    public static final String KEY_USER_ID = "userid";

    public static final String KEY_GOODS_NAME = "goodsname";
    public static final String KEY_PRICE = "price";
    public static final String KEY_NOTE = "note";
    public static final String KEY_NOTE2 = "note2";

    /**
     * substring(1) drops the leading 0x2F character of the shared path, turning the path segment
     * into a bare parameter name. If the path format changes, this key changes with it.
     */
    public static final String KEY_CHARGE_STATUS = ApiEndpoints.PATH_CHARGE_STATUS.substring(1);

    public static final String PATH_CHARGE_BY_USER_ID = "/chargebyuserid";

    public static final String PATH_SMS = "/sms";

    public static final String PATH_CREATE_SMS_CHARGE = "/createsmscharge";
}
