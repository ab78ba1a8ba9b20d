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

/**
 * Config plus a ValueStore keyed by small ints: 1 token, 2 stored account, 4 the device info map
 * getThirdKeys returns, 5 device id, 6 share provider, 7 status.
 */
public final class SdkConfig extends Config implements GxConstant, ConfigAccess {

    public int type;
    private ValueStore store;
    private boolean tokenRefreshed;
    private String token;

    public SdkConfig(Context context1) {
        this(context1, null, null);
    }

    public SdkConfig(Context context, String s, String s1) {
        this(context, s, s1, Boolean.FALSE);
    }

    /**
     * Fills keys 4 and 5 from TelephonyManager, then loadMetaData sets the channel and loads the
     * stored account.
     */
    public SdkConfig(Context context, String s, String s1, boolean flag) {
        super(flag);
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        store = new DefaultValueStore();
        store.put(4, AccountUtils.collectDeviceInfo(context, tm));
        store.put(5, AccountUtils.getDeviceId(tm));
        gameId = s;
        gameKey = s1;
        loadMetaData(context);
    }

    /**
     * Reads what saveToBundle writes and removes the consumed keys, so the bundle is changed in
     * place; gx_key_channel stays. Missing ints read as 0, a missing token stores null.
     */
    public static SdkConfig fromBundle(Context context, Bundle bundle) {
        String s = bundle.getString("gx_key_AppId");
        String s1 = bundle.getString("gx_key_AppKey");
        bundle.remove("gx_key_AppId");
        bundle.remove("gx_key_AppKey");
        SdkConfig config1 = new SdkConfig(context, s, s1);
        config1.flags = bundle.getInt("gx_key_Flag");
        config1.channelId = bundle.getString("gx_key_channel");
        config1.store.put(1, bundle.getString("gx_key_Token"));
        bundle.remove("gx_key_Token");
        config1.thirdFlags = bundle.getInt("gx_key_Third");
        String s2;
        if (bundle.containsKey("gx_key_share")) {
            s2 = bundle.getString("gx_key_share");
            // The share string has the form saveToBundle builds, e.g. {"2":"k1"}.
            config1.thirdKeys = CoreUtils.toSparseArray(s2);
            bundle.remove("gx_key_share");
        }
        if (bundle.containsKey("gx_account")) {
            s2 = bundle.getString("gx_account");
            Account account1 = new Gson().fromJson(s2, Account.class);
            config1.active = account1;
            bundle.remove("gx_account");
        }
        if (bundle.containsKey("gx_key_option")) {
            GxShareBuilder gxshareoptions = (GxShareBuilder) bundle.getParcelable("gx_key_option");
            config1.shareBuilder = gxshareoptions;
            bundle.remove("gx_key_option");
        }
        bundle.remove("gx_key_Flag");
        bundle.remove("gx_key_Third");
        return config1;
    }

