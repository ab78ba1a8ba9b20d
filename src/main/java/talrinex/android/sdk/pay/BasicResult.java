package talrinex.android.sdk.pay;

/**
 * 接口调用的基本返回值
 */
public final class BasicResult extends JsonResult {
}
