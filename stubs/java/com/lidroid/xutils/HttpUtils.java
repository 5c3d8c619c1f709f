// Stand-in for xUtils' com.lidroid.xutils.HttpUtils (not served): asynchronous GET/POST and file
// downloads (HttpHandler, over OkHttp) on a small thread pool, and a synchronous GET as a stream.
// It keeps no response cache.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private int connectTimeout = 15000;
    private int soTimeout = 15000;
    private int threadPoolSize = 3;
    private ThreadPoolExecutor executor;

    /** The stand-in keeps no cache, so there is nothing to expire. */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    /**
     * Returns nothing, unlike xUtils, whose config methods return the HttpUtils so calls can be
     * chained.
     */
    public void configTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void configSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    /**
     * Only a size set before this instance's first request takes effect, because the pool is built
     * once for each instance; xUtils resizes one pool shared by all HttpUtils.
     */
    public void configRequestThreadPoolSize(int size) {
        threadPoolSize = size;
    }

    /** params: request parameters; the app sends none (null). The result is the body as a String. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, Object params, RequestCallBack<T> callBack) {
        // params is dropped here, unlike xUtils, which adds the RequestParams to the request.
        return start(new HttpHandler<T>(client(), method, url, null, false, false, callBack));
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        return start(new HttpHandler<File>(client(), HttpRequest.HttpMethod.GET, url, new File(target), autoResume, autoRename, callBack));
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        try {
            Response response = client().newCall(HttpHandler.request(method, url).build()).execute();
            if (response.code() >= 300) {
                response.close();
                throw new HttpException(response.code(), response.message());
            }
            return new ResponseStream(response.body().byteStream());
        } catch (IOException | IllegalArgumentException e) {
            throw new HttpException(0, e.getMessage());
        }
    }

    private OkHttpClient client() {
        return BASE_CLIENT.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(soTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    private synchronized <T> HttpHandler<T> start(HttpHandler<T> handler) {
        if (executor == null) {
            executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "HttpUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            executor.allowCoreThreadTimeOut(true);
        }
        executor.execute(handler);
        return handler;
    }
}
