/*
 * Wraps calls to the live service at baseUrl. Each request method appends an endpoint name to
 * baseUrl and hands its parameters to HttpUtils2, mostly asynchronously with an optional response
 * handler, while getuploadpath(String) and postFile block the caller and return the reply. initApp
 * stores the key and secret in HttpUtils2, rebuilds the session parameters, sends them with the
 * global parameters as client headers, and then builds deviceInfo. The status helpers send fixed
 * codes 2, 3 and 4 through setLiveStatus and skip empty ids.
 */
package com.rd.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.network.HttpUtils2;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * LiveUtils点播相关工具类
 *
 * @see NameValuePair
 */
public class LiveUtils {
    /**
     * Holds the query-style string built by initDeviceinfo, and keeps this initial value until
     * that runs.
     */
    public static String deviceInfo = "未知";
    /**
     * The live service's address; a setting points it elsewhere, e.g. at a local service.
     */
    public static String baseUrl = "https://service.example/api/live/";


    /**
     * 设置点播状态(2重新连接,3暂停,4结束)
     *
     * @param liveid
     * @param status
     */
    public static void setLiveStatus(String liveid, int status) {
        // No response handler is passed, and the status goes as its decimal text, so 4 is sent as
        // "4".
        HttpUtils2.postJsonAsync(baseUrl + "setliveid", null,
                new NameValuePair("liveid", liveid), new NameValuePair("status", Integer.toString(status)));
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The uid goes as a form map alongside HttpUtils2.allParams(), and the reply is delivered to
     * response.
     */
    public static void getUserinfo(AsyncHttpResponseHandler response, String uid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        HttpUtils2.getAsyncClient().AsyncPost(null, baseUrl + "getuserinfo", response, HttpUtils2.allParams(), map);
    }

    public static void getinfo(AsyncHttpResponseHandler response, String liveId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", liveId);
        HttpUtils2.getAsyncClient().AsyncPost(null, baseUrl + "getinfo", response, HttpUtils2.allParams(), map);
    }

    public static void getliveuser(AsyncHttpResponseHandler response) {
        // The parameter array is empty, so only HttpUtils2.allParams() travel with this request.
        NameValuePair[] map = new NameValuePair[0];
        HttpUtils2.getAsyncClient().AsyncPost(null, baseUrl + "getliveuser", response, HttpUtils2.allParams(), map);
    }

    /**
     * 同步请求上传路径,请不要在主线程调用
     *
     * @param liveid
     */
    public static String getuploadpath(String liveid) {
        // Sends a GET and returns its result, so it blocks until the server answers.
        return HttpUtils2.get(baseUrl + "getuploadpath",
                new NameValuePair("liveid", liveid));
    }

    /**
     * Unlike the blocking overload, this posts the id as JSON and delivers the reply to response.
     */
    public static void getuploadpath(AsyncHttpResponseHandler response, String liveid) {
        HttpUtils2.postJsonAsync(baseUrl + "getuploadpath", response,
                new NameValuePair("liveid", liveid));
    }

    public static void initApp(Context context, String appkey, String secret) {
        HttpUtils2.appKey = appkey;
        HttpUtils2.secret = secret;
        ArrayList list = HttpUtils2.commonParams();
        // sessionParams is cleared and refilled rather than replaced, so the same list object
        // keeps its identity for anyone holding it.
        HttpUtils2.sessionParams.clear();
        HttpUtils2.sessionParams.addAll(list);
        // Headers are the session parameters first, then the global ones, gathered into a new list
        // that later edits to either source list do not change.
        ArrayList<NameValuePair> httplist = new ArrayList<>();
        for (int i = 0, m = HttpUtils2.sessionParams.size(); i < m; i++) {
            httplist.add(HttpUtils2.sessionParams.get(i));
        }
        for (int i = 0, m = HttpUtils2.globalParams.size(); i < m; i++) {
            httplist.add(HttpUtils2.globalParams.get(i));
        }
        HttpUtils2.getAsyncClient().setHeader(httplist);
        initDeviceinfo(context);
    }

    /**
     * Produces text such as Model=M1&VN=2.0&VC=20&OS=11&PRODUCT=p1. With a null context, or if the
     * package lookup throws, only the Model part is kept.
     */
    public static void initDeviceinfo(Context context) {
        Build build = new Build();
        StringBuilder sb = new StringBuilder(100);
        sb.append("Model=" + Build.MODEL);
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
                sb.append("&VN=" + info.versionName);
                sb.append("&VC=" + info.versionCode);
                sb.append("&OS=" + Build.VERSION.RELEASE);
                sb.append("&PRODUCT=" + Build.PRODUCT);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        deviceInfo = sb.toString();
    }

    /**
     * Uploads the file at path under the field upfile to the given full url, which is not joined
     * with baseUrl, with liveid as a field. It blocks and returns what uploadFiles returns.
     */
    public static String postFile(String url, String path, String liveid) {
        ArrayList fileList = new ArrayList();
        fileList.add(new NameValuePair("upfile", path));
        return HttpUtils2.uploadFiles(null, url, fileList, new NameValuePair("liveid", liveid));
    }

    /**
     * 设置点播状态为已结束
     *
     * @param liveid
     */
    public static void setLiveEnd(String liveid) {
        // Null and empty ids both count as empty, so nothing is sent for them.
        if (!TextUtils.isEmpty(liveid)) {
            setLiveStatus(liveid, 4);
        }
    }

    /**
     * 设置点播暂停
     *
     * @param liveid
     */
    public static void setLivePausing(String liveid) {
        if (!TextUtils.isEmpty(liveid)) {
            setLiveStatus(liveid, 3);
        }
    }

    /**
     * 设置点播为重新连接
     *
     * @param liveid
     */
    public static void setReconnection(String liveid) {
        if (!TextUtils.isEmpty(liveid)) {
            setLiveStatus(liveid, 2);
        }
    }
}
