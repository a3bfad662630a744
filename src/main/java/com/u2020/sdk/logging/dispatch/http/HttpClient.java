/*
 * Performs blocking HTTP GET and POST requests with HttpURLConnection and reports their outcome as
 * a string rather than throwing. post and get only log and pick the method index. executeRequest
 * opens the connection, applies timeouts and headers, and writes any body. It then encodes the
 * status, the message and, for a 200 reply, the body text as a JSON object. Exceptions become a
 * JSON object holding the stack trace, so callers parse the returned text to learn whether the
 * request succeeded.
 */
package com.u2020.sdk.logging.dispatch.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.u2020.sdk.logging.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient {

    /**
     * Indexed by GET_INDEX and POST_INDEX to get the method name; an index other than 0 or 1
     * throws there and ends up as an err_message result.
     */
    private static String[] METHOD_NAMES = new String[]{"GET", "POST"};

    private static int GET_INDEX = 0;
    private static int POST_INDEX = 1;

    @NonNull
    @WorkerThread
    private static String executeRequest(int methodIndex, String url, Map<String, String> headers, byte[] data) {
        String result = null;
        DataOutputStream dataOutputStream = null;
        InputStream inputStream;
        BufferedReader bufferedReader = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 10 seconds; a timeout is caught below and
            // returned as err_message.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            if (methodIndex == GET_INDEX) {
                urlConnection.setDoOutput(false);
            } else if (methodIndex == POST_INDEX) {
                urlConnection.setDoOutput(true);
                // Only POST enables output and declares a plain-text body; GET requests send no
                // body.
                urlConnection.setRequestProperty("Content-Type", "text/plain");
            }
            urlConnection.setRequestMethod(METHOD_NAMES[methodIndex]);
            if (headers != null && !headers.isEmpty()) {
                Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with an empty key or value are skipped rather than sent.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        urlConnection.addRequestProperty(key, value);
                        Logger.debug("header key:" + key + " value:" + value);
                    } else {
                        Logger.debug("the key and value of http headers should not be empty");
                    }
                }
            }
            // Asks for gzip; the reply is only decompressed when the server's Content-Encoding
            // says gzip.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            // The body is written only when data is non-empty, so a POST with an empty array sends
            // no body bytes.
            if (data != null && data.length > 0) {
                dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                dataOutputStream.write(data);
                dataOutputStream.flush();
                dataOutputStream.close();
            }
            int code = urlConnection.getResponseCode();
            String mess = urlConnection.getResponseMessage();
            // Any non-200 status, including other 2xx codes, skips reading the body and returns
            // only http_code and http_response_message.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.info("HttpServer ResponseCode: " + code);
                JSONObject object = new JSONObject();
                object.put("http_code", code)
                        .putOpt("http_response_message", mess);
                result = object.toString();
            } else {
                int readLen = urlConnection.getContentLength();
                // getContentLength returns -1 when the length is unknown, so such replies are
                // read; only a declared length of 10240 bytes or more is refused, and it returns a
                // plain-text message instead of JSON.
                if (readLen < 10240) {
                    inputStream = urlConnection.getInputStream();
                    String encoding = urlConnection.getContentEncoding();
                    if ("gzip".equalsIgnoreCase(encoding)) {
                        bufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(inputStream)));
                    } else {
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    }
                    StringBuilder tmp = new StringBuilder(inputStream.available());
                    String line;
                    // readLine drops line terminators, so each line is rejoined with a newline,
                    // leaving a trailing newline on non-empty content.
                    while ((line = bufferedReader.readLine()) != null) {
                        tmp.append(line);
                        tmp.append("\n");
                    }
                    JSONObject object = new JSONObject();
                    object.put("http_code", code);
                    object.put("http_response_message", mess);
                    object.put("http_response_content", tmp.toString());
                    result = object.toString();
                } else {
                    Logger.debug("The data size of http response is more than 10m\n");
                    result = "The data size of http response is more than 10m\n";
                }
            }
        } catch (Throwable e) {
            try {
                // The full stack trace becomes the err_message value; if building that JSON fails,
                // result stays null.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                e.printStackTrace(new PrintStream(baos));
                String msg = baos.toString();
                result = new JSONObject().put("err_message", msg).toString();
            } catch (JSONException ex) {
                Logger.error("HttpServer", ex);
            }
        } finally {
            // Streams are closed here as well, so an exception partway through does not leave them
            // open; close errors are ignored.
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException ignore) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignore) {
                }
            }
        }
        Logger.debug("http response: " + result);
        return result;
    }


    @NonNull
    @WorkerThread
    public static String post(String url, @Nullable Map<String, String> headers, @NonNull byte[] data) {
        Logger.debug("http url: " + url);
        // Reading data.length means data must not be null, or this throws before any request is
        // made.
        Logger.debug("length of the data: " + data.length);
        return executeRequest(POST_INDEX, url, headers, data);
    }

    @WorkerThread
    public static String get(String url, @Nullable Map<String, String> headers) {
        Logger.debug("http url: " + url);
        return executeRequest(GET_INDEX, url, headers, null);
    }
}
