/*
 * Shows an ad full-screen in one of two modes, chosen by the TYPE intent extra. In video mode
 * (TYPE_MEDIA) a MediaPlayer plays a cached or remote file on a SurfaceView, with a mute toggle
 * and a countdown ring. A 500 ms poller fires percentage reports during playback. On completion
 * the player is released and an HTML end card is shown in the WebView; if the entity carries no
 * end card, one is built from a template. In the other mode the URL extra is loaded as a web
 * address or as inline HTML, under a title bar with a back button and a thin progress line. Both
 * modes broadcast ACTION_* intents for the host and fire report URLs through ReportUtil, and flags
 * on the entity keep one-off reports such as play, complete, impression and deeplink from
 * repeating.
 */
package com.tortelix.ad.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortelix.ad.model.ADEntity;
import com.tortelix.ad.model.VideoPlayPercentageEntity;
import com.tortelix.ad.util.AdClickUtil;
import com.tortelix.ad.util.AssetsUtil;
import com.tortelix.ad.util.IdiUtils;
import com.tortelix.ad.util.LogUtils;
import com.tortelix.ad.util.ReportUtil;
import com.tortelix.ad.util.ScreenUtils;
import com.tortelix.ad.util.StorageUtils;
import com.tortelix.ad.util.assets.ResFactory;
import com.tortelix.ad.util.download.Utils;
import com.tortelix.ad.widget.ADWebView;
import com.tortelix.ad.widget.CircleProgressBar;
import com.tortelix.ad.widget.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class AdActivity extends Activity {
    /**
     * Intent extra keys read by initData: ADENTITY holds the parcelable ad, URL the page address
     * or markup, VIDEOPATH the video source, and TYPE the display mode.
     */
    public static final String ADENTITY = "ADENTITY";
    public static final String URL = "URL";
    public static final String VIDEOPATH = "VIDEOPATH";// 视频地址
    public static final String TYPE = "TYPE";//广告类型
    /**
     * The value of the TYPE extra that switches on video mode. Any other value, including the
     * default 0 when the extra is absent, gives the plain web page mode.
     */
    public static final int TYPE_MEDIA = 10010; //视频类型
    private static final String TAG = "AdActivity";
    /**
     * Generated once per process so that the title TextView can be laid out RIGHT_OF the back icon
     * by id.
     */
    private static final int showTitleId = IdiUtils.generateViewId();
    private ADWebView mWebView;
    protected String url;
    /**
     * onResume checks ifRefresh first and reloads the URL extra. Otherwise, if delayRefresh is
     * set, it reloads the current page. Each flag is cleared after it is used.
     */
    protected Boolean ifRefresh = false;
    protected Boolean delayRefresh = false;

    private int type;
    private NumberProgressBar mProgressBar;
    private TextView tvTitle;
    private RelativeLayout rlTitle;
    private String videopath;
    private ADEntity entity;
    private MediaPlayer mediaPlayer;
    private SurfaceView player_view;
    private SurfaceHolder holder;
    private CircleProgressBar mCircleProgressBar;
    private ProgressBar loadProgress;
    /**
     * Last polled playback position in milliseconds. onPrepared seeks to it, and any non-zero
     * value makes onPrepared skip the first-play setup (countdown, play report, poller start,
     * ACTION_PLAY).
     */
    private int currentposition;
    /**
     * Set by onPause only when the player was really playing. onResume uses it to restart
     * playback, and while it is true the poller stops rescheduling itself.
     */
    private boolean pause;
    /**
     * True once a seek completes and playback starts, and cleared on pause and completion. While
     * it is true the back key is swallowed and the poller keeps running.
     */
    private boolean isPlaying;
    /**
     * Outermost video container. It is attached to contentView only after the video is prepared
     * and is removed on completion, which is what uncovers the WebView beneath.
     */
    private FrameLayout player_grandma;
    private FrameLayout contentView;
    /**
     * Starts at 1, so playback begins with sound. The voice button flips it and swaps its icon to
     * match.
     */
    int voiceMode = 1;//1正常，0,静音

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the whole layout in code: a root FrameLayout holding a vertical LinearLayout with
        // a 49dp title bar above the WebView. initTitle must run before the chrome client is set,
        // because that client writes to mProgressBar and tvTitle. initData runs last because it
        // reads the WebView and the title bar created here.
        super.onCreate(savedInstanceState);
        contentView = new FrameLayout(getApplicationContext());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(linearLayout, layoutParams);

        rlTitle = new RelativeLayout(getApplicationContext());
        LinearLayout.LayoutParams rlparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 49f));
        rlTitle.setLayoutParams(rlparams);
        linearLayout.addView(rlTitle);

        mWebView = new ADWebView(getApplicationContext());
        // A height of 0 with weight 1 lets the WebView take all the height left below the title
        // bar.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        webParams.weight = 1;
        mWebView.setLayoutParams(webParams);
        linearLayout.addView(mWebView);
        setContentView(contentView);
        initTitle(rlTitle);
        initWebView();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // In video mode the WebView only shows the end card, so any navigation there
                // counts as an ad click. The touch coordinates recorded by ADWebView go to
                // AdClickUtil, and returning true stops the page itself from navigating.
                if (type == TYPE_MEDIA) {//视频广告：上报点击并交给点击处理，不在此页跳转
                    sendMessage("ACTION_CLICK", null);
                    AdClickUtil.onAdClick(getApplicationContext(), entity, mWebView.getDown_x(), mWebView.getDown_y(), mWebView.getUp_x(), mWebView.getUp_y());
                    return true;
                }
                // The default WebViewClient implementation returns false, so http and https pages
                // load inside this WebView.
                if (url.startsWith("http://") || url.startsWith("https://")) {//http 和 https 正常网页
                    return super.shouldOverrideUrlLoading(view, url);
                } else {//其他则尝试用外部应用打开
                    try {
                        // Other schemes, such as app deeplinks, go to whatever activity handles
                        // ACTION_VIEW. NEW_TASK lets the target start in its own task.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // The isDeeplinkSuccess flag limits the success report to the first
                            // successful launch for this entity.
                            if (entity != null && !entity.isDeeplinkSuccess) {
                                entity.isDeeplinkSuccess = true;
                                ReportUtil.reprot(entity.report_deeplink_success);
                            }
                            return true;
                        } else {//没有可处理的应用则不加载
                            // Still returns true, so the WebView never tries to render a scheme it
                            // cannot load. No failure is reported in this branch.
                            return true;
                        }
                    } catch (Exception e) {//打开失败则上报deeplink失败
                        // Launch errors send the deeplink-failure report once, using
                        // isDeeplinkFail as the guard.
                        if (entity != null && !entity.isDeeplinkFail) {
                            entity.isDeeplinkFail = true;
                            ReportUtil.reprot(entity.report_deeplink_fail);
                        }
                        return true;
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView drop any page whose certificate check fails, so
                // such a page is never shown.
                handler.cancel();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Values below 100 move the bar. At 100 the bar is hidden, and this client does
                // not make it visible again.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handled only when an ad entity is present. In URL mode without an
                // ADENTITY extra they are ignored.
                if (entity == null) return;
                Intent intent = new Intent(AdActivity.this, DownUtil.class);
                Bundle bundle = new Bundle();

                // The download address replaces the entity's click_url. The entity then travels in
                // a Bundle under the "test" extra to the DownUtil service.
                entity.click_url = url;
                bundle.putParcelable("AD_ENTITY", entity);
                intent.putExtra("test", bundle);
                startService(intent);
            }
        });
        initData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        //不支持缩放
        settings.setSupportZoom(false);
        CookieManager.getInstance().setAcceptCookie(true);

        // setPluginState does not exist on API 8 and below, hence the version guard.
        if (Build.VERSION.SDK_INT > 8) {
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }

        //禁掉WebView的长按事件
        mWebView.setLongClickable(false);

        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setDrawingCacheEnabled(true);
        // The same settings object is fetched again. Both references point at this WebView's
        // settings.
        WebSettings webSettings = mWebView.getSettings();

        //开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * Reads the mode and sets up either the video path or the page path. In video mode it returns
     * early, with the WebView hidden and an end card stored in entity.html_snippet. In URL mode it
     * starts loading right away.
     */
    public void initData() {
        type = getIntent().getIntExtra(TYPE, 0);
        if (type == TYPE_MEDIA) {//视频
            entity = getIntent().getParcelableExtra(ADENTITY);
            videopath = getIntent().getStringExtra(VIDEOPATH);
            // Video mode needs both the entity and a path. Without them it broadcasts
            // ACTION_FAILURE with a message and closes, and the return skips all player setup.
            if (entity == null || videopath == null) {
                sendMessage("ACTION_FAILURE", "data error!");
                finish();
                return;
            }

            // The title bar is not used in video mode, so the video fills the screen.
            rlTitle.setVisibility(View.GONE);
            initViedo();

            //html字段 为空时 需要自行组装html文本
            if (TextUtils.isEmpty(entity.html_snippet)) {
                // The background image is the first entry of image_src, or an empty string when
                // the list is null or empty.
                String image_url = "";
                if (entity.image_src != null && entity.image_src.size() > 0) {
                    image_url = entity.image_src.get(0);
                }

                // replaceAll treats its replacement as a regex replacement, so the helpers wrap
                // values with quoteReplacement to keep backslashes and dollar signs literal. The
                // script line holding CLICK_URL is replaced first with plain replace and a JS
                // string literal. The final replaceAll then puts the HTML-escaped address into the
                // href. Fallbacks: icon_src falls back to mob_adlogo, title to app_name, and
                // description to title. The button gets one of two fixed labels, depending on
                // whether interaction_type is 2.
                entity.html_snippet = "<!Doctype html>\n<html class=\"init\">\n\n<head>\n    <meta charset=\"utf-8\">\n    <meta id=\"viewport\" name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\">\n    <meta name=\"msapplication-tap-highlight\" content=\"no\">\n    <meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n    <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">\n    <title>\u7ad6\u5c4f\u5355\u56fe \u6d6e\u5c42\u6309\u94ae</title>\n    <style>\n        * {\n            margin: 0;\n            padding: 0;\n            box-sizing: border-box;\n            font-size: 18px;\n        }\n        \n        html {\n            width: 100%;\n            height: 100%;\n        }\n        \n        body {\n            width: 100%;\n            height: 100%;\n            background-color: #fff;\n        }\n        \n        #container {\n            position: relative;\n            width: 100%;\n            height: 100%;\n            background-image: url(IMAGE_URL);\n            background-size: 100% auto;\n            background-position: center;\n            background-repeat: no-repeat;\n        }\n        \n        #contentWrapper {\n            height: 100%;\n            display: table-cell;\n            vertical-align: middle;\n            position: fixed;\n            top: 0;\n            right: 0;\n            bottom: 0;\n            left: 0;\n            width: 100%;\n            overflow: hidden;\n            background-color: rgba(38, 41, 51, 0.8);\n        }\n        \n        #contentInfo {\n            position: fixed;\n            width: 100%;\n            height: 63vw;\n            top: 0;\n            bottom: 0;\n            left: 0;\n            right: 0;\n            margin: auto;\n        }\n        \n        #contentMain {\n            padding-top: 4.86vw;\n            font-size: 3vw;\n            width: 100%;\n            color: white;\n            text-align: center;\n        }\n        \n        #btn {\n            color: white;\n            text-align: center;\n            padding-top: 7%;\n        }\n        \n        #btn a {\n            background: #00A2FF;\n            padding: 3vw 9.8vw;\n            border-radius: 13.89vw;\n            font-size: 4.33vw;\n            color: white;\n            font-weight: bold;\n            width: 46vw;\n            display: block;\n            margin: 0 auto;\n        }\n        \n        #btn a:nth-child(1) {\n            animation: move 3s 0s infinite;\n            -webkit-animation: move 3s 0s infinite;\n            transform-origin: bottom;\n            -webkit-transform-origin: bottom;\n        }\n        \n        #btn a:last-child {\n            background: none;\n        }\n        \n        #icon {\n            width: 20.8vw;\n            height: 20.8vw;\n            border-radius: 2vw;\n            background-size: 100% auto;\n            margin: 0 auto;\n            display: block;\n            background-image: url(ICON_URL);\n            background-repeat: no-repeat;\n        }\n        \n        #appName {\n            font-weight: bold;\n            font-size: 5.55vw;\n        }\n        \n        #title {\n            color: white;\n            padding-top: 1vw;\n            font-size: 4.33vw;\n            word-break: break-all;\n            word-wrap: break-word;\n        }\n        \n        a {\n            text-decoration: none;\n        }\n        \n        @keyframes move {\n            0%,\n            65% {\n                -webkit-transform: rotate(0deg);\n                transform: rotate(0deg);\n            }\n            70% {\n                -webkit-transform: rotate(6deg);\n                transform: rotate(6deg);\n            }\n            75% {\n                -webkit-transform: rotate(-6deg);\n                transform: rotate(-6deg);\n            }\n            80% {\n                -webkit-transform: rotate(6deg);\n                transform: rotate(6deg);\n            }\n            85% {\n                -webkit-transform: rotate(-6deg);\n                transform: rotate(-6deg);\n            }\n            90% {\n                -webkit-transform: rotate(6deg);\n                transform: rotate(6deg);\n            }\n            95% {\n                -webkit-transform: rotate(-6deg);\n                transform: rotate(-6deg);\n            }\n            100% {\n                -webkit-transform: rotate(0deg);\n                transform: rotate(0deg);\n            }\n        }\n        \n        @-webkit-keyframes move {\n            0%,\n            65% {\n                -webkit-transform: rotate(0deg);\n                transform: rotate(0deg);\n            }\n            70% {\n                -webkit-transform: rotate(6deg);\n                transform: rotate(6deg);\n            }\n            75% {\n                -webkit-transform: rotate(-6deg);\n                transform: rotate(-6deg);\n            }\n            80% {\n                -webkit-transform: rotate(6deg);\n                transform: rotate(6deg);\n            }\n            85% {\n                -webkit-transform: rotate(-6deg);\n                transform: rotate(-6deg);\n            }\n            90% {\n                -webkit-transform: rotate(6deg);\n                transform: rotate(6deg);\n            }\n            95% {\n                -webkit-transform: rotate(-6deg);\n                transform: rotate(-6deg);\n            }\n            100% {\n                -webkit-transform: rotate(0deg);\n                transform: rotate(0deg);\n            }\n        }\n        \n        @media screen and (orientation: landscape) {\n            .init {\n                transform: rotate(-90deg);\n                transform-origin: left top;\n                width: 100vh;\n                height: 100vw;\n                overflow-x: hidden;\n                position: absolute;\n                top: 100%;\n                left: 0;\n            }\n            #contentWrapper {\n                height: 100%;\n            }\n            #contentInfo {\n                position: fixed;\n                width: 100%;\n                height: 45vw;\n                top: 0;\n                bottom: 0;\n                left: 0;\n                right: 0;\n                margin: auto;\n            }\n            #contentMain {\n                padding-top: 4.86vh;\n                font-size: 3vh;\n            }\n            #btn a {\n                padding: 3vh 5.8vh;\n                border-radius: 13.89vh;\n                font-size: 2.33vw;\n                width: 23vw;\n            }\n            #icon {\n                width: 20.8vh;\n                height: 20.8vh;\n                border-radius: 2vh;\n                margin: 0 auto;\n            }\n            #appName {\n                font-weight: bold;\n                font-size: 5.55vh;\n            }\n            #title {\n                padding-top: 1vh;\n                font-size: 4.33vh;\n            }\n        }\n    </style>\n</head>\n\n<body>\n    <a href=\" \">\n        <div id=\"container\"></div>\n    </a >\n    <div id=\"contentWrapper\" onclick=\"openUrl()\">\n        <div id=\"contentInfo\">\n            <div id=\"icon\"></div>\n            <div id=\"contentMain\">\n                <div id=\"appName\">APP_NAME</div>\n                <div id=\"title\">TITLE</div>\n            </div>\n            <div id=\"btn\">\n                <a href=\"CLICK_URL\">BUTTON_TXT</a >\n                <a href=\"\"></a >\n            </div>\n        </div>\n    </div>\n    <script>\n        function openUrl() {\n            window.location.href = \"CLICK_URL\";\n        }\n        const html = document.documentElement;\n\n        function onOrientationChange() {\n            const orientation = window.orientation;\n            if (orientation === 0) {\n                html.style.cssText = \"width:100%;height:100%\";\n            } else if (orientation === 90) {\n                html.style.cssText = \"\";\n            } else if (orientation === -90) {\n                Object.assign(html.style, {\n                    transform: \"rotate(90deg)\",\n                    transformOrigin: \"left top\",\n                    width: \"100vh\",\n                    height: \"100vw\",\n                    overflowX: \"hidden\",\n                    position: \"absolute\",\n                    top: \"0\",\n                    left: \"100%\"\n                });\n            }\n        }\n        window.addEventListener(\"orientationchange\", onOrientationChange);\n    </script>\n</body>\n</html>"
                        .replaceAll("IMAGE_URL", cssUrl(image_url))//背景图
                        .replaceAll("ICON_URL", cssUrl(TextUtils.isEmpty(entity.icon_src) ? entity.mob_adlogo : entity.icon_src))//icon
                        .replaceAll("APP_NAME", htmlText(TextUtils.isEmpty(entity.title) ? entity.app_name : entity.title))//app名称
                        .replaceAll("TITLE", htmlText(TextUtils.isEmpty(entity.description) ? entity.title : entity.description))//广告内容
                        .replaceAll("BUTTON_TXT", entity.interaction_type == 2 ? "立即下载" : "查看详情")//按钮文字
                        .replace("window.location.href = \"CLICK_URL\";", "window.location.href = " + jsString(entity.click_url) + ";")
                        .replaceAll("CLICK_URL", htmlText(entity.click_url));//点击后直接跳转
            }
            // The end card stays hidden behind the video and is loaded and shown only by the
            // completion listener.
            mWebView.setVisibility(View.INVISIBLE);
            return;
        }

        url = getIntent().getStringExtra(URL);
        entity = getIntent().getParcelableExtra(ADENTITY);
        if (url == null) {
            // A null URL extra in page mode is treated as a programming error, and the activity
            // crashes.
            throw new RuntimeException("url can't be blank");
        }
        // Anything starting with "http" is loaded as an address. Any other value is rendered as
        // HTML markup, with a null base URL.
        if (url.startsWith("http")) {
            mWebView.loadUrl(url);
        } else {
            mWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
    }

    private static String htmlText(String s) {
        // HTML-escapes the text and then quotes it for use as a replaceAll replacement. Example:
        // "A & B $1" becomes the replacement "A &amp; B \$1", which replaceAll writes out as "A
        // &amp; B $1".
        return Matcher.quoteReplacement(TextUtils.htmlEncode(s));
    }

    private static String cssUrl(String s) {
        // Builds a value for an unquoted CSS url(). ASCII letters, digits and the listed URL
        // punctuation pass through. Any other UTF-16 unit becomes a CSS hex escape: a backslash,
        // the hex code, then a space that ends the escape. Example: "a b(1)" becomes "a\20 b\28
        // 1\29 ".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c < 128 && Character.isLetterOrDigit(c)) || "-_.~:/?#[]@!$&*+,;=%".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
            }
        }
        // The escapes contain backslashes, so the result is quoted again for replaceAll.
        return Matcher.quoteReplacement(sb.toString());
    }

    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('"').toString();
    }

    private void initViedo() {
        // Builds a nested video stack of player_grandma, then player_father, then the SurfaceView.
        // player_grandma is clickable so that touches on the video area do not reach the WebView
        // below it. A centered spinner is added to contentView at once and stays until the video
        // is prepared or fails.
        contentView.setBackgroundColor(Color.BLACK);
        contentView.bringToFront();

        player_view = new SurfaceView(getApplicationContext());
        holder = player_view.getHolder();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        FrameLayout player_father = new FrameLayout(getApplicationContext());
        player_father.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        player_grandma = new FrameLayout(getApplicationContext());
        player_grandma.setBackgroundColor(Color.BLACK);
        player_grandma.setClickable(true);
        player_grandma.addView(player_father, layoutParams);
        player_father.addView(player_view, params);

        loadProgress = new ProgressBar(getApplicationContext());
        loadProgress.setIndeterminate(true);
        FrameLayout.LayoutParams loadparams = new FrameLayout.LayoutParams(ScreenUtils.dip2px(getApplicationContext(), 60), ScreenUtils.dip2px(getApplicationContext(), 60));
        loadparams.gravity = Gravity.CENTER;
        contentView.addView(loadProgress, loadparams);

        mediaPlayer = new MediaPlayer();
        // Routes the video's sound through the music stream.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //添加声音按钮到player_father的右下角
        final ImageView iv_voice = new ImageView(getApplicationContext());
        iv_voice.setBackground(ResFactory.getDrawableByAssets("tortelix_btn_voice", getApplicationContext()));
        iv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 means sound is on. Each tap sends the mute or unmute report, sets the
                // player volume, swaps the icon and flips voiceMode. Errors from setVolume are
                // swallowed, so the icon and mode still change.
                if (voiceMode == 1) {
                    ReportUtil.reprot(entity.report_video_mute);
                    try {
                        mediaPlayer.setVolume(0, 0);
                    } catch (Exception e) {
                    }
                    iv_voice.setBackground(ResFactory.getDrawableByAssets("tortelix_btn_novoice", getApplicationContext()));
                    voiceMode = 0;
                } else {
                    ReportUtil.reprot(entity.report_video_unmute);
                    try {
                        mediaPlayer.setVolume(1, 1);
                    } catch (Exception e) {
                    }
                    iv_voice.setBackground(ResFactory.getDrawableByAssets("tortelix_btn_voice", getApplicationContext()));
                    voiceMode = 1;
                }
            }
        });

        // The voice button is 35dp square in the bottom-right corner of player_father, with 4dp
        // margins.
        FrameLayout.LayoutParams layoutParams_voice = new FrameLayout.LayoutParams(ScreenUtils.dip2px(getApplicationContext(), 35), ScreenUtils.dip2px(getApplicationContext(), 35));
        layoutParams_voice.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams_voice.bottomMargin = ScreenUtils.dip2px(getApplicationContext(), 4);
        layoutParams_voice.rightMargin = ScreenUtils.dip2px(getApplicationContext(), 4);
        player_father.addView(iv_voice, layoutParams_voice);

        // The countdown ring sits 35dp square in the top-left corner. Its time is set only on
        // first play, in onPrepared.
        mCircleProgressBar = new CircleProgressBar(getApplicationContext());

        FrameLayout.LayoutParams layout_par = new FrameLayout.LayoutParams(ScreenUtils.dip2px(getApplicationContext(), 35),
                ScreenUtils.dip2px(getApplicationContext(), 35));
        layout_par.setMargins(ScreenUtils.dip2px(getApplicationContext(), 4), ScreenUtils.dip2px(getApplicationContext(), 4), 0, 0);
        layout_par.gravity = Gravity.START | Gravity.TOP;
        player_father.addView(mCircleProgressBar, layout_par);
        player_father.bringToFront();

        initVideoData();
    }

    private void initVideoData() {
        // All listeners are registered before prepareAsync at the end of this method, so the
        // prepare and error callbacks cannot be missed.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Attaches the player to the surface, both on first show and after the surface is
                // recreated on return from the background.
                try {
                    mediaPlayer.setDisplay(holder);
                } catch (Exception e) {
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                try {
                    // When the surface is destroyed the player is detached from it but kept.
                    // surfaceCreated attaches it again, and onDestroy releases it.
                    mediaPlayer.setDisplay(null);
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage(), e);
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Hides the spinner and sends the error report. Returning false makes MediaPlayer then
            // call the completion listener, so a failed video still leads to the end card.
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                if (loadProgress != null) {
                    if (loadProgress.getVisibility() != View.GONE) {
                        loadProgress.setVisibility(View.GONE);
                    }
                }
                if (entity != null) {
                    ReportUtil.reprot(entity.report_video_error);
                }
                return false;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();

                // A zero video size means the stream has no picture or could not be read. The
                // activity broadcasts ACTION_FAILURE and closes.
                if (videoWidth == 0 || videoHeight == 0) {//无法获取到视频的宽高，播放失败--关闭界面
                    sendMessage("ACTION_FAILURE", "vodeo load fail!");
                    finish();
                    return;
                }

                // ScreenUtils.handleADSize fits the video to the screen size. A zero dimension in
                // its result is also treated as failure.
                int[] size = ScreenUtils.handleADSize(videoWidth, videoHeight, ScreenUtils.getScreenWidth(getApplicationContext()), ScreenUtils.getScreenHeight(getApplicationContext()));
                if (size[0] == 0 || size[1] == 0) {
                    sendMessage("ACTION_FAILURE", "vodeo load fail!");
                    finish();
                    return;
                }
                //按视频尺寸调整surfaceview的播放界面

                FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(size[0], size[1]);
                pp.gravity = Gravity.CENTER;
                player_view.setLayoutParams(pp);

                // addView throws if the view already has a parent. Removing it first lets this
                // listener run again after a re-prepare without crashing.
                if (player_grandma.getParent() != null) {
                    contentView.removeView(player_grandma);
                }
                contentView.addView(player_grandma);
                loadProgress.setVisibility(View.GONE);

                // After seeking to the stored position the player is started again, and isPlaying
                // is set only here. The poller and the back key depend on that flag.
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.start();
                        isPlaying = true;
                    }
                });
                try {
                    mediaPlayer.seekTo(currentposition);
                    mediaPlayer.start();
                } catch (Exception e) {
                }

                // A position of 0 marks the first preparation. Only then are the countdown set
                // from entity.video_duration (cast to int), the play report sent once, the poller
                // started and ACTION_PLAY broadcast.
                if (currentposition == 0) {//生成倒计时显示
                    if (mCircleProgressBar != null) {
                        mCircleProgressBar.setProgressTextVisibility(CircleProgressBar.TextVisibility.Visible);
                        mCircleProgressBar.setCountdownTime((int) entity.video_duration);
                    }
                    //开始播放
                    if (!entity.isReportPlay) {
                        entity.isReportPlay = true;
                        ReportUtil.reprot(entity.report_video_play);
                    }
                    startProgress();
                    sendMessage("ACTION_PLAY", null);
                    LogUtils.i(TAG, "=====================1111===play====");
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {//----移除surfaceview 显示webview
                if (!entity.isReportComplete) {
                    entity.isReportComplete = true;
                    ReportUtil.reprot(entity.report_video_complete);
                }
                // With isPlaying false the back key closes the activity again. The mediaPlayer
                // field still points at the released player, and later calls on it in onPause and
                // onDestroy sit inside try/catch.
                isPlaying = false;
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage(), e);
                }
                contentView.removeView(player_grandma);

                if (entity != null) {
                    mWebView.loadDataWithBaseURL(null, entity.html_snippet, "text/html", "utf-8", null);
                    mWebView.setVisibility(View.VISIBLE);
                }
                sendMessage("ACTION_COMPLATE", null);

                // The close button is 35dp square in the top-right corner of contentView. It
                // broadcasts ACTION_CLOSE and then finishes.
                ImageView closeButton = new ImageView(getApplicationContext());
                closeButton.setImageDrawable(ResFactory.getDrawableByAssets("tortelix_btn_close", getApplicationContext()));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.dip2px(getApplicationContext(), 35), ScreenUtils.dip2px(getApplicationContext(), 35));
                layoutParams.gravity = Gravity.TOP | Gravity.END;
                layoutParams.rightMargin = ScreenUtils.dip2px(getApplicationContext(), 4);
                layoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 4);
                contentView.addView(closeButton, layoutParams);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendMessage("ACTION_CLOSE", null);
                        finish();
                    }
                });
                if (!entity.isAdIsShow()) {
                    entity.setAdIsShow(true);
                    ReportUtil.reprot(entity.report_impress);
                }
            }
        });
        try {
            // A previously cached copy, named by Utils.getFileName(videopath) inside the app's
            // individual cache directory, is preferred. Otherwise the player reads videopath
            // directly.
            String cacheDir = StorageUtils.getIndividualCacheDirectory(this).getPath();
            File file = new File(cacheDir, Utils.getFileName(videopath));
            String filepath = file.exists() ? file.getPath() : videopath;
            LogUtils.i("=====filepath=====" + filepath);
            // reset returns the player to its idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filepath);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable source broadcasts ACTION_FAILURE and closes the activity.
            sendMessage("ACTION_FAILURE", "vodeo load fail!");
            finish();
        }
        try {
            // Preparation runs in the background, and onPrepared or onError fire later.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
        }
    }

    private void startProgress() {
        // Polls every 500 ms and stores each position in currentposition for the percentage check.
        // A tick reschedules itself only while isPlaying is true, pause is false and the activity
        // is not finishing, so the chain ends on pause or completion. onResume starts a new chain.
        if (contentView == null) {
            return;
        }
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pause) return;
                if (isPlaying) {
                    if (mediaPlayer != null) {
                        try {
                            currentposition = mediaPlayer.getCurrentPosition();
                            checkPlayPosition(currentposition);
                        } catch (Exception e) {
                        }
                    }
                    if (contentView != null && !isFinishing()) {
                        contentView.postDelayed(this, 500);
                    }
                }
            }
        }, 500);
    }

    /**
     * 检测播放进度
     *
     * @param playPosition 播放进度
     */
    private void checkPlayPosition(int playPosition) {
        if (entity == null) {
            return;
        }
        // Thresholds are in seconds and positions in milliseconds. At most one threshold fires per
        // tick because of the break, and a fired entry is set to -1 so it never fires again.
        // Example: thresholds 3 and 5 at position 6000 fire 3 on this tick and 5 on the next one.
        if (entity.report_video_play_percentage.size() > 0) {
            for (int i = 0; i < entity.report_video_play_percentage.size(); i++) {
                VideoPlayPercentageEntity per = entity.report_video_play_percentage.get(i);
                if (per.second > 0 && playPosition > per.second * 1000) {
                    ReportUtil.reprot(per.urls);
                    entity.report_video_play_percentage.get(i).second = -1;
                    break;
                }
            }
        }
    }

    private void initTitle(RelativeLayout rlTitle) {
        // The back icon is 38dp with 10dp padding and closes the activity. Its margins, and the
        // title's 60px right margin, are raw pixels rather than dp.
        ImageView showTitle = new ImageView(getApplicationContext());
        showTitle.setId(showTitleId);
        showTitle.setImageDrawable(AssetsUtil.getInstance(this).getDrawable("tortelix_btn_back.png"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(this, 38f), ScreenUtils.dip2px(this, 38f));
        int padding = ScreenUtils.dip2px(this, 10);
        layoutParams.setMargins(30, 0, 20, 0);
        showTitle.setPadding(padding, padding, padding, padding);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTitle.addView(showTitle, layoutParams);
        showTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = new TextView(getApplicationContext());
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setMaxLines(1);
        tvTitle.setTextSize(18);
        RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The title fills the space to the right of the back icon and is cut to one line with an
        // ending ellipsis.
        tvTitleParams.addRule(RelativeLayout.RIGHT_OF, showTitleId);
        tvTitleParams.setMargins(0, 0, 60, 0);
        rlTitle.addView(tvTitle, tvTitleParams);

        View mPlaceholderView = new View(getApplicationContext());
        // A 2px grey divider along the bottom of the title bar.
        mPlaceholderView.setBackgroundColor(Color.argb(255, 222, 220, 220));
        RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2);
        placeholderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlTitle.addView(mPlaceholderView, placeholderParams);

        // The progress bar is added after the divider with the same bottom rule, so it draws over
        // the divider while a page loads.
        mProgressBar = new NumberProgressBar(getApplicationContext());
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlTitle.addView(mProgressBar, progressBarParams);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 100 carrying a "url" extra loads that address and clears ifRefresh, so
        // onResume does not reload the original URL afterwards.
        if (resultCode == 100) {
            if (data.getStringExtra("url") != null) {
                url = data.getStringExtra("url");
                mWebView.loadUrl(url);
                ifRefresh = false;
            }
        }
    }

    private void sendMessage(String action, String data) {
        // The action string itself is the broadcast action, and "MSG" is added only when data is
        // non-null. Receivers registered for ACTION_FAILURE, ACTION_PLAY, ACTION_CLICK,
        // ACTION_COMPLATE or ACTION_CLOSE observe the ad's progress this way.
        Intent adIntent = new Intent(action);
        if (data != null)
            adIntent.putExtra("MSG", data);
        sendBroadcast(adIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In video mode back does nothing while the video plays. After that it broadcasts
        // ACTION_CLOSE and finishes. Page mode keeps the default back behaviour.
        if (type == TYPE_MEDIA && keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPlaying) return true;
            sendMessage("ACTION_CLOSE", null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ifRefresh takes priority over delayRefresh, so at most one reload happens per resume.
        if (ifRefresh) {
            url = getIntent().getStringExtra(URL);
            mWebView.loadUrl(url);
            ifRefresh = false;
        } else if (delayRefresh) {
            mWebView.reload();
            delayRefresh = false;
        }

        // Only a pause made by onPause is resumed here. It sends the continue report and starts a
        // new poller chain, since the old one stopped when pause was set.
        if (pause) {
            pause = false;
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    isPlaying = true;
                    ReportUtil.reprot(entity.report_video_continue);
                    startProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The countdown ring's animation is resumed only if it is not already running.
        if (mCircleProgressBar != null && !mCircleProgressBar.isAnimRunning()) {
            mCircleProgressBar.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (mCircleProgressBar != null && mCircleProgressBar.isAnimRunning()) {
                mCircleProgressBar.onPause();
            }

            // Pauses only a playing player and sets pause for onResume. Exceptions are swallowed,
            // including the ones from a player already released on completion.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pause = true;
                mediaPlayer.pause();
                ReportUtil.reprot(entity.report_video_pause);
                isPlaying = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the WebView, the countdown ring and the player. The entity is then cleared,
        // so listeners that check entity for null skip their reports.
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mCircleProgressBar != null) {
            mCircleProgressBar.onDestory();
        }
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
            }
        }
        entity = null;
        super.onDestroy();
    }
}
