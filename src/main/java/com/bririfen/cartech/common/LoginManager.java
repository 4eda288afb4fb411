/*
 * Logs a user in by posting mobile and password as JSON to the login address from the app's URL
 * provider, and maps the server's result code to a LoginResult. A successful response's raw JSON
 * is cached in shared preferences, and its parsed form is kept in a static field that getLoginInfo
 * returns. When the device reports no network, or the request throws an AppWebException of the
 * network type, loginWeb falls back to the cached JSON and reports SUCCESS if any is stored.
 * clearLogin empties only the in-memory field.
 */
package com.bririfen.cartech.common;

import com.bririfen.cartech.app.CartechApplication;
import com.bririfen.cartech.bean.LoginInfo;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppConst;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.utils.HTTPUtil;
import com.bririfen.cartech.utils.JSONUtil;
import com.bririfen.cartech.utils.SharedPreferencesUtil;
import com.bririfen.cartech.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    /**
     * Null until a login succeeds or cached info is loaded, and again after clearLogin; one value
     * shared by all callers.
     */
    private static LoginInfo loginInfo = null;

    /**
     * 登录系统
     */
    public static LoginResult loginWeb(String loginUrl, String mobile, String password) {
        LoginResult ret = null;

        // The offline check comes first, so no request is tried without a network; cached info
        // then counts as a plain SUCCESS.
        if (!CartechApplication.getInstance().getNetState()) {
            if (useCachedLoginInfo()) {
                return LoginResult.SUCCESS;
            } else {
                return LoginResult.FAILED_NO_NETWORK;
            }
        }

        // loginWebInternal returns server failure codes as values; only thrown exceptions reach
        // the catch below.
        try {
            ret = loginWebInternal(loginUrl, mobile, password);
        } catch (Exception e) {
            if (e instanceof AppWebException) {
                if (AppWebException.Error.NETWORK_ERROR == ((AppWebException) e).getErrorType()) {
                    // 如果是网络异常，则尝试使用缓存中原有登录信息直接登录
                    if (useCachedLoginInfo()) {
                        return LoginResult.SUCCESS;
                    }
                    return LoginResult.FAILED_NO_NETWORK;
                }
            }
            // Any other exception, including AppWebException types other than network errors, maps
            // to FAILED_OTHER without using the cache.
            return LoginResult.FAILED_OTHER;
        }
        return ret;
    }

    /**
     * 请求登录接口
     * 
     * @param loginUrl 登录地址（未使用，实际地址由配置提供）
     * @param mobile 手机号
     * @param password 密码
     * @return 登录结果
     * @throws AppWebException
     */
    public static LoginResult loginWebInternal(String loginUrl, String mobile, String password) throws AppWebException {

        Map<String, Object> postPara = new HashMap<String, Object>();
        
        String url = AppInitialize.getWebUrlProvider().getLoginUrl();
        postPara.put("mobile", mobile);
        postPara.put("password", password);
        String loginResult = HTTPUtil.postJSON(url, postPara);

        // The whole response is parsed into LoginInfo, and its result code decides the outcome.
        LoginInfo loginInfoTemp = JSONUtil.json2Obj(loginResult, LoginInfo.class);

        // Only WEB_RTNCODE_SUCCESS counts as success; each known error code maps to its own
        // result, and any other code, null included, gives FAILED_OTHER.
        if (!(AppConst.WEB_RTNCODE_SUCCESS.equals(loginInfoTemp.getResultCode()))) {
            LoginResult ret;
            if (AppConst.WEB_RTNCODE_PARAM_ERR.equals(loginInfoTemp.getResultCode())) {
                ret = LoginResult.FAILED_PARAM_ERROR;
            } else if (AppConst.WEB_RTNCODE_PARAM_PARSE_ERR.equals(loginInfoTemp.getResultCode())) {
                ret = LoginResult.FAILED_PARAM_PARSE_ERROR;
            } else if (AppConst.WEB_RTNCODE_PASSWORD_ERR.equals(loginInfoTemp.getResultCode())) {
                ret = LoginResult.FAILED_PASSWORD_ERROR;
            } else if (AppConst.WEB_RTNCODE_USER_NOT_EXIST.equals(loginInfoTemp.getResultCode())) {
                ret = LoginResult.FAILED_USER_NOT_EXIST;
            } else if (AppConst.WEB_RTNCODE_SEND_VALICODE_ERROR.equals(loginInfoTemp.getResultCode())) {
                ret = LoginResult.VALICODE_ERROR;
            } else {
                ret = LoginResult.FAILED_OTHER;
            }
            return ret;
        }

        // 登录成功,缓存登录序列化信息
        SharedPreferencesUtil.cacheLoginJsonInfo(loginResult);
        // The field is replaced only on success, so a failed response leaves any earlier login
        // info in place.
        LoginManager.loginInfo = loginInfoTemp;
        return LoginResult.SUCCESS;
    }

    /**
     * 使用原有的登录信息
     * 
     * @return 是否有缓存信息
     */
    private static boolean useCachedLoginInfo() {
        String oldLoginInfo = SharedPreferencesUtil.getLoginJsonInfo();

        // An empty or missing cache means no fallback; otherwise the stored JSON is parsed again
        // and becomes the current login info without its result code being checked.
        if (StringUtils.isEmpty(oldLoginInfo)) {
            return false;
        } else {
            LoginManager.loginInfo = JSONUtil.json2Obj(oldLoginInfo, LoginInfo.class);
            return true;
        }
    }

    public static LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public static void setLoginInfo(LoginInfo loginInfo) {
        LoginManager.loginInfo = loginInfo;
    }

    /**
     * Only the in-memory info is cleared; the cached JSON stays, so a later offline loginWeb can
     * restore it.
     */
    public static void clearLogin() {
        loginInfo = null;
    }

    public static enum LoginResult {
        NO_NETWORK_SUCCESS, // 无网络情况下，使用原有信息直接登录
        SUCCESS,
        FAILED_PARAM_ERROR,
        FAILED_NO_NETWORK,
        FAILED_PARAM_PARSE_ERROR,
        FAILED_PASSWORD_ERROR,
        FAILED_USER_NOT_EXIST,
        FAILED_OTHER,
        VALICODE_ERROR
    }
}
