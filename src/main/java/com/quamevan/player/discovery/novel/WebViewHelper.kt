/*
 * Shared WebView setup. applySimpleSetting configures a WebView for reading pages with JavaScript,
 * zoom, DOM storage and a wide single-column layout. It also installs a client that hands bare
 * scheme URLs to openApp. openApp turns a URL string into an ACTION_VIEW intent in a new task and
 * reports whether an activity was started. Callers that set their own WebViewClient after
 * applySimpleSetting, as NovelFragment does, replace the client installed here.
 */
package com.quamevan.player.discovery.novel

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewHelper {
    companion object {
        fun applySimpleSetting(webView: WebView?) {
            // A null WebView is ignored.
            webView?.apply {
                webChromeClient = WebChromeClient()
                settings.apply {
                    javaScriptEnabled = true
                    setSupportZoom(true)
                    builtInZoomControls = true
                    useWideViewPort = true
                    displayZoomControls = false
                    pluginState = WebSettings.PluginState.OFF
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                    loadWithOverviewMode = true
                    domStorageEnabled = true
                    allowFileAccess = true
                    allowContentAccess = true
                    setAppCacheEnabled(true)
                    // Each setting is applied only from the API level that supports it: the user
                    // gesture requirement from 17 and mixed content blocking from 21.
                    if (Build.VERSION.SDK_INT >= 17) {
                        setMediaPlaybackRequiresUserGesture(true)
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Pages loaded over HTTPS cannot pull HTTP resources.
                        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        allowContentAccess = true
                    }
                }
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        return if (url.matches("[a-zA-Z0-9-]+://".toRegex())) {
                            openApp(view.context, url)
                            true
                        } else {
                            false
                        }
                    }

                    // Same rule for the request-based callback on API 21 and up.
                    @TargetApi(21)
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        val url = request.url.toString()
                        return if (url.matches("[a-zA-Z0-9-]+://".toRegex())) {
                            openApp(view.context, url)
                            true
                        } else {
                            false
                        }
                    }
                }
            }
        }

        fun openApp(context: Context, intentStr: String?): Boolean {
            return try {
                val intent = Intent().apply {
                    // A null string makes openApp return false before any intent is built.
                    data = Uri.parse(intentStr ?: return false)
                    action = Intent.ACTION_VIEW
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
                true
            } catch (ex: Exception) {
                false
            }
        }
    }
}