    /**
     * Any exception here, including missing meta-data, is printed and skipped; the stored account
     * below is still loaded.
     */
    private void loadMetaData(Context context1) {
        try {
            Bundle bundle = context1.getPackageManager()
                    .getApplicationInfo(context1.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String s = bundle.getString("channelId");

            // An empty channelId becomes "0", and a leading "A" is stripped, e.g. "A1005" gives
            // "1005".
            if (TextUtils.isEmpty(s)) {
                s = "0";
            } else if (s.startsWith("A")) {
                s = s.substring(1);
            }

            setChannelId(s);
            if (bundle.containsKey("autoregister")) {
                boolean autoLogin = bundle.getBoolean("autoregister");
                if (autoLogin) {
                    setAutoRegister(Boolean.TRUE);
                }
            }

            String s2;
            if (bundle.containsKey("third_sina")) {
                s2 = bundle.getString("third_sina");
                addThirdKey(2, s2);
            }

            if (bundle.containsKey("third_qq")) {
                s2 = bundle.getString("third_qq");
                addThirdKey(1, s2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AccountStore accountstore = new AccountStore();
        Account account = accountstore.getAccount(context1, Boolean.TRUE);
        store.put(2, account);
    }

    private String getString(int i) {
        return store.getString(i);
    }

    private String getThirdKey2(int i) {
        // Reads the entry with bit 0x400 set, e.g. i = 2 reads key 1026.
        return thirdKeys.get(i | 0x400);
    }

    @Override
    public final String getPhoneId() {
        return store.getString(5);
    }

    public final <E> void put(int i, E e) {
        store.put(i, e);
    }

    public final void saveToBundle(Bundle bundle) {
        bundle.putString("gx_key_AppId", gameId);
        bundle.putString("gx_key_AppKey", gameKey);
        // After refreshToken the store is empty, so the token saved in the field is written
        // instead.
        String s = tokenRefreshed ? token : getToken();

        bundle.putString("gx_key_Token", s);
        bundle.putString("gx_key_channel", channelId);
        int flag = flags;
        bundle.putInt("gx_key_Flag", flag);
        flag = thirdFlags;
        bundle.putInt("gx_key_Third", flag);
        // Example: keys 2 and 3 with values k1 and k2 give {"2":"k1","3":"k2"}; an empty array
        // gives "{}".
        if (thirdKeys != null) {
            String s4;
            s4 = "{}";
            SparseArray thirdkeys = thirdKeys;
            if (thirdkeys != null && thirdkeys.size() > 0) {
                int i1 = thirdkeys.size();
                StringBuilder obj2 = new StringBuilder();
                obj2.append("{");
                int j1 = 0;
                for (;j1 < i1; ++j1) {
                    int k1 = thirdkeys.keyAt(j1);
                    obj2.append(String.format("\"%d\":\"%s\",", Integer.valueOf(k1), thirdkeys.get(k1)));
                }

                // Drops the comma after the last entry.
                obj2.replace(obj2.length() - 1, obj2.length(), "");
                s4 = obj2.append("}").toString();
            }

            bundle.putString("gx_key_share", s4);
        }

        if (active != null) {
            Gson gson1 = new Gson();
            String account = gson1.toJson(getActive());
            bundle.putString("gx_account", account);
        }

        if (shareBuilder != null) {
            bundle.putParcelable("gx_key_option", shareBuilder);
        }
    }

    /**
     * Copies fields rather than sharing the config; a blank channel keeps the current one. The
     * token goes to store key 1 only when the active account has one.
     */
    final void copyFrom(Config config1) {
        flags = config1.flags;
        String s = config1.getChannelId();
        if (!TextUtils.isEmpty(s)) {
            setChannelId(s);
        }
        shareBuilder = config1.shareBuilder;
        thirdKeys = config1.thirdKeys;
        thirdFlags = config1.thirdFlags;
        gameId = config1.gameId;
        gameKey = config1.gameKey;
        active = config1.active;
        if (active != null && active.getToken() != null) {
            String s1 = active.getToken();
            put(1, s1);
        }
    }

    /**
     * Only reads the Boolean at key i, false when absent; nothing is removed.
     */
    public final boolean clearFlag(int i) {
        Boolean flag = store.getOrDefault(i, Boolean.valueOf(false));
        return flag.booleanValue();
    }

    /**
     * type is always set; the order is changed only when order1 is non-null, with note and pay
     * number both s and status i.
     */
    @Override
    public final void setOrderInfo(Order order1, String s, int i) {
        type = i;
        if (order1 != null) {
            order = order1;
            order.setNote(s);
            order.setPayNo(s);
            order.setStatus(i);
        }
    }

    public final GxShareBuilder getShareBuilder() {
        return shareBuilder;
    }

    public final <E> E getObject(int i) {
        return store.get(i);
    }

    /**
     * Returns the entry and removes it, unlike getObject.
     */
    public final <E> E getValue(int i) {
        return store.remove(i);
    }

    /**
     * True while the store holds any entry; refreshToken empties it, making this false.
     */
    public final boolean isTokenValid() {
        return store.hasEntries();
    }

    /**
     * 0 when no status is stored.
     */
    public final int getStatus() {
        Integer integer = store.getOrDefault(7, Integer.valueOf(0));
        return integer.intValue();
    }

    @Override
    public final boolean hasFlag2(int i) {
        int flag = flags;
        // True if any bit of i is set in flags, e.g. flags 0b0101 and i 0b0110 give true.
        return (flag & i) != 0;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final String getToken() {
        return ((String) store.get(1));
    }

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
     * Keeps the token in a field before clearing the store so saveToBundle can still write it;
     * every other entry, such as the device id, is lost.
     */
    public final void refreshToken()
    {
        tokenRefreshed = Boolean.TRUE.booleanValue();
        token = getToken();
        if(store != null)
            store.clear();
    }

}
