/*
 * Holds one user's account data and the status of the server reply it came from, and implements
 * Result so callers can check the code or success before reading anything else. parser reads
 * "code" and "msg" first and fills the account fields from the nested "result" object only on
 * success. The session string is derived from the token bytes through CoreUtils.encode. getName
 * picks the first non-blank of user name, phone and numeric id.
 */
package talrinex.android.sdk.account;

import android.text.TextUtils;

import com.z.core.CoreUtils;
import com.share.core.third.ThirdPartyAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Result {
    protected Object attachment;
    String userType;
    int accountType;
    String phone;
    long userId;
    String userName;
    String lastLoginTime;
    String token;
    String nickName;
    boolean active;
    String avatar;
    ThirdPartyAccount third;

    int code = 0;
    String msg;
    String tag;

    String session;
    String channelId;
    String picture;
    long timestamp;

    public String getChannid() {
        return channelId;
    }

    @Override
    public int getCode() {
        return code;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    /**
     * Example: userName " " and phone "" are both blank after trim, so a userId of 42 returns
     * "42"; a null name never reaches trim because of the null check.
     */
    public String getName() {
        String name = userName;
        if (name == null || name.trim().length() == 0)
            name = phone;
        if (name == null || name.trim().length() == 0)
            name = String.valueOf(userId);
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the avatar field, which parser fills from "head"; the separate picture field is the
     * one printed by toString.
     */
    public String getPicture() {
        return avatar;
    }

    public String getSession() {
        return session;
    }

    public ThirdPartyAccount getThird() {
        return third;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public boolean isSuccess() {
        return code == Result.CODE_SUCCESS;
    }

    @Override
    public void parser(JSONObject json) throws JSONException {
        // getInt throws JSONException when "code" is missing; msg is read before the success check
        // so a failed reply still carries its message.
        code = json.getInt("code");
        msg = JsonResponseParser.getStringOrEmpty(json, new String[]{"msg"});
        // On a failed reply the account fields keep whatever values they held before.
        if (code != CODE_SUCCESS)
            return;
        json = json.getJSONObject("result");
        token = JsonResponseParser.getStringOrEmpty(json, new String[]{"token"});
        // Must run after token is assigned, since the session is computed from the token's bytes
        // in the platform default charset.
        session = CoreUtils.encode(token.getBytes());
        userName = JsonResponseParser.getStringOrEmpty(json, new String[]{"username"});
        // getInt and getLong throw when their key is absent, leaving the fields assigned so far
        // set and the rest unchanged.
        accountType = json.getInt("accounttype");
        phone = JsonResponseParser.getStringOrEmpty(json, new String[]{"phone"});
        nickName = JsonResponseParser.getStringOrEmpty(json, new String[]{"nickname"});
        lastLoginTime = AccountUtils.formatTime(JsonResponseParser.getStringOrEmpty(
                json, new String[]{"lastlogindate"}));
        avatar = JsonResponseParser.getStringOrEmpty(json, new String[]{"head"});
        userId = json.getLong("userid");
        channelId = JsonResponseParser.getStringOrEmpty(json, new String[]{"channelid"});
    }

    public boolean phoneIsBind() {
        return !TextUtils.isEmpty(phone);
    }

    @Override
    public void setAttch(Object tag) {
        attachment = tag;
    }

    public void setThird(ThirdPartyAccount account) {
        this.third = account;
    }

    /**
     * Clears only the token; session, derived from it in parser, keeps its value.
     */
    public void setToken() {
        token = null;
    }

    @Override
    public String toString() {
        // session is the only string printed without a null guard, so it shows as "null" before a
        // successful parse.
        String f = "{name:\"%s\",id:%d,picture:\"%s\",session:\"%s\",phone:\"%s\",nickname:\"%s\",channelid:\"%s\"}";
        return String.format(f, userName == null ? "" : userName, userId, picture == null ? ""
                : picture, session, phone == null ? "" : phone, nickName == null ? "" : nickName,
                channelId == null ? "" : channelId);
    }
}
