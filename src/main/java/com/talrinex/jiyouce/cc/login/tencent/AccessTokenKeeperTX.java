/*
 * Stores a Tencent login token and user profile in the "com_tx_sdk_android" preferences file
 * through static methods. writeAccessToken turns the token's lifetime in seconds into an absolute
 * expiry time in milliseconds. readAccessToken loads that absolute value back into setExpiresTime,
 * so read and written tokens use different units for expiry. Write methods ignore null arguments,
 * read methods return null for a null context, and clear removes both the token and the profile.
 */
package com.talrinex.jiyouce.cc.login.tencent;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeperTX {
    private static final String PREFERENCES_NAME = "com_tx_sdk_android";
    
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_UID = "uid";
    private static final String KEY_NICE_NAME = "nickname";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_PIC_URL = "pic_url";

    /**
     * 保存 Token 对象到  SharedPreferences。
     * 
     * @param context 应用程序上下文环境
     * @param token   Token 对象
     */
    public static void writeAccessToken(Context context, Oauth2AccessTokenTX token) {
        if (null == context || null == token) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
  
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        // The 1000L literal makes the product a long. For example, a lifetime of 3600 seconds
        // stores now + 3,600,000 ms.
        editor.putLong(KEY_EXPIRES_IN, System.currentTimeMillis() + token.getExpiresTime() * 1000L);
        
        editor.commit();
    }
    
    /**
     * 从 SharedPreferences 读取 Token 信息。
     * 
     * @param context 应用程序上下文环境
     * 
     * @return 返回 Token 对象
     */
    public static Oauth2AccessTokenTX readAccessToken(Context context) {
        if (null == context) {
            return null;
        }
        
        Oauth2AccessTokenTX token = new Oauth2AccessTokenTX();
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // Missing keys give empty strings and an expiry of 0, so a token object is returned even
        // when nothing was saved; callers must check its fields for emptiness.
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        
        return token;
    }
    
    /**
     * Writes only the profile keys and leaves the token keys in the same file untouched.
     */
    public static void writeUserInfo(Context context , UserInfoTX infoTX) {
        if (null == context || null == infoTX) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
  
        editor.putString(KEY_NICE_NAME, infoTX.getNickname());
        editor.putString(KEY_GENDER, infoTX.getGender());
        editor.putString(KEY_PIC_URL, infoTX.getPicUrl());
        
        editor.commit();
    }
    
    public static UserInfoTX readUserInfo(Context context) {
        if (null == context) {
            return null;
        }
        
        UserInfoTX infoTX = new UserInfoTX();
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // Missing profile keys come back as empty strings rather than null.
        infoTX.setNickname(pref.getString(KEY_NICE_NAME, ""));
        infoTX.setGender(pref.getString(KEY_GENDER, ""));
        infoTX.setPicUrl(pref.getString(KEY_PIC_URL, ""));
        
        return infoTX;
    }

    /**
     * 清空 SharedPreferences 中 Token信息。
     * 
     * @param context 应用程序上下文环境
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Clears the whole file, so the saved profile is deleted along with the token.
        editor.clear();
        editor.commit();
    }
}
