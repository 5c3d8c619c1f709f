// Stand-in for xUtils' com.lidroid.xutils.http.HttpHandler (not served): one request running on an
// HttpUtils worker thread over OkHttp, with its State and cancel(). A download resumes a partial
// target file with a Range request (appending on 206, starting over on 200) and reports progress;
// the callbacks are posted to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");

    private final OkHttpClient client;
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestCallBack<T> callBack;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private State state = State.WAITING;
    private volatile Call call;

    /** target null: the body is the result, as a String; else it is written to target. */
    public HttpHandler(OkHttpClient client, HttpRequest.HttpMethod method, String url, File target,
                       boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public synchronized State getState() {
        return state;
    }

    public void cancel() {
        if (moveTo(State.CANCELLED)) {
            Call running = call;
            if (running != null) {
                running.cancel();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onCancelled();
                }
            });
        }
    }

    /** Moves on unless the request has already ended. */
    private synchronized boolean moveTo(State next) {
        if (state == State.CANCELLED || state == State.FAILURE || state == State.SUCCESS) {
            return false;
        }
        state = next;
        return true;
    }

    private void post(Runnable callback) {
        if (callBack != null) {
            MAIN.post(callback);
        }
    }

    @Override
    public void run() {
        if (!moveTo(State.STARTED)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        long existing = target != null && autoResume && target.isFile() ? target.length() : 0;
        try {
            Request.Builder request = request(method, url);
            if (existing > 0) {
                request.header("Range", "bytes=" + existing + "-");
            }
            call = client.newCall(request.build());
        } catch (IllegalArgumentException e) {
            fail(0, e.getMessage());
            return;
        }
        if (getState() == State.CANCELLED) {
            return;
        }
        try (Response response = call.execute()) {
            int code = response.code();
            if (code >= 300) {
                fail(code, response.message());
                return;
            }
            Object result;
            if (target == null) {
                // A text body is read whole with no onLoading call, unlike xUtils, which reports
                // progress for text responses too.
                result = response.body().string();
            } else {
                result = write(response, code == 206 ? existing : 0);
                if (result == null) {
                    return;
                }
            }
            final ResponseInfo<T> info = new ResponseInfo<>((T) result, code);
            if (moveTo(State.SUCCESS)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(info);
                    }
                });
            }
        } catch (IOException e) {
            fail(0, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Not part of xUtils's HttpHandler; a POST sends an empty body because no parameters are
     * passed on.
     */
    public static Request.Builder request(HttpRequest.HttpMethod method, String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == HttpRequest.HttpMethod.POST) {
            builder.post(RequestBody.create(null, new byte[0]));
        }
        return builder;
    }

    /** Writes the body after the first `offset` bytes of target; null when cancelled meanwhile. */
    private File write(Response response, long offset) throws IOException {
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long length = response.body().contentLength();
        final long total = length < 0 ? -1 : offset + length;
        long current = offset;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(target, offset > 0)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                current += read;
                // Progress goes out at most every 200 ms, a fixed interval here; xUtils throttles
                // by the callback's rate, which is 1000 ms unless set.
                if (System.currentTimeMillis() - lastReport >= 200) {
                    lastReport = System.currentTimeMillis();
                    reportLoading(total, current);
                }
            }
        }
        if (!moveTo(State.LOADING)) {
            return null;
        }
        reportLoading(total, current);
        Matcher name = FILE_NAME.matcher(String.valueOf(response.header("Content-Disposition")));
        if (autoRename && name.find()) {
            File renamed = new File(target.getAbsoluteFile().getParentFile(), new File(name.group(1)).getName());
            if (target.renameTo(renamed)) {
                return renamed;
            }
        }
        return target;
    }

    private void reportLoading(final long total, final long current) {
        if (moveTo(State.LOADING)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(total, current, false);
                }
            });
        }
    }

    private void fail(int code, final String message) {
        final HttpException error = new HttpException(code, message);
        if (moveTo(State.FAILURE)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, message);
                }
            });
        }
    }
}
