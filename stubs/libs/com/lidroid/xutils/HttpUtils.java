// Replacement for xUtils 2 HttpUtils: does the real work with Apache HttpClient (DefaultHttpClient).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Sends a request on a background thread and hands the answer to the callback on the main thread.
 */
@SuppressWarnings("deprecation")
public class HttpUtils {
    private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
        return this;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Starts a new thread for each request and returns nothing, whereas xUtils 2 returns an
     * HttpHandler and runs requests on its own thread pool.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(method, url, params, callBack);
            }
        }, "HttpUtils-send").start();
    }

    @SuppressWarnings("unchecked")
    private <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                             final RequestCallBack<T> callBack) {
        int statusCode = 0;
        try {
            HttpRequestBase request;
            // Any method other than POST goes out as GET here, unlike xUtils, which sends the
            // method it is given.
            if (method == HttpRequest.HttpMethod.POST) {
                HttpPost post = new HttpPost(url);
                if (params != null && params.getBodyEntity() != null) {
                    post.setEntity(params.getBodyEntity());
                }
                request = post;
            } else {
                request = new HttpGet(url);
            }
            HttpResponse response = httpClient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            if (statusCode >= 200 && statusCode < 300) {
                final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onSuccess(info);
                        }
                    }
                });
                return;
            }
            fail(callBack, statusCode, response.getStatusLine().getReasonPhrase());
        } catch (Exception e) {
            fail(callBack, statusCode, e.toString());
        }
    }

    private <T> void fail(final RequestCallBack<T> callBack, int code, final String message) {
        final HttpException error = new HttpException(code, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailure(error, message);
                }
            }
        });
    }
}
