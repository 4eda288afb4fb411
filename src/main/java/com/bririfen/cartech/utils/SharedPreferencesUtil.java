/*
 * Stores login credentials, the token, the cached login response and the last update time in one
 * private SharedPreferences file, looked up from AppInitialize's context on every call. Each
 * writer uses commit(), which writes synchronously and whose result is ignored. Getters fall back
 * to different defaults: "0000" for the update time, null for phone, password and token, and an
 * empty string for the login info.
 */
package com.bririfen.cartech.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bririfen.cartech.initialize.AppInitialize;

public class SharedPreferencesUtil {
    //保存用户在输入框中输入的登录帐号和密码的SP名称
    private static final String SP_NAME_USERPASS = "saveLoginId";
    //登录用户ID的保存１
    private static final String SP_KEY_USER = "loginId";
    //登录用户的密码的保存２
    private static final String SP_KEY_PASS = "password";
    //保存最后一次上传更新时间的key值
    private static final String SP_KEY_LAST_UPDATE_TIME = "lastUpdateTime";
    //记录用户登录成功后返回的token值
    private static final String SP_KEY_TOKEN = "token";
    // 根据key值，记录保存登录成功后的车检APP服务器反回的用户所有信息
    private static final String SP_KEY_LOGIN_INFO = "logininfo";

    public static void saveLastUpdateTime(String lastUpdateTime) {
        SharedPreferences sp = AppInitialize.getAppContext().getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(SP_KEY_LAST_UPDATE_TIME, lastUpdateTime);
        // commit blocks until the value is written, so a read right after it sees the new value.
        edit.commit();
    }

    public static String getLastUpdateTime() {
        SharedPreferences sp = AppInitialize.getAppContext().getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
        // Returns "0000" until saveLastUpdateTime has been called.
        return sp.getString(SP_KEY_LAST_UPDATE_TIME, "0000");
    }

    public static void saveLoginUserInfo(String phone, String pass) {
        SharedPreferences sp = AppInitialize.getAppContext().getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Phone and password are written in a single commit, so both are updated together.
        edit.putString(SP_KEY_USER, phone);
        edit.putString(SP_KEY_PASS, pass);
        edit.commit();
    }

    public static String getSavedPhone() {
        SharedPreferences sp = AppInitialize.getAppContext().getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_USER, null);
    }

    public static String getSavedPassword() {
        SharedPreferences sp = AppInitialize.getAppContext().getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_PASS, null);
    }

    public static String getSavedToken() {
        SharedPreferences sp = AppInitialize.getAppContext().getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
        // No method in this class writes SP_KEY_TOKEN, so this returns null unless that key is set
        // by other code.
        return sp.getString(SP_KEY_TOKEN, null);
    }

    /**
     * @des 根据key值，记录保存登录成功后的车检APP服务器反回的用户所有信息
     * @param loginUserInfo 登录成功服务端返回的JSON对象转换为string的数据
     */
    public static void cacheLoginJsonInfo(String loginUserInfo) {
        SharedPreferences sp = AppInitialize.getAppContext().getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // 保存所有登录时返回的用户JSON信息
        edit.putString(SP_KEY_LOGIN_INFO, loginUserInfo);
        edit.commit();
    }

    /**
     * @des 根据key值，读取登录成功后的车检APP服务器反回的用户所有信息
     * @return loginUserInfo 当用户详细信息被记录过，则返回string数据，否则返回空串
     */
    public static String getLoginJsonInfo() {
        SharedPreferences sp = AppInitialize.getAppContext().getSharedPreferences(SP_NAME_USERPASS, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when nothing has been cached.
        return sp.getString(SP_KEY_LOGIN_INFO, "");
    }

}
