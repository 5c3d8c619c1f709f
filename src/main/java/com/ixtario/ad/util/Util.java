/*
 * Turns an ad slot id into an ad: getAd aligns with the server clock kept in XPandAdAgent, posts a
 * signed JSON description of the device and parses the answer into XPandAdData, from which the
 * getSingle methods pick the image, title and text. The visibility checks decide exposure and
 * clicks, and openApp, openUrl and downloadRes act on a click. Every HTTP call runs synchronously
 * on the calling thread through one OkHttpClient that all instances share.
 */
package com.ixtario.ad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.ixtario.ad.core.ContentUrl;
import com.ixtario.ad.core.MaterialUrl;
import com.ixtario.ad.core.XPandAdAgent;
import com.ixtario.ad.core.XPandAdData;
import com.ixtario.ad.ui.WebActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Ad request, view visibility and click actions (open an app, a landing page, download an APK).
 */
public class Util {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient client;
    private Gson gson = new Gson();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Reads a string from the app's manifest meta-data; null when there is no meta-data block or
     * no such key.
     */
    public String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * Synchronized so two first calls can't build two clients; the 8 s timeouts bound each connect
     * and each read, and the logger records full bodies.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS)
                    .addInterceptor(new HttpLoggingInterceptor(new OkHttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY))
                    .build();
        }
        return client;
    }

    /**
     * Runs the request on the calling thread; a non-2xx answer closes its body, freeing the
     * connection, and becomes an IOException with the code and URL.
     */
    private String call(Request request) throws IOException {
        Response response = client().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code() + " " + request.url());
        }
        return response.body().string();
    }

    /**
     * Hex of the MD5 of the text's UTF-8 bytes; MD5 and UTF-8 are standard in Java, so the catch
     * only wraps checked exceptions.
     */
    static String md5(String text) {
        try {
            return FileFunction.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Requests one ad for the slot adId. The server time is fetched once (and again after the
     * server answers 112); the signature is md5(appKey + adId + minute of the server's clock).
     * An empty answer gives null.
     */
    public XPandAdData getAd(Context context, String adId, String userAgent) throws IOException {
        boolean test = XPandAdAgent.getUseTestServer();
        // A server time of 0 means none is stored yet; the fetch also records the local time it
        // happened, the anchor for the next step.
        if (XPandAdAgent.getServerTime() == 0) {
            Time time = gson.fromJson(call(new Request.Builder().url(test ? Constants.TEST_TIME_URL : Constants.TIME_URL).build()), Time.class);
            XPandAdAgent.setServerTime(time.t);
            XPandAdAgent.setLastGetTime(System.currentTimeMillis());
        }
        // Moves the server clock forward by the local time elapsed since the fetch: server time
        // 1,000,000 fetched at local 5,000 and read at local 65,000 gives 1,060,000, and 1,060,000
        // / 60000 = 17 is the minute signed.
        long serverNow = XPandAdAgent.getServerTime() + System.currentTimeMillis() - XPandAdAgent.getLastGetTime();
        String appKey = XPandAdAgent.getAppKey();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The constructor's arguments are positional, so their order must match Data's fields; the
        // screen size sent is the display's in pixels.
        Data data = new Data(1, md5(appKey + adId + serverNow / 60000), adId, "", 1, SysInfoUtil.getStandardImei(context), "", 1,
                Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, appKey, "", 0, 0, userAgent,
                dm.widthPixels, dm.heightPixels, 1.0, 1.0, "", "", "", 1, "", "svp_android", 1, 1);
        // A network failure or a non-2xx answer reaches the caller as IOException from call().
        String body = call(new Request.Builder().url(test ? Constants.TEST_GET_AD : Constants.GET_AD)
                .post(RequestBody.create(JSON, gson.toJson(data))).build());
        return gson.fromJson(body, XPandAdData.class);
    }

    public boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The material named "image", else the first one; null when there is none.
     */
    public MaterialUrl getSingleAdImage(XPandAdData data) {
        if (data.mcs == null || data.mcs.isEmpty()) return null;
        for (MaterialUrl m : data.mcs) {
            if ("image".equals(m.name)) return m;
        }
        return data.mcs.get(0);
    }

    public ContentUrl getSingleText(XPandAdData data) {
        return getSingleContent(data.tcs, "description");
    }

    public ContentUrl getSingleTitle(XPandAdData data) {
        return getSingleContent(data.tcs, "title");
    }

    /**
     * First entry whose name equals name, else the first entry: for [title T, description D],
     * "description" gives D and "icon" gives T. Entries with a null name never match.
     */
    private ContentUrl getSingleContent(List<ContentUrl> tcs, String name) {
        if (tcs == null || tcs.isEmpty()) return null;
        for (ContentUrl c : tcs) {
            if (name.equals(c.name)) return c;
        }
        return tcs.get(0);
    }

    /**
     * Shown, and at least half of its area on screen: the exposure rule.
     */
    public boolean hasStandardVisibleRec(View view) {
        Rect rect = new Rect();
        // Compares twice the visible area with the full area in long arithmetic: a 100 x 200 view
        // with 100 x 100 on screen gives 20,000 >= 20,000, so exactly half counts as exposed.
        return view.isShown() && view.getGlobalVisibleRect(rect)
                && 2L * rect.width() * rect.height() >= (long) view.getWidth() * view.getHeight();
    }

    /**
     * Shown, and some of it on screen: the click rule.
     */
    public boolean hasVisibleRec(View view) {
        // getGlobalVisibleRect is false when the view is clipped away entirely, so any visible
        // pixel passes.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * Opens the deep link when an installed app handles it.
     */
    public boolean openApp(Context context, String deeplink) {
        if (isEmpty(deeplink)) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app to handle the URI, startActivity would throw ActivityNotFoundException, so
        // the method returns false and starts nothing.
        if (intent.resolveActivity(context.getPackageManager()) == null) return false;
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens the landing page in the SDK's WebActivity.
     */
    public void openUrl(Context context, String url) {
        // The URL travels as the "url" extra; the new-task flag lets a non-Activity context start
        // it.
        context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Downloads the APK (after the user agrees, unless XPandAdAgent.isDlWithoutAlert()) and opens
     * the installer on it.
     */
    public void downloadRes(final Context context, final String url) {
        // A dialog needs an Activity window, so any other context downloads at once without
        // asking.
        if (XPandAdAgent.isDlWithoutAlert() || !(context instanceof Activity)) {
            // The application context keeps the download thread from holding on to an Activity.
            startDownload(context.getApplicationContext(), url);
            return;
        }
        new AlertDialog.Builder(context, XPandAdAgent.getAlertDialogTheme())
                .setMessage("下载此应用？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(context.getApplicationContext(), url);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void startDownload(final Context context, final String url) {
        // The file name is the MD5 of the URL, so the same URL always maps to the same APK path in
        // the app's external downloads directory.
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), md5(url) + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = DownloadUtils.downloadFileSync(url, null, file.getPath(), null);
                // A nonzero result is only logged; the user sees nothing and no installer opens.
                if (code != 0) {
                    XPandLog.d("Download failed", code, url);
                    return;
                }
                // The content URI needs an authority matching a FileProvider the app declares; the
                // read-grant flag lets the installer open the file.
                Uri uri = FileProvider.getUriForFile(context, XPandAdAgent.getFileProviderAuth(), file);
                context.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        }).start();
    }

    /**
     * Opens the WeChat mini program originId at path; appId is the WeChat app id it registers as.
     */
    public static void openWeiXinSApp(Context context, String sysUA, String appId, String originId, String path) {
        // A new API object is built with appId on each call, and the result of sendReq is not
        // looked at.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originId;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
