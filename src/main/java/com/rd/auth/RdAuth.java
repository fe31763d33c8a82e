/*
 * Gates app features behind checks made in native code. init keeps the context, key, secret and
 * channel in static fields and sets ready. checkFeature consults native enableItem only while
 * ready, and each enable wrapper passes a fixed index from 0 to 7 and reruns init when the answer
 * is not AUTH_OK. checkExport signs the key with the first 32 characters of the secret for the
 * native export check, and getExportJson turns a JSON reply into exportEnabled and exportFailMsg.
 * The last live id is kept in the "data" preferences so that getUidRtmp and getJniRtmp can end an
 * earlier session.
 */
package com.rd.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.rd.xpk.editor.utils.NativeLoader;

import lib.internal.app.api.core.util.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鉴权服务
 */
public final class RdAuth {
    static {
        // The native library has to be loaded before any native method below runs, and the static
        // initializer does it on first use of the class.
        NativeLoader.loadLibrary();
    }

    /**
     * Result codes of checkFeature and the enable wrappers. AUTH_EXPIRED is also what checkFeature
     * returns while ready is false.
     */
    public static final int AUTH_OK = 0;
    public static final int AUTH_EXPIRED = 1;
    public static final int AUTH_NONACTIVATED = -1;
    public static final String AUTH_EXPIRED_STR = "This feature has expired, please contact us!";
    public static final String AUTH_NONACTIVATED_STR = "This feature is not yet available!";
    /**
     * Set true by init only when both a context and a non-empty key are given.
     */
    public static boolean ready;
    /**
     * Holds the application context rather than the caller's. The preference helpers dereference
     * it, so they need init first, except setLastLiveId, which skips when it is null.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * Starts as true, and both checkExport and getExportJson reset it to true before deciding
     * anything.
     */
    public static boolean exportEnabled = true;
    public static String exportFailMsg;
    public static String appChannel;
    public static String appKey;
    public static String appSecret;

    /**
     * Repeats init with the stored values. If init never ran, appContext is null and this only
     * clears ready.
     */
    public static void reinit() {
        init(appContext, appKey, appSecret, appChannel);
    }

    /**
     * Export state is reset to allowed first, so an early return leaves export enabled. The check
     * is skipped with no context, with an empty key or secret, or with a key containing "-". A
     * 40-character secret is cut to its first 32 characters, and shorter ones are signed whole.
     */
    public static void checkExport() {
        exportEnabled = true;
        exportFailMsg = null;
        String s = null;
        if (appContext == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || appKey.contains
                ("-")) {
            return;
        }
        if (appSecret.length() > 32) {
            s = appSecret.substring(0, 32);

        } else {
            s = appSecret;
        }
        String sign = buildSign(appKey, s);
        checkExport(appContext, sign);
    }

    /**
     * Stores "" as the last live id, which is a no-op before init.
     */
    public static void clear() {
        setLastLiveId("");
    }

    public static boolean exportEnable() {
        return exportEnabled;
    }

    public static String exportFailedMsg() {
        return exportFailMsg;
    }

    /**
     * Index 0 here. A failing code triggers reinit so that a later call may pass, but this call
     * still returns the failing code. The other wrappers follow the same pattern with indexes 1 to
     * 7.
     */
    public static int enableLiveBase() {
        int code = checkFeature(0);
        if (code != AUTH_OK)
            reinit();
        return code;
    }

    public static int enableLiveYun() {
        int code = checkFeature(1);
        if (code != AUTH_OK)
            reinit();
        return code;
    }

    public static int enableYunYun() {
        int code = checkFeature(2);
        if (code != AUTH_OK)
            reinit();
        return code;
    }

    public static int enableEditorBase() {
        int code = checkFeature(3);
        if (code != AUTH_OK)
            reinit();
        return code;
    }

    public static int enableEditorAdv() {
        int code = checkFeature(4);
        if (code != AUTH_OK)
            reinit();
        return code;
    }

    public static int enableScreenBase() {
        int code = checkFeature(5);
        if (code != AUTH_OK)
            reinit();
        return code;
    }

    public static int enableScreenAdv() {
        int code = checkFeature(6);
        if (code != AUTH_OK)
            reinit();
        return code;
    }

    public static int enableEditorLite() {
        int code = checkFeature(7);
        if (code != AUTH_OK)
            reinit();
        return code;
    }

    public static int checkFeature(int feature) {
        if (ready)
            return enableItem(feature);
        return AUTH_EXPIRED;
    }

    public static native boolean inited();

    /**
     * init passes six nulls here when the key is empty.
     */
    public static native void checkAppkey(final Context context,
                                          final String appkey,
                                          final String timestamp,
                                          final String nonce,
                                          final String signature, final String info);

