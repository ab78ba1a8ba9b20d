/*
 * Holds the SDK's runtime settings: app id and key, channel, flag bits, third-party keys, share
 * options, and the active account and order. A ValueStore keyed by int holds the token, device
 * data and a stored account. The constructor fills the store from the device and from the
 * application metadata. fromBundle and saveToBundle move the settings through a Bundle, and
 * copyFrom takes them from another Config. refreshToken copies the token before clearing the
 * store, so saveToBundle can still write it afterwards.
 */
package talrinex.android.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.mgson.Gson;
import com.z.core.CoreUtils;
import com.z.core.DefaultValueStore;
import com.z.core.ValueStore;

import talrinex.android.sdk.account.Account;
import talrinex.android.sdk.account.AccountStore;
import talrinex.android.sdk.account.AccountUtils;

import java.util.HashMap;

public final class SdkConfig extends Config implements GxConstant, ConfigAccess {

    /**
     * The last status code passed to setOrderInfo; LoginController.onResult reads it.
     */
    public int type;
    /**
     * Values keyed by int: 1 is the token, 2 the saved account, 4 the device info map, 5 the
     * device id and 7 the status.
     */
    private ValueStore store;
    /**
     * Set by refreshToken. From then on saveToBundle writes token, the copy taken before the store
     * was cleared.
     */
    private boolean tokenRefreshed;
    private String token;

    public SdkConfig(Context context) {
        this(context, null, null);
    }

    public SdkConfig(Context context, String appId, String appKey) {
        this(context, appId, appKey, Boolean.FALSE);
    }

    /**
     * Device info and the device id are read from the phone service before the metadata loads.
     * appId and appKey may be null, as the one-argument constructor passes them.
     */
    public SdkConfig(Context context, String appId, String appKey, boolean testEnabled) {
        super(testEnabled);
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        store = new DefaultValueStore();
        store.put(4, AccountUtils.collectDeviceInfo(context, tm));
        store.put(5, AccountUtils.getDeviceId(tm));
        gameId = appId;
        gameKey = appKey;
        loadMetaData(context);
    }

    /**
     * Reverses saveToBundle and removes every key it reads except gx_key_channel. A missing int
     * key reads as 0 and a missing string as null.
     */
    public static SdkConfig fromBundle(Context context, Bundle bundle) {
        String appId = bundle.getString("gx_key_AppId");
        String appKey = bundle.getString("gx_key_AppKey");
        bundle.remove("gx_key_AppId");
        bundle.remove("gx_key_AppKey");
        // The constructor has already loaded the metadata, so the bundle's channel assigned below
        // replaces the metadata channel, even when it is null.
        SdkConfig config = new SdkConfig(context, appId, appKey);
        config.flags = bundle.getInt("gx_key_Flag");
        config.channelId = bundle.getString("gx_key_channel");
        config.store.put(1, bundle.getString("gx_key_Token"));
        bundle.remove("gx_key_Token");
        config.thirdFlags = bundle.getInt("gx_key_Third");
        String json;
        if (bundle.containsKey("gx_key_share")) {
            json = bundle.getString("gx_key_share");
            config.thirdKeys = CoreUtils.toSparseArray(json);
            bundle.remove("gx_key_share");
        }
        if (bundle.containsKey("gx_account")) {
            json = bundle.getString("gx_account");
            // The active account is rebuilt from the Gson JSON that saveToBundle wrote.
            Account account = new Gson().fromJson(json, Account.class);
            config.active = account;
            bundle.remove("gx_account");
        }
        if (bundle.containsKey("gx_key_option")) {
            GxShareBuilder shareOptions = (GxShareBuilder) bundle.getParcelable("gx_key_option");
            config.shareBuilder = shareOptions;
            bundle.remove("gx_key_option");
        }
        bundle.remove("gx_key_Flag");
        bundle.remove("gx_key_Third");
        return config;
    }

