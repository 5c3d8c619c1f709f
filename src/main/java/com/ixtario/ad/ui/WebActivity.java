/*
 * Shows an ad landing page in a WebView inside an activity whose layout and view ids are looked up
 * at runtime through XPandAdAgent. onCreate binds the views and the back and reload buttons, then
 * calls initWebView. initWebView either shows the no-network panel or loads the intent's "url"
 * extra and installs the settings and both clients. The chrome client drives the title and
 * progress bar. The web view client keeps http and https navigation in the WebView and hands other
 * schemes to other apps, and onDestroy closes and destroys the WebView.
 */
package com.ixtario.ad.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtario.ad.core.XPandAdAgent;
import com.ixtario.ad.util.NetUtil;
import com.ixtario.ad.util.XPandLog;

/**
 * 网页广告原生浏览器
 */
public class WebActivity extends Activity {
    /**
     * Kept as a field so onDestroy can call onCloseWindow on the same client installed by
     * setWebChromeClient; it stays null if initWebView never got past its network check.
     */
    private WebChromeClient webChromeClient = null;

    private WebView webView = null;
    private ViewGroup notNetworkBtn = null;//网络出错页面
    private TextView errText = null; //网络错误提示符
    private TextView titleView = null; //标题
    private ProgressBar progressBar = null;//进度条


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XPandLog.d("WebActivity onCreate");
        // Without the layout the activity only shows a toast and sets no content view, so webView
        // stays null and both initWebView and onDestroy skip their work.
        if (XPandAdAgent.actWebLayout == null) {
            Toast.makeText(this, "You must add layout file named xpand_act_web!", Toast.LENGTH_SHORT).show();
            return;
        }
        setContentView(XPandAdAgent.actWebLayout);
        // Ids are resolved by name at runtime, so the supplied layout must contain views with
        // exactly these names or findViewById returns null.
        ImageButton backBtn = findViewById(XPandAdAgent.getIdByName("xpand_web_back"));
        ImageButton reloadBtn = findViewById(XPandAdAgent.getIdByName("xpand_web_reload"));
        webView = findViewById(XPandAdAgent.getIdByName("xpand_web_browser"));
        notNetworkBtn = findViewById(XPandAdAgent.getIdByName("xpand_no_net_work"));
        errText = findViewById(XPandAdAgent.getIdByName("xpand_err_text"));
        titleView = findViewById(XPandAdAgent.getIdByName("xpand_web_title"));
        progressBar = findViewById(XPandAdAgent.getIdByName("xpand_web_progressBar"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history first and finishes the activity only when there
                // is no earlier page.
                if (webView.canGoBack())
                    webView.goBack();
                else WebActivity.this.finish();

            }
        });
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload re-runs all of initWebView, but only when the network is available;
                // otherwise the screen is left as it is.
                if (NetUtil.isNetworkAvailable(WebActivity.this)) {
                    initWebView();
                }
            }
        });
        initWebView();

    }

    private void initWebView() {
        // Guards against a layout that lacks the browser view, in which case findViewById gave
        // null.
        if (webView == null) return;
        // With no network the browser is swapped for the error panel and nothing is loaded, so a
        // later reload tap is the way to retry.
        if (!NetUtil.isNetworkAvailable(this.getBaseContext())) {
            webView.setVisibility(View.GONE);
            notNetworkBtn.setVisibility(View.VISIBLE);
            errText.setText("未连接到网络");
            return;
        }
        webView.setVisibility(View.VISIBLE);
        notNetworkBtn.setVisibility(View.GONE);
        // The page address comes only from the "url" extra of the launching intent.
        String url = this.getIntent().getStringExtra("url");
        webView.loadUrl(url);
        setSettings(webView);
        setWebChromeClient(webView);
        seWebViewClient(webView);
    }

    @Override
    public void onDestroy() {

        if (webView != null) {
            // Lets the chrome client handle the window closing before the WebView is torn down;
            // skipped when no client was ever installed.
            if (webChromeClient != null) webChromeClient.onCloseWindow(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    private void setSettings(WebView v) {
        XPandLog.d("WebView setSettings");
        WebSettings webSettings = v.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void seWebViewClient(WebView v) {
        v.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the url itself.
                if (url == null) return false;
                WebView.HitTestResult hit = view.getHitTestResult();
                try {
                    // http and https links stay inside this WebView, but only when a hit test
                    // result exists; any other scheme, or a null hit result, goes to the intent
                    // below.
                    if ((url.startsWith("http:") || url.startsWith("https:")) && hit != null) {
                        return false;
                    }
                    //Non-http schemes are handed to other apps
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Limiting the intent to BROWSABLE and clearing both component and selector
                    // makes it resolve only from its data URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= 15) {
                        intent.setSelector(null);
                    }
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On SDK 21 or newer the request form defers to the string form above; on older
                // versions the WebView loads the url itself.
                if (Build.VERSION.SDK_INT >= 21) {
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }else return false;

            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
    }

    private void setWebChromeClient(WebView v) {
        webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden with INVISIBLE, which keeps its layout space; any lower
                // value shows it again if hidden and sets it, e.g. 40 shows the bar at 40.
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
        v.setWebChromeClient(webChromeClient);
    }

}