    public static native void checkExport(final Context context, final String signature);

    public static native int enableItem(int feature);

    public static native void getLiveRtmp(String liveId);

    public static void init(Context context, String key, String secret) {
        init(context, key, secret, null);
    }

    /**
     * Returns "" when no id has been stored.
     */
    public static String getLastLiveId() {
        SharedPreferences sp = appContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString("lastLiveId", "");
    }

    /**
     * Whatever is passed is written both to the appSecret field and under the "appSecret"
     * preference key. apply() writes to disk asynchronously.
     */
    public static void saveData(String appKey) {
        RdAuth.appSecret = appKey;
        SharedPreferences sp = appContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("appSecret", appKey);
        editor.apply();
    }

    /**
     * Returns "" when nothing has been saved, and init reads it this way.
     */
    public static String getSavedAppSecret() {
        SharedPreferences sp = appContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString("appSecret", "");
    }

    /**
     * The timestamp is whole seconds since the epoch. The hash input is s, then the fixed nonce,
     * then the timestamp, joined with no separators. The result has the form
     * Appkey:K_Nonce:N_Timestamp:T_Signature:H.
     */
    public static String buildSign(String key, String s) {
        String time = Long.toString(System.currentTimeMillis() / 1000);

        String nce = "1234566";
        String sn = HashUtils.hash(s + nce + time);
        String sign = "Appkey:" + key + "_Nonce:" + nce + "_Timestamp:" + time + "_Signature:" + sn;
        return sign;
    }

    /**
     * A null context leaves every field except ready untouched. An empty key hands nulls to
     * checkAppkey and leaves the stored key, secret and channel as they were, although appContext
     * is still replaced.
     */
    public static void init(Context context, String key, String second, String channel) {
        if (context == null) {
            ready = false;
            return;
        }
        String s = null;
        appContext = context.getApplicationContext();

        if (TextUtils.isEmpty(key)) {
            checkAppkey(null, null, null, null, null, null);
            ready = false;
        } else {
            ready = true;
            appKey = key;
            appSecret = second;
            appChannel = channel;
            if (!TextUtils.isEmpty(second)) {
                String saved = getSavedAppSecret();
                if (TextUtils.isEmpty(saved)) {
                    appSecret = second;
                }
                if (second.length() > 32) {

                    s = second.substring(0, 32);
                } else {
                    s = second;
                }
                String sign = buildSign(key, s);
            }
        }
    }

    /**
     * Only code 2002 turns export off, storing message in exportFailMsg, or "==2002" when message
     * is absent. A missing code counts as 200. Empty input or unparsable JSON leaves export
     * enabled, and exportFailMsg is not cleared here.
     */
    public static void getExportJson(String result) {
        exportEnabled = true;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", 200);
                if (code == 2002) {
                    exportEnabled = false;
                    exportFailMsg = jsonObject.optString("message", "==2002");
                } else if (code == 200) {

                } else {
                    String msg = jsonObject.optString("message", "未知错误");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "code" is required, so a missing code or a missing "data" on 200 throws JSONException, which
     * is caught below.
     */
    public static void getJniRtmp(String rtmp) {
        if (!TextUtils.isEmpty(rtmp)) {
            try {
                JSONObject jsonObject = new JSONObject(rtmp);
                int code = jsonObject.getInt("code");
                // On 200, data.liveid is remembered, or "" when absent. On any other code a
                // remembered id is ended on the server and then forgotten.
                if (code == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String liveId = data.optString("liveid", "");
                    setLastLiveId(liveId);
                } else {
                    String lastLiveId = getLastLiveId();
                    if (!TextUtils.isEmpty(lastLiveId)) {
                        LiveUtils.setLiveEnd(lastLiveId);
                        setLastLiveId("");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If an earlier id is stored, it is ended first and the native request waits 500 ms; the
     * stored id is not cleared here. new Handler() binds to the calling thread's Looper, so the
     * caller must be on a thread that has one.
     */
    public static void getUidRtmp(final String uid) {
        String lastLiveId = getLastLiveId();
        if (!TextUtils.isEmpty(lastLiveId)) {
            LiveUtils.setLiveEnd(lastLiveId);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLiveRtmp(uid);
                }
            }, 500);
        } else {
            getLiveRtmp(uid);
        }
    }

    /**
     * Does nothing before init sets appContext. Callers store "" to forget the id.
     */
    public static void setLastLiveId(String liveId) {

        if (appContext != null) {
            SharedPreferences sp = appContext.getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("lastLiveId", liveId);
            edit.apply();
        }
    }
}
