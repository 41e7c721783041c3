/*
 * Fetches remote control data and an auth token over HttpURLConnection. Each request runs on its
 * own new thread and reports back through OnHttpBackListener. getAllData builds a GET URL from the
 * app package name and passes it to getHttp. On success it stores the data through
 * backstageControl and schedules Umeng.startTimer. On the first failure it retries once, guarded
 * by the static isFirstGetAllData flag that all calls share. getToken posts a JSON body through
 * postHttp. Both public methods return an empty string at once, so results arrive only through the
 * listener, on a background thread.
 */
package com.gallavik.backstage;

import android.app.Activity;
import android.content.Context;

import com.gallavik.Config;
import com.gallavik.Xlab;
import com.gallavik.internal.Umeng;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class backstageUtil {

    /**
     * Read once, when the class loads, from a JVM system property, with the default used when the
     * property is unset; it is public and not final, so other code can reassign it before a
     * request URL is built.
     */
    public static String BASE_URL = System.getProperty("backstage.url", "https://tracking.example");
    public static final String API_CHECK = "/api/v1/param_info";
    public static final String API_LOGIN = "/api/v1/auth";
    /**
     * Used as the message for onError when getHttp receives a status code other than 200.
     */
    private static String errorTips = "网络波动，请稍后再试";
    public static final String USER_NAME = "YOUR_USERNAME";
    public static final String PASSWORD = "YOUR_PASSWORD";

    private static final String TAG = "backstageUtil.";

    /**
     * Posts the credentials as a JSON body to the auth endpoint. The callbacks log and tell the
     * caller's listener, and the method always returns an empty string because the request
     * finishes later on another thread.
     */
    public static String getToken(Activity activity, OnHttpBackListener onHttpBackListener){
        String json = "";
        try {
            // The body is built by plain concatenation with no escaping, so it stays valid JSON
            // only while both constants contain no quote or backslash.
            json = "{\"username\":\""+ USER_NAME +"\",\"password\":\""+PASSWORD+"\"}";
            postHttp(BASE_URL + API_LOGIN, json, new OnHttpBackListener() {
                @Override
                public void onSuccess(String data) {
                    LogUtils.d(TAG+"getToken onSuccess");
                    if (onHttpBackListener != null) {
                        onHttpBackListener.onSuccess(data);
                    }
                }

                @Override
                public void onFail(String code, String message) {
                    LogUtils.d(TAG+"getToken onFail,code="+code+",message="+message);
                    if (onHttpBackListener != null) {
                        onHttpBackListener.onFail(code, message);
                    }
                }

                @Override
                public void onError(String code, String message) {
                    LogUtils.d(TAG+"getToken onError,code="+code+",message="+message);
                    if (onHttpBackListener != null) {
                        onHttpBackListener.onError(code, message);
                    }
                }
            });
        } catch (Exception e) {
            // Only errors raised before the worker thread starts end up here; network and parse
            // failures come back through onFail instead.
            LogUtils.e(TAG+"getToken,error="+e);
        }
        return "";
    }

    /**
     * Shared by every getAllData call. The first onFail or onError clears it and triggers one
     * retry. Nothing sets it back to true, so after that single retry is used, every later
     * failure, even in a new getAllData call, goes straight to the listener.
     */
    private static boolean isFirstGetAllData=true;

    /**
     * Returns false when NEED_HUAWEI contains "true". It also returns false when NEED_HUAWEI
     * contains "default" and the AS_PROMO_CHANNEL id equals "huawei", ignoring case. Otherwise it
     * returns true. Example: NEED_HUAWEI "default" with channel "Huawei" gives false.
     */
    private static boolean canGetData(){
        if(Config.NEED_HUAWEI.contains("true")){
            LogUtils.d(TAG+"Use huawei");
            return false;
        }
        if(Config.NEED_HUAWEI.contains("default")){
            String channel = Config.getId("AS_PROMO_CHANNEL");
            if(channel.equalsIgnoreCase("huawei")){
                LogUtils.d(TAG+"Use huawei");
                return false;
            }
        }
        return true;
    }

    /**
     * 获取总数据
     */
    public static String getAllData(Context context, OnHttpBackListener onHttpBackListener) {
        String url = "";
        if (!canGetData()) {
            // Marks the backstage check as finished without making a request, the same flag that
            // every other outcome of this method sets.
            backstageControl.isCheckBackstageOver = true;
            return "";
        }
        try {
            // The package name comes from Xlab.getContext(), not from the context argument, which
            // is only passed along to the retry call.
            String packageName = AppUtils.getPackName(Xlab.getContext());
            LogUtils.d(TAG+packageName);
            // The query starts with "?&", giving for example BASE_URL +
            // "/api/v1/param_info?&package_name=com.example.app".
            url = BASE_URL + API_CHECK+"?&package_name=" +packageName;
            // These callbacks run on getHttp's worker thread, not on the caller's thread.
            getHttp(url, new OnHttpBackListener() {
                @Override
                public void onSuccess(String data) {
                    LogUtils.d(TAG+"getAllData onSuccess");
                    // Set before saving, so the check reads as finished even when saveControlData
                    // throws and the listener gets onFail instead.
                    backstageControl.isCheckBackstageOver = true;
                    try {
                        backstageControl.saveControlData(data);
                        backstageControl.saveControlData(data);
                        // Reached only after saveControlData has returned without throwing.
                        SPUtils.put("isGetUmengSuccess", true);

                        // Umeng.startTimer is posted to the UI thread to run 2000 ms later,
                        // because this callback runs on a background thread.
                        ThreadUtils.runOnUiThreadDelayed(() -> {
                            Umeng.startTimer();
                        },2000);
                        if (onHttpBackListener != null) {
                            onHttpBackListener.onSuccess(data);
                        }
                    } catch (Exception e) {
                        LogUtils.d(TAG+"saveControlData error,e=" + e);
                        if (onHttpBackListener != null) {
                            // A save failure reaches the listener as onFail with code "500" and
                            // the exception text, never as onSuccess.
                            onHttpBackListener.onFail("500", e.toString());
                        }
                    }
                }

                @Override
                public void onFail(String code, String message) {
                    LogUtils.d(TAG+"getAllData onFail,code=" + code + ",message=" + message);
                    // On the first failure the method retries once with the same context and
                    // listener, making a new request on a new thread; the listener hears nothing
                    // about this attempt.
                    if (isFirstGetAllData) {
                        isFirstGetAllData = false;
                        getAllData(context, onHttpBackListener);
                    } else {
                        // Only a failure after the retry is used ends the check and reaches the
                        // listener.
                        backstageControl.isCheckBackstageOver = true;
                        if (onHttpBackListener != null) {
                            onHttpBackListener.onFail(code, message);
                        }
                    }
                }

                @Override
                public void onError(String code, String message) {
                    LogUtils.d(TAG+"getAllData onError,code=" + code + ",message=" + message);
                    // onError follows the same one-retry rule and shares the flag with onFail, so
                    // a failure followed by an error also uses up the retry.
                    if (isFirstGetAllData) {
                        isFirstGetAllData = false;
                        getAllData(context, onHttpBackListener);
                    } else {
                        backstageControl.isCheckBackstageOver = true;
                        if (onHttpBackListener != null) {
                            onHttpBackListener.onError(code, message);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Errors here come from building the request before the thread starts; the check is
            // still marked finished, but the listener is not told.
            LogUtils.e("getAllData error="+e);
            backstageControl.isCheckBackstageOver = true;
        }
        return "";
    }

    /**
     * onSuccess carries the response's "d" field. onFail carries a server code other than the
     * success code, or "500" when an exception occurs. onError carries a non-200 HTTP status and
     * is raised only by getHttp. All three are called on a background thread.
     */
    public static interface OnHttpBackListener {
        void onSuccess(String data);

        void onFail(String code, String message);

        void onError(String code, String message);
    }

    /**
     * 请求服务器信息
     */
    private static void getHttp(String url, OnHttpBackListener onHttpBackListener) {
        getHttp(url,null,onHttpBackListener);
    }

    /**
     * 请求服务器信息
     */
    private static void getHttp(final String urlStr, final HashMap<String, Object> headMap, OnHttpBackListener onHttpBackListener) {
        // Each call starts a new thread, and the listener is called without a null check. If a
        // callback throws inside the try, the catch below reports it again as onFail "500", so the
        // listener can be called twice.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    URL url = new URL(urlStr);// 路径
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 创建HTTP连接
                    if (headMap != null) {// 添加请求头
                        Set<Map.Entry<String, Object>> entrySet = headMap.entrySet();
                        Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Object> next = iterator.next();
                            // Keys and values go through toString, so a null value in headMap
                            // throws and ends as onFail "500".
                            conn.setRequestProperty(next.getKey().toString(), next.getValue().toString());
                        }
                    }
                    // Only the connect phase is limited, to 3000 ms; no read timeout is set here.
                    conn.setConnectTimeout(3000);// 设置请求超时时间
                    conn.setRequestMethod("GET");// 设置请求方式
                    // getResponseCode sends the request and blocks this worker thread until the
                    // status line arrives.
                    int rescode = conn.getResponseCode();// 得到状态码
                    if (rescode == 200) {// 命中
                        LogUtils.d(TAG+"Connection success");
                        InputStream inStream = conn.getInputStream();
                        String result = is2String(inStream);
                        LogUtils.d(TAG+"result=" + result);

                        // The body must be a JSON object with "c" and "d" fields; a missing key
                        // makes getString throw, which is reported as onFail "500". Success here
                        // means "c" equals "0", while postHttp expects "200".
                        JSONObject resultJson = new JSONObject(result);
                        String code = resultJson.getString("c");
                        String data = resultJson.getString("d");
                        if (code.equals("0")) {
                            onHttpBackListener.onSuccess(data);
                        } else {
                            onHttpBackListener.onFail(code, "");
                        }
                    } else {
                        // For a status such as 404, the body is not read and onError gets "404"
                        // together with errorTips.
                        onHttpBackListener.onError(rescode + "", errorTips);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG+"Connection error,e=" +e);
                    onHttpBackListener.onFail("500",e.toString());
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * post请求
     */
    private static void postHttp(final String urlStr, final String params, OnHttpBackListener onHttpBackListener) {
        // Network errors in the first try are only logged; the response then stays empty, and the
        // second block reports onFail "500" with "response is null".
        Runnable runnable = new Runnable() {
            public void run() {
                OutputStreamWriter out = null;
                BufferedReader reader = null;
                String response = "";
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");//设置为json格式提交
                    conn.setRequestProperty("connection", "keep-alive"); // 维持长连接
                    conn.setUseCaches(false); // Post 请求不能使用缓存
                    conn.setInstanceFollowRedirects(true);

                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // The connection is opened before the body is written, and the response is
                    // read only after flush, so the request is complete before reading starts.
                    conn.connect();
                    out = new OutputStreamWriter(conn.getOutputStream());
                    out.write(params);
                    out.flush();

                    // 定义BufferedReader输入流来读取URL的响应，并设置编码方式
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // Response lines are joined with no separator between them.
                    while ((line = reader.readLine()) != null) {
                        line = new String(line.getBytes(), "utf-8");
                        response += line;
                    }
                    reader.close();
                    // 断开连接
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtils.d(TAG+"error,e=" + e);
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // Parsing runs after the streams are closed, outside the network try block.
                try {
                    LogUtils.d(TAG+response);
                    if (!response.equals("")) {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("c");
                        String msg = jsonObject.getString("m");
                        String data = jsonObject.getString("d");
                        // Success here means "c" equals "200", and the body must also carry "m"
                        // and "d"; a missing one throws and becomes onFail "500".
                        if (code.equals("200")) {
                            onHttpBackListener.onSuccess(data);
                        } else {
                            onHttpBackListener.onFail(code, msg);
                        }
                    } else {
                        onHttpBackListener.onFail("500","response is null");
                    }
                } catch (Exception e) {
                    LogUtils.e("Connection error,e="+e);
                    onHttpBackListener.onFail("500","postHttp error,e="+e);
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();

    }

    /**
     * 把inputstream转换成字符串
     */
    public static String is2String(InputStream is) {
        // Decodes the stream as UTF-8, joins the lines with no separator and trims both ends. If
        // reading fails it logs the error and returns "", since str is assigned only after the
        // loop finishes. The stream is not closed here.
        String str = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
            str = builder.toString().trim();
        } catch (Exception e) {
            LogUtils.e("is2String error,e="+e);
            e.printStackTrace();
        }
        return str;
    }
}
