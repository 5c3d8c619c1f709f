/*
 * Downloads a URL to a file with OkHttp on the calling thread, blocking until done, and returns an
 * int status. The status is 0 on success and the HTTP code for an unsuccessful response. An
 * ErrorCodes constant marks an MD5 mismatch, an unknown host or any other failure. writeStreamTo
 * copies the response body stream into the target file.
 */
package com.ixtario.ad.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class DownloadUtils {
    /**
     * 同步下载
     *
     * @return 状态码，0 表示成功，否则为错误码
     */
    static int downloadFileSync(String url, Map<String, String> header, String filePath, String md5) {
        // A fresh client is made per call, and a derived client with 8-second connect and read
        // timeouts runs the request.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        // Every header map entry becomes a request header; a null map sends none.
        if (header != null) {
            for (String key : header.keySet()) {
                builder.addHeader(key, header.get(key));
            }
        }
        final Request request = builder.url(url).build();
        final Call call = mOkHttpClient.newBuilder().readTimeout(8, TimeUnit.SECONDS).connectTimeout(8, TimeUnit.SECONDS).build().newCall(request);
        Response response = null;
        try {
            response = call.execute();
            // A non-2xx response or missing body returns the raw HTTP code, e.g. 404.
            if (response.isSuccessful() && response.body() != null) {
                writeStreamTo(filePath, response.body().byteStream());

                // With an expected MD5 the written file is hashed and compared ignoring case; a
                // missing, empty or mismatching file gives CODE_CHECK_MD5_FAILED.
                if (!Util.isEmpty(md5)) {
                    if (!FileFunction.fileIsExpire(filePath, md5.toUpperCase()))
                        return 0;
                    else
                        return ErrorCodes.CODE_CHECK_MD5_FAILED;
                } else {
                    if (response.isSuccessful()) {
                        return 0;
                    } else
                        return ErrorCodes.CODE_UNKNOWN_ERROR;
                }
            } else
                return response.code();
        } catch (UnknownHostException e) {
            // Caught ahead of IOException because it is a subclass of it; the reverse order would
            // not compile.
            return ErrorCodes.CODE_UNKNOWN_HOST;
        } catch (IOException e) {
            return ErrorCodes.CODE_IO_EXCEPTION;
        } catch (Exception e) {
            XPandLog.e(e);
            return ErrorCodes.CODE_IO_EXCEPTION;
        } finally {
            // Runs on every path, so the body is closed after success, an error status and
            // exceptions alike.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Overwrites the file at filePath with the whole stream; the nested finally blocks close the
     * sink and then the source even if writing fails.
     */
    private static void writeStreamTo(String filePath, InputStream is) throws IOException {
        Source source = Okio.source(is);
        try {
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(new File(filePath)));
            try {
                bufferedSink.writeAll(source);
                bufferedSink.flush();
            } finally {
                bufferedSink.close();
            }
        } finally {
            source.close();
        }
    }
}
