/*
 * Uploads one file as a multipart/form-data POST and parses the JSON reply into the caller's
 * result type. The constructor reads the file and builds the whole body at once, and getBody later
 * returns those stored bytes unchanged. newRequest is the factory that also sets the
 * authorization, dev cookie and boundary headers. After the reply is parsed, deliverResponse
 * stores the result and hands it to the callback manager. Listeners added after completion still
 * receive the stored result or error, because the done state is passed along when they are
 * registered.
 */
package com.jalsalio.sdk.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.bratelin.config.AppConstants;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.Session;
import com.jalsalio.sdk.internal.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class MultiPartRequest<T> extends VolleyRequest<T> {
    /**
     * PREFIX followed by BOUNDARY forms each part's delimiter line, and lines end in CRLF as
     * multipart requires; the closing delimiter adds PREFIX once more after the boundary.
     */
    private static final String PREFIX = "--";
    private static final String BOUNDARY = "----kDdwDwoddGegowwdSmoqdaAesgjk";
    private static final String LINEND = "\r\n";
    /**
     * Caps each file read at 1024 bytes.
     */
    private final int MAX_BUFFER_SIZE = 1024;

    private final VolleyCallbackManager<T> callbackManager;
    private final Class<T> classOfResult;
    /**
     * Kept so that listeners registered after delivery can still receive the outcome.
     */
    private T result;
    private Throwable error;

    private File file;

    private ByteBuffer outBuffer;

    private static final String FILE_SERVER_URL = AppConstants.API_URL + "/file";

    /**
     * Assigned only at the end of a successful read, so it stays null when fileToByte fails.
     */
    byte[] multipartBody;

    private boolean interrupted = false;

    protected MultiPartRequest(int method, String url, File file, Class<T> resultType, RequestFuture<T> volleyRequestFuture) {
        super(method, url, null, volleyRequestFuture, false);
        this.callbackManager = new VolleyCallbackManager<>();
        this.file = file;
        this.classOfResult = resultType;

        // The body is built eagerly, so the file must be readable when the request is constructed,
        // not when it is sent.
        fileToByte();
    }

    /**
     * Creates the future here and hands it to the constructor; the Authorization header is added
     * only when the session token is non-empty.
     */
    public static <E> VolleyRequest<E> newRequest(String url, File file, Class<E> resultType) {
        final RequestFuture<E> volleyRequestFuture = RequestFuture.newFuture();
        MultiPartRequest<E> request = new MultiPartRequest<E>(Method.POST, url, file, resultType, volleyRequestFuture);
        request.contentType = "application/json; charset=UTF-8";
        if (Utils.notEmpty(Session.accessToken())) {
            HBDebug.v("devlog", "volley token set");
            request.headers.put("Authorization", "Bearer " + Session.accessToken());
        }
        if (AppConstants.IS_DEV) {
            request.headers.put("Cookie", "hb_dev_server=;hb_dev_host=" + AppConstants.HOST);
        }
        // The boundary in this header must match the delimiters written into the body, or the
        // parts cannot be split.
        request.headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        return request;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; charset=utf-8";
    }

    /**
     * Builds the multipart body: the "type" and "filename" fields followed by the file contents.
     */
    private void fileToByte() {
        // The body has three parts: a "type" field fixed to "user_avatar", a "filename" field
        // holding the file name, and a "source" part carrying the file bytes.
        FileInputStream fInputStream = null;
        try {
            fInputStream = new FileInputStream(file);

            StringBuilder startBuilder = new StringBuilder();

            startBuilder.append(PREFIX)
                    .append(BOUNDARY)
                    .append(LINEND);
            startBuilder.append("Content-Disposition: form-data; name=\"type\"").append(LINEND);
            startBuilder.append(LINEND);
            startBuilder.append("user_avatar").append(LINEND);

            startBuilder.append(PREFIX)
                    .append(BOUNDARY)
                    .append(LINEND);
            startBuilder.append("Content-Disposition: form-data; name=\"filename\"").append(LINEND);
            startBuilder.append(LINEND);
            startBuilder.append(file.getName()).append(LINEND);

            startBuilder.append(PREFIX)
                    .append(BOUNDARY)
                    .append(LINEND);
            startBuilder.append(
                    "Content-Disposition: form-data; name=\"source\"; filename=\""
                            + file.getName() + "\"" + LINEND);
            startBuilder.append("Content-Type: text/plain" + LINEND);
            startBuilder.append(LINEND);
            StringBuilder endBuilder = new StringBuilder();
            // Writes the trailer "\r\n--" + BOUNDARY + "--\r\n", which ends the body after the
            // file bytes.
            endBuilder.append(LINEND).append(PREFIX).append(BOUNDARY)
                    .append(PREFIX).append(LINEND);

            // Capacity is the encoded header length plus the encoded trailer length plus the file
            // length, so the whole file content fits.
            outBuffer = ByteBuffer.allocate(startBuilder.toString().getBytes().length
                    + endBuilder.toString().getBytes().length + (int) file.length());

            outBuffer.put(startBuilder.toString().getBytes());

            int bytes = 0;

            // Each pass reads at most min(available, 1024) bytes; for example, 2500 available
            // bytes arrive as 1024, 1024 and 452, and then a zero-length read ends the loop.
            int bufferSize = Math.min(fInputStream.available(), MAX_BUFFER_SIZE);
            byte[] contents = new byte[bufferSize];
            bytes = fInputStream.read(contents, 0, bufferSize);
            while (bytes > 0 && !interrupted) {
                outBuffer.put(contents, 0, bytes);
                bufferSize = Math.min(fInputStream.available(), MAX_BUFFER_SIZE);
                bytes = fInputStream.read(contents, 0, bufferSize);
            }
            // The finally block closes the stream a second time, which has no effect on an already
            // closed FileInputStream.
            fInputStream.close();
            outBuffer.put(endBuilder.toString().getBytes());
            // Copies only up to the write position, so capacity reserved but not filled is
            // dropped; for example, 280 bytes written into a 300-byte buffer give a 280-byte body.
            multipartBody = Arrays.copyOf(outBuffer.array(), outBuffer.position());
        } catch (IOException e) {
            // On failure multipartBody is left null, so getBody returns null.
            e.printStackTrace();
        } finally {
            if (fInputStream != null) {
                try {
                    fInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return multipartBody;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Logs the status code, body text and every header only when the server actually answered.
        if (volleyError.networkResponse != null) {
            HBDebug.v("devlog", "networkResponse != null");
            HBDebug.v("devlog", "networkResponse != null" + volleyError.networkResponse.statusCode + " reason:" + new String(volleyError.networkResponse.data));

            Map<String, String> header = volleyError.networkResponse.headers;
            for (Map.Entry<String, String> entry : header.entrySet()) {
                HBDebug.v("devlog", "header key:" + entry.getKey() + " value:" + entry.getValue());
            }
        } else {
            HBDebug.v("devlog", "networkResponse == null");
        }
        // Recorded so that error listeners registered afterwards receive it.
        error = volleyError;
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Cache.Entry cacheHeaders;
        String charSet;
        String json;
        Response<T> parsedResponse;

        try {
            cacheHeaders = HttpHeaderParser.parseCacheHeaders(response);
            charSet = HttpHeaderParser.parseCharset(response.headers);
            // Turns empty-string values into JSON nulls before parsing, so {"name":""} becomes
            // {"name":null}.
            json = new String(response.data, charSet).replaceAll(":\"\"", ":null").trim();
            HBDebug.v("devlog", "parseNetworkResponse json:" + json);

            // A null or Void result type returns success with a null value and skips JSON parsing.
            if (classOfResult == null || classOfResult == Void.class) {
                parsedResponse = Response.success(null, cacheHeaders);
            } else {
                HBDebug.v("devlog", "parseNetworkResponse json with" + classOfResult.getName());
                T result = JsonParser.fromJson(json, classOfResult);
                HBDebug.v("devlog", "parseNetworkResponse json success");
                parsedResponse = Response.success(result, cacheHeaders);
            }

        } catch (UnsupportedEncodingException e) {
            HBDebug.d("", "1" + e.getMessage());
            HBDebug.v("devlog", "UnsupportedEncodingException error:" + e.toString());
            parsedResponse = Response.error(new ParseError(e));
        } catch (Exception e) {
            HBDebug.v("devlog", "Exception error:" + e.toString());
            parsedResponse = Response.error(new ParseError(e));
        }

        return parsedResponse;
    }

    @Override
    protected void deliverResponse(T result) {
        // Stored before delivery so that later withResultListener calls can replay it.
        this.result = result;
        callbackManager.deliverResult(result);
    }

    @Override
    public VolleyRequest<T> withResultListener(Request.ResultListener<T> resultListener) {
        // Passing isDone() lets the manager hand the stored result straight to a listener added
        // after completion.
        callbackManager.addResultListener(resultListener, isDone(), result);
        return this;
    }

    @Override
    public VolleyRequest<T> withErrorListener(Request.ErrorListener errorListener) {
        // Replays the stored error only when the request is done and an error was recorded.
        callbackManager.addErrorListener(errorListener, isDone() && error != null, error);
        return this;
    }

    @Override
    public VolleyRequest<T> withSessionListener(Request.SessionListener sessionListener) {
        // Session listeners are not registered here; the method just returns this for chaining.
        return this;
    }
}
