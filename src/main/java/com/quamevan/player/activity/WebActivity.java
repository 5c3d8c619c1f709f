/*
 * Shows the page named by the "url" intent extra in a WebView, with a title bar, a progress bar, a
 * back button that finishes and a reload button. With no network, a panel replaces the WebView and
 * reload retries only once the network is back. Link clicks go through interceptor: URLs that
 * RegexUtils.checkApkFile accepts are downloaded through AppUtil, http and https links stay in the
 * WebView, and other schemes go to the system through ACTION_VIEW. onDestroy clears cache, form
 * data and history and destroys the view.
 */
package com.quamevan.player.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.common.AppUtil;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.RegexUtils;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.utils.StatusBarUtils;

import java.util.List;

public class WebActivity extends BaseActivity {

    /**
     * These views are filled by ViewUtils.bindViews in onCreate and stay null until then, so
     * initEvent and initWebView must run after binding.
     */
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.imgbt_back_web)
    ImageButton imgbt_back_web;
    @BindView(R.id.imgbt_reload)
    ImageButton imgbt_reload;
    @BindView(R.id.web_browser)
    WebView webView;
    @BindView(R.id.tv_web_title)
    TextView tv_web_title;
    @BindView(R.id.rl_no_net_work)
    RelativeLayout rl_no_net_work;
    /**
     * Kept in a field so onDestroy can call onCloseWindow on the client in use; each initWebView
     * pass that gets online replaces it.
     */
    WebChromeClient webChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ViewUtils.bindViews(this,this);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.white);
        initEvent();
        initWebView();
    }

    private void initEvent() {
        imgbt_back_web.setOnClickListener(v-> finish());
        // Offline, a tap does nothing and the no-network panel stays as it is.
        imgbt_reload.setOnClickListener(v->{
            if (NetUtil.Companion.isNetworkAvailable()){
                initWebView();
            }
        });
    }

    private void initWebView() {
        // Returns before any settings or clients are applied, so these are first set up on a later
        // pass once the network is back.
        if(!NetUtil.Companion.isNetworkAvailable()){
            webView.setVisibility(View.GONE);
            rl_no_net_work.setVisibility(View.VISIBLE);
            tv_web_title.setText(TextUtil.getString(R.string.no_net_connected));
            return;
        }else {
            webView.setVisibility(View.VISIBLE);
            rl_no_net_work.setVisibility(View.GONE);
        }
        String url = getIntent().getStringExtra("url");
        if(!TextUtil.isEmpty(webView))webView.loadUrl(url);
        // Settings and both clients are applied after the load call on every pass, so each reload
        // sets new client objects.
        setSettings(webView);
        setWebChromeClient(webView);
        seWebViewClient(webView);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.clearCache(true);
            if (webChromeClient != null) {
                webChromeClient.onCloseWindow(webView);
            }
            webView.clearFormData();
            webView.clearHistory();
            webView.destroy();
        }
        super.onDestroy();
    }

    private void setSettings(WebView view) {
        final WebSettings settings = view.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);

        // LOAD_DEFAULT stays when no active network info exists; only info that is present but not
        // available switches to cache-first.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable()) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//没网，则从本地获取，即离线加载
            }
        }

    }
    public void seWebViewClient(WebView view){
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL returns false so the WebView handles it; otherwise a URL not taken by
                // interceptor is loaded into this same view, and true is returned so the WebView
                // does not load it a second time.
                if (url == null) return false;
                if (interceptor(url, view)) {
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Turns the request into a string and uses the string overload so both paths
                // follow the same rules; below Lollipop it returns false and the WebView loads the
                // link itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    return shouldOverrideUrlLoading(view, url);
                }
                return false;
            }
        });
    }
    private void setWebChromeClient(WebView view) {
        webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (tv_web_title != null) tv_web_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100 and shown again for any lower value; for example 40 makes the bar
                // visible and sets it to 40, then 100 hides it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        };
        view.setWebChromeClient(webChromeClient);
    }

    /**
     * Returns true when the URL is dealt with here and the WebView must not load it, and false to
     * let the WebView show it.
     */
    public boolean interceptor(String url, WebView view) {
        if (RegexUtils.Companion.checkApkFile(url,"")){
            new AppUtil().downLoad(WebActivity.this,url);
            // The snackbar names the download by the last path segment, that is the file name at
            // the end of the path; with no path segments the download still starts but no snackbar
            // is shown.
            List<String> segments =  Uri.parse(url).getPathSegments();
            if (segments!=null&&segments.size()>0) {
                SnackbarUtil.showLongSnackBar(webView, segments.get(segments.size() - 1)+"已在后台开始下载！", 1);
            }
            return true;
        }else {
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            // 其他协议的链接交给系统中能处理的应用打开
            try {
                // The hit test result is only checked for null; an http or https link with a null
                // result is sent to ACTION_VIEW like other schemes.
                if ((url.startsWith("http:") || url.startsWith("https:")) && hitTestResult != null) {
                    // 照样在webview中显示
                    return false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                // If startActivity fails, for example because no app can open the scheme, the
                // error is swallowed and the WebView still skips the URL.
                return true;
            }
        }
    }
}
