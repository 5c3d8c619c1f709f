/*
 * Downloads a URL to a local file in one blocking call and reports the outcome as an int. The
 * result is 0 on success, the HTTP status for a failed or bodiless response, or an ErrorCodes
 * value for a digest mismatch or exception. downloadFileSync builds the request and streams the
 * body to disk through writeStreamTo. If an expected MD5 is given, it then checks the written file
 * through FileFunction.
 */
package com.ixtario.task.util;

import com.ixtario.task.ul.ErrorCodes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class DownloadUtils {

    /**
     * @param url     下载地址
     * @param headers 请求头
     * @param path    文件保存路径
     * @param md5s    不用大写
     * @return 错误代码
     */
    public static int downloadFileSync(String url, Map<String, String> headers, String path, String md5s) {
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        // Headers are optional, and each map entry is added as a request header.
        if (headers != null) {
            Set<String> set = headers.keySet();
            for (String str : set) {
                builder.addHeader(str, headers.get(str));
            }
        }
        Request request = builder.url(url).build();
        // A fresh client with 8-second connect and read timeouts is used for each download.
        Call call = client.newBuilder().readTimeout(8, TimeUnit.SECONDS).connectTimeout(8, TimeUnit.SECONDS).build().newCall(request);
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // The whole body is written to path before any check, replacing any existing
                    // file there. A file that then fails the MD5 check stays on disk.
                    writeStreamTo(path, response.body().byteStream());

                    // When md5s is empty, verification is skipped and the download counts as a
                    // success.
                    if (!Util.isEmpty(md5s)) {
                        boolean isExpire = FileFunction.fileIsExpire(path, md5s.toUpperCase());
                        if (!isExpire) {
                            return 0;
                        } else {
                            return ErrorCodes.CODE_CHECK_MD5_FAILED;
                        }
                    } else {
                        if (response.isSuccessful()) {
                            return 0;
                        } else {
                            return ErrorCodes.CODE_UNKNOWN_ERROR;
                        }
                    }
                } else {

                    return response.code();
                }
            } else {
                response.close();
                return response.code();
            }

        } catch (UnknownHostException e1) {

            // UnknownHostException is caught before IOException, its superclass, so it gets its
            // own code. Any other failure, including a write error, returns CODE_IO_EXCEPTION.
            return ErrorCodes.CODE_UNKNOWN_HOST;
        } catch (IOException e3) {

            return ErrorCodes.CODE_IO_EXCEPTION;
        } catch (Exception e) {
            XPandLog.e(e);
            return ErrorCodes.CODE_IO_EXCEPTION;
        }
    }


    /**
     * Copies the stream into the file, closing the sink and then the source in nested finally
     * blocks even if the write throws.
     */
    private static void writeStreamTo(String file, InputStream in) throws IOException {
        Source source = Okio.source(in);
        try {
            BufferedSink sink = Okio.buffer(Okio.sink(new File(file)));
            try {
                sink.writeAll(source);
                sink.flush();
            } finally {
                sink.close();
            }
        } finally {
            source.close();
        }
    }
}