    /**
     * Any metadata failure, including a null metaData bundle, is printed and skipped, and the
     * stored account is still loaded afterwards.
     */
    private void loadMetaData(Context context) {
        try {
            Bundle bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String channel = bundle.getString("channelId");

            // An empty or missing channel becomes "0" and a leading A is dropped; for example,
            // A1024 becomes 1024, while B7 stays B7.
            if (TextUtils.isEmpty(channel)) {
                channel = "0";
            } else if (channel.startsWith("A")) {
                channel = channel.substring(1);
            }

            setChannelId(channel);
            if (bundle.containsKey("autoregister")) {
                boolean autoLogin = bundle.getBoolean("autoregister");
                // Only a true value calls setAutoRegister; false leaves the existing setting as it
                // is.
                if (autoLogin) {
                    setAutoRegister(Boolean.TRUE);
                }
            }

            String thirdKey;
            if (bundle.containsKey("third_sina")) {
                thirdKey = bundle.getString("third_sina");
                // The metadata keys fill third-party slots: third_sina goes to 2 and third_qq to
                // 1.
                addThirdKey(2, thirdKey);
            }

            if (bundle.containsKey("third_qq")) {
                thirdKey = bundle.getString("third_qq");
                addThirdKey(1, thirdKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AccountStore accountStore = new AccountStore();
        Account account = accountStore.getAccount(context, Boolean.TRUE);
        store.put(2, account);
    }

    private String getString(int key) {
        return store.getString(key);
    }

    private String getThirdKey2(int thirdFlag) {
        // Reads the entry with bit 0x400 set, e.g. thirdFlag = 2 reads key 1026.
        return thirdKeys.get(thirdFlag | 0x400);
    }

    @Override
    public final String getPhoneId() {
        return store.getString(5);
    }

    /**
     * Writes any value into the store; key 1 is the token that getToken reads.
     */
    public final <E> void put(int key, E value) {
        store.put(key, value);
    }

    public final void saveToBundle(Bundle bundle) {
        bundle.putString("gx_key_AppId", gameId);
        bundle.putString("gx_key_AppKey", gameKey);
        // After refreshToken the store is empty, so the copy taken at that point is written
        // instead of a read from the store.
        String currentToken = tokenRefreshed ? token : getToken();

        bundle.putString("gx_key_Token", currentToken);
        bundle.putString("gx_key_channel", channelId);
        int bits = flags;
        bundle.putInt("gx_key_Flag", bits);
        bits = thirdFlags;
        bundle.putInt("gx_key_Third", bits);
        // thirdKeys is written as a flat JSON object built by hand, for example keys 1 to a and 2
        // to b give {"1":"a","2":"b"}, and an empty array gives {}.
        if (thirdKeys != null) {
            String shareJson;
            shareJson = "{}";
            SparseArray keys = thirdKeys;
            if (keys != null && keys.size() > 0) {
                int size = keys.size();
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                int index = 0;
                for (;index < size; ++index) {
                    int key = keys.keyAt(index);
                    builder.append(String.format("\"%d\":\"%s\",", Integer.valueOf(key), keys.get(key)));
                }

                // Removes the comma left after the last entry.
                builder.replace(builder.length() - 1, builder.length(), "");
                shareJson = builder.append("}").toString();
            }

            bundle.putString("gx_key_share", shareJson);
        }

        // The account is written as Gson JSON so that fromBundle can rebuild it.
        if (active != null) {
            Gson gson = new Gson();
            String account = gson.toJson(getActive());
            bundle.putString("gx_account", account);
        }

        if (shareBuilder != null) {
            bundle.putParcelable("gx_key_option", shareBuilder);
        }
    }

    /**
     * Takes the source's share options, third keys and account as the same object references. The
     * current channel is kept when the source's channel is empty, and the account's token, if
     * there is one, becomes the stored token.
     */
    final void copyFrom(Config source) {
        flags = source.flags;
        String channel = source.getChannelId();
        if (!TextUtils.isEmpty(channel)) {
            setChannelId(channel);
        }
        shareBuilder = source.shareBuilder;
        thirdKeys = source.thirdKeys;
        thirdFlags = source.thirdFlags;
        gameId = source.gameId;
        gameKey = source.gameKey;
        active = source.active;
        if (active != null && active.getToken() != null) {
            String activeToken = active.getToken();
            put(1, activeToken);
        }
    }

    /**
     * Only reads the Boolean at key, false when absent; nothing is removed.
     */
    public final boolean clearFlag(int key) {
        Boolean value = store.getOrDefault(key, Boolean.valueOf(false));
        return value.booleanValue();
    }

    /**
     * type is always set; the order is changed only when newOrder is non-null, with note and pay
     * number both orderNo and status code.
     */
    @Override
    public final void setOrderInfo(Order newOrder, String orderNo, int code) {
        type = code;
        if (newOrder != null) {
            order = newOrder;
            order.setNote(orderNo);
            order.setPayNo(orderNo);
            order.setStatus(code);
        }
    }

    public final GxShareBuilder getShareBuilder() {
        return shareBuilder;
    }

    public final <E> E getObject(int key) {
        return store.get(key);
    }

    /**
     * Reads the entry and removes it, unlike getObject, which leaves it; MessageCallback uses this
     * for key 6.
     */
    public final <E> E getValue(int key) {
        return store.remove(key);
    }

    /**
     * Reports whether the store has any entries, so it becomes false once refreshToken clears the
     * store.
     */
    public final boolean isTokenValid() {
        return store.hasEntries();
    }

    /**
     * Returns the status at key 7, or 0 when it is unset.
     */
    public final int getStatus() {
        Integer status = store.getOrDefault(7, Integer.valueOf(0));
        return status.intValue();
    }

    @Override
    public final boolean hasFlag2(int mask) {
        int bits = flags;
        // True if any bit of mask is set in flags, e.g. flags 0b0101 and mask 0b0110 give true.
        return (bits & mask) != 0;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final String getToken() {
        return ((String) store.get(1));
    }

    /**
     * Returns the map at key 4, which the constructor fills with the result of collectDeviceInfo.
     */
    @Override
    public final HashMap<String, String> getThirdKeys() {
        return ((HashMap) store.get(4));
    }

    @Override
    public final String getAppId() {
        return gameId;
    }

    @Override
    public final String getAppKey() {
        return gameKey;
    }

    @Override
    public final boolean isSandbox() {
        return false;
    }

    @Override
    public final boolean isDebug() {
        return false;
    }

    public final boolean isTokenRefreshed()
    {
        return tokenRefreshed;
    }

    /**
     * The token must be copied before clear runs; otherwise the copy would lose it.
     */
    public final void refreshToken()
    {
        tokenRefreshed = Boolean.TRUE.booleanValue();
        token = getToken();
        if(store != null)
            store.clear();
    }

}
