/*
 * Accessors that SdkConfig implements for the SDK's settings: the active account, channel, token,
 * device and app identifiers, flag bits, and a hook that updates an order.
 */
package talrinex.android.sdk;

import talrinex.android.sdk.account.Account;

import java.util.HashMap;

public interface ConfigAccess {
    Account getActive();

    String getChannelId();

    void setOrderInfo(Order paramOrder, String paramString, int paramInt);

    boolean hasFlag2(int paramInt);

    @Deprecated
    void reset();

    String getToken();

    HashMap<String, String> getThirdKeys();

    String getPhoneId();

    String getAppId();

    String getAppKey();

    boolean isSandbox();

    boolean isDebug();
}
