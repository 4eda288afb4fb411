/*
 * Wraps HttpURLConnection for four kinds of request: file download, GET with a query string,
 * form-encoded POST and JSON POST. For GET and form POST, each parameter key and value goes
 * through encrypt and is then URL-encoded. For GET and both POSTs, each response line goes through
 * decrypt and the lines are joined without separators. encrypt and decrypt use the provider from
 * AppInitialize unless that provider is null or the isEncrypt string resource is exactly "false",
 * in which case text passes through unchanged. URL, I/O, JSON and cipher failures are rethrown as
 * AppWebException with a matching Error category.
 */
package com.bririfen.cartech.utils;

import com.bririfen.cartech.R;
import com.bririfen.cartech.exception.AppEncryptException;
import com.bririfen.cartech.exception.AppWebException;
import com.bririfen.cartech.initialize.AppInitialize;
import com.bririfen.cartech.log.CarTechLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟Http的工具类
 */
public final class HTTPUtil {
    //连接及读取超时时间
    private static final int TIME_OUT = 30000;

    /**
     * 工具类不允许实例化
     */
    private HTTPUtil() {
    }

    /**
     * Packs num into 8 bytes, most significant byte first: byte i holds bits (7-i)*8 up to
     * (7-i)*8+7, so 0x0102 gives six zero bytes followed by 0x01, 0x02.
     */
    private static byte[] long2bytes(long num) {
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (num >> (8 - i - 1) * 8 & 0xFF);
        }
        return b;
    }

    /**
     * 文件下载
     */
    public static void downloadFile(String url, File file) throws AppWebException {
        // Streams the response body straight to file and overwrites any existing content; nothing
        // is returned or decrypted.
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[1024];
        int size;
        try {
            //连接服务器
            URL webUrl = new URL(url);
            conn = (HttpURLConnection) webUrl.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            bis = new BufferedInputStream(conn.getInputStream());
            // Creates any missing parent directories; the result is ignored, and if creation
            // fails, FileOutputStream throws an IOException that is reported as NETWORK_ERROR.
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file);
            // An HTTP error status makes getInputStream throw an IOException, so only a successful
            // body reaches this 1 KB copy loop, which runs until read returns -1.
            while ((size = bis.read(buf)) != -1)
                fos.write(buf, 0, size);
        } catch (MalformedURLException e) {
            throw new AppWebException(AppWebException.Error.URL_ERROR, e);
        } catch (IOException e) {
            throw new AppWebException(AppWebException.Error.NETWORK_ERROR, e);
        } finally {
            // Unlike get and post, errors while closing are rethrown here as NETWORK_ERROR.
            try {
                if (bis != null)
                    bis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                throw new AppWebException(AppWebException.Error.NETWORK_ERROR, e);
            }

            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     *
     * 发送http的get请求
     *
     * @param url
     *            URL地址
     * @param params
     *            参数
     * @return 返回的json
     */
    public static String get(String url, Map<String, String> params) throws AppWebException {
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            //拼出参数
            StringBuilder sb = new StringBuilder();
            String param;
            if (params != null) {
                // Each entry becomes "&" + key + "=" + value, with both parts encrypted first and
                // then URL-encoded, so characters in cipher output survive in the query.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append("&");
                    //参数加密
                    param = encrypt(entry.getKey());
                    sb.append(URLEncoder.encode(param, "UTF-8"));
                    sb.append("=");
                    param = encrypt(entry.getValue());
                    sb.append(URLEncoder.encode(param, "UTF-8"));
                }
            }
            String getUrl = url;
            if (getUrl.indexOf("?") > 0) {
                if (getUrl.endsWith("?")) {
                    // 去掉参数开头多余的"&"
                    if (sb.length() > 0) {
                        getUrl += sb.deleteCharAt(0).toString();
                    }
                } else {
                    getUrl += sb.toString();
                }
            } else {
                getUrl += sb.replace(0, 0, "?").toString();
            }

            //连接服务器
            URL webUrl = new URL(getUrl);
            conn = (HttpURLConnection) webUrl.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String tmpString = null;
            // readLine strips line breaks, so the result is the decrypted lines joined end to end,
            // each line decrypted on its own.
            while ((tmpString = reader.readLine()) != null) {
                // 读取返回值并做解密
                result.append(decrypt(tmpString));
            }
        } catch (MalformedURLException e) {
            throw new AppWebException(AppWebException.Error.URL_ERROR, e);
        } catch (IOException e) {
            throw new AppWebException(AppWebException.Error.NETWORK_ERROR, e);
        } catch (AppEncryptException e) {
            throw new AppWebException(AppWebException.Error.ENCRYPT_ERROR, e);
        } finally {
            // Close failures are ignored here, so a completed read is still returned.
            try {
                if (reader != null)
                    reader.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            if (conn != null)
                conn.disconnect();
        }
        String resultStr = result.toString();
        CarTechLog.d(resultStr);
        return resultStr;
    }

    /**
     *
     * 使用HTTP协议发送POST请求
     *
     * @param url
     *            URL地址
     * @param params
     *            参数
     * @return 返回的json
     */
    public static String post(String url, Map<String, String> params)
            throws AppWebException {
        // Sends the parameters as an encrypted form body rather than in the URL; the response is
        // handled the same way as in get.
        CarTechLog.d("ready to post url: " + url);
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        BufferedReader reader = null;
        try {
            //连接服务器
            URL webUrl = new URL(url);
            conn = (HttpURLConnection) webUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Post 请求不能使用缓存
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);//是否服务器端重定向
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            // The connection is opened before the body is written; getOutputStream then sends the
            // request body on the open connection.
            conn.connect();
            // With null or empty params, no body is written and the request goes out with no
            // parameters.
            if (params != null && !params.isEmpty()) {
                os = conn.getOutputStream();
                StringBuilder sb = new StringBuilder();
                String param;
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append("&");
                    //参数加密
                    param = encrypt(entry.getKey());
                    sb.append(URLEncoder.encode(param, "UTF-8"));
                    sb.append("=");
                    param = encrypt(entry.getValue());
                    sb.append(URLEncoder.encode(param, "UTF-8"));
                }
                // deleteCharAt(0) drops the leading "&", so {a=1, b=2} with encryption off becomes
                // "a=1&b=2", in the map's iteration order.
                os.write(sb.deleteCharAt(0).toString().getBytes());
                os.flush();
                os.close();
                // The stream is already closed, so nulling it keeps the finally block from closing
                // it again.
                os = null;
            }
            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String tmpString = null;
            while ((tmpString = reader.readLine()) != null) {
                // 获取返回值并解密
                result.append(decrypt(tmpString));
            }
        } catch (MalformedURLException e) {
            throw new AppWebException(AppWebException.Error.URL_ERROR, e);
        } catch (IOException e) {
            throw new AppWebException(AppWebException.Error.NETWORK_ERROR, e);
        } catch (AppEncryptException e) {
            throw new AppWebException(AppWebException.Error.ENCRYPT_ERROR, e);
        } finally {
            try {
                if (os != null)
                    os.close();
                if (reader != null)
                    reader.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            if (conn != null)
                conn.disconnect();
        }

        String resultStr = result.toString();
        CarTechLog.d(resultStr);
        return resultStr;
    }


    /**
     * 以json的形式提交数据
     */
    public static String postJSON(String url, Map<String, Object> params)
            throws AppWebException {
        // Same as postJSONWithTimeOut with the 30-second default for connecting and reading.
        return postJSONWithTimeOut(url, params, TIME_OUT);
    }

    /**
     * 以json的形式提交数据
     * @param connTimeOut 连接及读取超时时间，单位为毫秒
     */
    public static String postJSONWithTimeOut(String url, Map<String, Object> params,int connTimeOut)
            throws AppWebException {
        // Parameters are sent unencrypted as a JSON object, but each response line is still passed
        // through decrypt.
        CarTechLog.d("ready to post url: " + url);
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        BufferedReader reader = null;
        try {
            //连接服务器
            URL webUrl = new URL(url);
            conn = (HttpURLConnection) webUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Post 请求不能使用缓存
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);//是否服务器端重定向
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Charset", "UTF-8");
            // The same limit applies to both connecting and reading; by HttpURLConnection rules, 0
            // means waiting without limit.
            conn.setConnectTimeout(connTimeOut);
            conn.setReadTimeout(connTimeOut);
            conn.connect();

            if (params != null && !params.isEmpty()) {
                os = conn.getOutputStream();

                JSONObject jsonParams = new JSONObject();

                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // In org.json, putting a null value removes the key, so null-valued entries do
                    // not appear in the body; values that cannot be represented, such as NaN,
                    // raise JSONException.
                    jsonParams.put(entry.getKey(), entry.getValue());
                }

                os.write(jsonParams.toString().getBytes());
                os.flush();
                os.close();
                os = null;
            }
            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String tmpString = null;
            while ((tmpString = reader.readLine()) != null) {
                // 获取返回值并解密
            	String tmp = new String(tmpString.getBytes(),"UTF-8");
                result.append(decrypt(tmp));
            }
        } catch (MalformedURLException e) {
            throw new AppWebException(AppWebException.Error.URL_ERROR, e);
        } catch (IOException e) {
            throw new AppWebException(AppWebException.Error.NETWORK_ERROR, e);
        } catch (JSONException e) {
            // In this method, JSON and cipher failures are both reported as PARAM_ERROR, whereas
            // get and post report cipher failures as ENCRYPT_ERROR.
            throw new AppWebException(AppWebException.Error.PARAM_ERROR, e);
        } catch (AppEncryptException e) {
            throw new AppWebException(AppWebException.Error.PARAM_ERROR, e);
        } finally {
            try {
                if (os != null)
                    os.close();
                if (reader != null)
                    reader.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            if (conn != null)
                conn.disconnect();
        }

        String res = result.toString();
        CarTechLog.d(res);
        return res;
    }

    /**
     * 加密的方法
     */
    private static String encrypt(String str) throws AppWebException,
            AppEncryptException {
        // The flag is read from resources on every call, so this needs AppInitialize to already
        // hold an application context.
        String isEncrypt = AppInitialize.getAppContext().getResources().getString(R.string.isEncrypt);
        // Only the exact text "false" turns encryption off; any other value encrypts whenever a
        // provider is set.
        return AppInitialize.getAppEncryptProvider() != null
                && !isEncrypt.equals("false") ? AppInitialize
                .getAppEncryptProvider().encrypt(str) : str;
    }

    /**
     * 解密的方法
     */
    private static String decrypt(String str) throws AppEncryptException {
        // Uses the same flag and provider test as encrypt, so a response is decrypted exactly when
        // request parameters are encrypted.
        String isEncrypt = AppInitialize.getAppContext().getResources().getString(R.string.isEncrypt);
        return AppInitialize.getAppEncryptProvider() != null
                && !isEncrypt.equals("false") ? AppInitialize
                .getAppEncryptProvider().decrypt(str) : str;
    }

}
