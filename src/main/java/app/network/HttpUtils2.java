/*
 * Static helpers for HTTP calls that attach a shared set of name/value pairs to every request.
 * allParams joins the session, common and global pairs; commonParams adds the app key and a
 * timestamp, plus a nonce and signature when secret is set. getHttpClient lazily builds one shared
 * OkHttpClient that postSync and get pass to RdRequstHttp. postJsonAsync goes through a shared
 * AsyncHttpClient, and uploadFiles builds a multipart POST on a client of its own. The synchronous
 * calls print failures and return a string instead of throwing.
 */
package app.network;

import android.text.TextUtils;

import com.rd.http.AsyncHttpClient;
import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.NameValuePair;
import com.rd.http.RdRequstHttp;
import com.rd.http.RdUriRequest;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.util.SignUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

import okio.ByteString;

/**okhttp网络请求封装类*/
public class HttpUtils2 {
    /**
     * Created by getHttpClient and reused afterwards; null until then.
     */
    public static OkHttpClient httpClient;
    /**
     * globalParams goes last and sessionParams first in allParams; both lists are shared by all
     * requests.
     */
    public static ArrayList<NameValuePair> globalParams = new ArrayList<>();
    public static String appKey;
    public static String secret;
    public static AsyncHttpClient asyncClient;
    public static ArrayList<NameValuePair> sessionParams = new ArrayList<>();

    public HttpUtils2() {
    }

    /**
     * Builds a new list on each call in a fixed order: session, then common, then global. The
     * common pairs therefore get a new timestamp and nonce per request, and duplicate names are
     * not merged. One session pair and one global pair with a secret set give 1 + 4 + 1 = 6 pairs.
     */
    public static ArrayList<NameValuePair> allParams() {
        ArrayList<NameValuePair> allParams = new ArrayList<>();

        int i;
        for (i = 0; i < sessionParams.size(); ++i) {
            allParams.add(sessionParams.get(i));
        }

        ArrayList<NameValuePair> commonParams = commonParams();
        int len = commonParams.size();

        for (i = 0; i < len; ++i) {
            allParams.add(commonParams.get(i));
        }

        int size = globalParams.size();

        for (i = 0; i < size; ++i) {
            allParams.add(globalParams.get(i));
        }
        return allParams;
    }

    /**
     * Timestamp is the current epoch time in milliseconds as decimal text. Nonce and Signature are
     * added only when secret is non-empty, and the signed string is secret, nonce (random on each
     * call) and timestamp joined in that order.
     */
    public static ArrayList<NameValuePair> commonParams() {
        // The same timestamp text goes into the pair and into the signed string, so the two agree.
        String timeStamp = Long.toString(System.currentTimeMillis());
        ArrayList<NameValuePair> commonParams = new ArrayList<>();
        commonParams.add(new NameValuePair("Appkey", appKey));
        commonParams.add(new NameValuePair("Timestamp", timeStamp));
        if (!TextUtils.isEmpty(secret)) {
            // nextInt with this bound gives 0 to Integer.MAX_VALUE − 1, sent as decimal text.
            String nonce = Integer.toString(new SecureRandom().nextInt(Integer.MAX_VALUE));
            String signature = SignUtils.sign(secret + nonce + timeStamp);
            commonParams.add(new NameValuePair("Nonce", nonce));
            commonParams.add(new NameValuePair("Signature", signature));
        }

        return commonParams;
    }

    /**
     * Every pair from allParams becomes a header, not a body field; addHeader keeps repeated names
     * as separate headers.
     */
    public static Request.Builder buildRequest(String url) {
        Request.Builder requestBuilder = (new Request.Builder()).url(url);
        requestBuilder.addHeader("Connection", "Keep-Alive");
        requestBuilder.addHeader("Charset", "UTF-8");
        ArrayList<NameValuePair> infos = allParams();
        int len = infos.size();

        for (int i = 0; i < len; ++i) {
            NameValuePair nameValuePair = infos.get(i);
            requestBuilder.addHeader(nameValuePair.getKey(), nameValuePair.getValue());
        }
        return requestBuilder;
    }
    /**
     * The trust manager comes from the default TrustManagerFactory initialized with a null
     * KeyStore, which uses the platform's default trust store. It is built on every call, but only
     * the first successful call creates the client. If setup throws one of the caught exceptions,
     * the current httpClient is returned, which is null if none was built yet.
     */
    public static synchronized OkHttpClient getHttpClient() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];
            // 使用系统默认的证书校验
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            if (httpClient == null) {
                OkHttpClient.Builder builder = (new OkHttpClient()).newBuilder();
                builder.connectTimeout(20L, TimeUnit.SECONDS);
                builder.readTimeout(20L, TimeUnit.SECONDS);
                builder.writeTimeout(20L, TimeUnit.SECONDS);
                builder.sslSocketFactory(socketFactory, trustManager);
                httpClient = new OkHttpClient(builder);
            }
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return httpClient;
    }
    public static synchronized AsyncHttpClient getAsyncClient() {
        if (asyncClient == null) {
            asyncClient = new AsyncHttpClient();
        }
        return asyncClient;
    }
    /**
     * The params travel as a JSON body, with the allParams list passed alongside; the outcome
     * reaches responseHandler asynchronously.
     */
    public static void postJsonAsync(String url, AsyncHttpResponseHandler responseHandler, NameValuePair... params) {
        String json = toJsonParams(params);
        getAsyncClient().AsyncPostJson(null, url, allParams(), responseHandler, json);
    }
    /**
     * Unlike get, this passes params to RdUriRequest as pairs rather than as JSON. Any exception
     * yields an empty string, the same as an empty reply.
     */
    public static String postSync(String url, NameValuePair... params) {
        RdUriRequest uriRequest = new RdUriRequest(url, params);
        ArrayList<NameValuePair> infos = allParams();
        String result;
        try {
            result = RdRequstHttp.doMake(null, HttpUtils2.getHttpClient(), infos, uriRequest, null);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
    /**
     * The params are serialized with toJsonParams before being wrapped in RdUriRequest; the result
     * stays empty if the call throws.
     */
    public static String get(String getUrl, NameValuePair... params) {
        String json = toJsonParams(params);
        ArrayList<NameValuePair> infos = allParams();
        RdUriRequest requestWrapper = new RdUriRequest(getUrl, json);
        String result = "";
        try {
            result = RdRequstHttp.doMake(null, getHttpClient(), infos, requestWrapper, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Null or empty input gives "{}", and a later pair with the same key overwrites an earlier
     * one. If a put throws, the pairs added before it are kept and the rest are skipped.
     */
    public static String toJsonParams(NameValuePair... nameValuePairs) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (nameValuePairs != null && nameValuePairs.length > 0) {
                for (NameValuePair nameValuePair : nameValuePairs) {
                    jsonObject.put(nameValuePair.getKey(), nameValuePair.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public interface UploadListener{}

    /**
     * Sends a multipart/form-data POST with the text fields from params first, then one file part
     * per entry in files, whose key is the field name and whose value is a local path. It returns
     * the body for a 2xx status and the fixed failure text for any other status. Any exception
     * gives an empty string, including when params and files are both empty.
     */
    public static String uploadFiles(final UploadListener listener, String url, List<NameValuePair> files, NameValuePair... params) {
        String res = "";
        Call call = null;
        try {
            Request.Builder request = buildRequest(url);
            String boundary = UUID.randomUUID().toString();
            ByteString boundaryBytes = ByteString.encodeUtf8(boundary);
            ArrayList<MultipartBody.Part> parts = new ArrayList<>();
            MediaType type = MultipartBody.FORM;
            if (!"multipart".equals(type.type())) {
                throw new IllegalArgumentException("multipart != " + type);
            }
            String partName;
            String value;
            for (NameValuePair nameValuePair : params) {
                partName = nameValuePair.getKey();
                value = nameValuePair.getValue();

                // A null filename makes this a plain form field, sent without a content type.
                MultipartBody.Part part = MultipartBody.Part.createFormData(partName, null, RequestBody.create(value, (MediaType) null));
                parts.add(part);
            }
            for (NameValuePair file : files) {
                File f = new File(file.getValue());
                partName = file.getKey();
                value = f.getName();
                RequestBody body = RequestBody.create(f, (MediaType) null);
                parts.add(MultipartBody.Part.createFormData(partName, value, body));
            }
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }
            MultipartBody requestBody = new MultipartBody(boundaryBytes, type, Util.toImmutableList(parts));
            // the upload goes in the request buildRequest signed
            Request.Builder requestBuilder = request.post(requestBody);


            Request realRequest = requestBuilder.build();
            // Each upload gets a new client with 50 s connect and read timeouts and a 20 s write
            // timeout, separate from getHttpClient's client.
            OkHttpClient.Builder httpBuilder = (new OkHttpClient()).newBuilder();
            httpBuilder.connectTimeout(50L, TimeUnit.SECONDS);
            httpBuilder.readTimeout(50L, TimeUnit.SECONDS);
            httpBuilder.writeTimeout(20L, TimeUnit.SECONDS);
            OkHttpClient postFileClient = new OkHttpClient(httpBuilder);
            call = postFileClient.newCall(realRequest);

            Response response = call.execute();
            int code = response.code();
            // Any status outside 200..299 counts as a failure and the response is closed here; on
            // success, body.string() reads the body and closes it.
            if (!(200 <= code && 299 >= code)) {
                res = "上传失败";
                response.close();
            } else {
                ResponseBody body = response.body();
                if (body != null) {
                    res = body.string();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = "";
        }
        return res;
    }
}
