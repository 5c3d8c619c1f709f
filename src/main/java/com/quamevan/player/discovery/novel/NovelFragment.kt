/*
 * Shows a remote page in a WebView and loads it only when the integer state allows it.
 * onViewCreated sets up the WebView and triggers the first load. Later loads come from becoming
 * visible and from network reconnects. The no-argument loadUrl resolves which address to use: the
 * cached URL, then a remote lookup, then the built-in fallback. The one-argument loadUrl posts the
 * actual load to the main looper. The WebViewClient callbacks move the state through loading,
 * loaded and failed. The posted load only runs in the ready or failed states, so a page that
 * loaded successfully is not reloaded.
 */
package com.quamevan.player.discovery.novel

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.quamevan.player.PaperFragmentBase
import com.quamevan.player.activity.BaseActivity
import com.quamevan.player.common.AppUtil
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.NetUtil
import com.quamevan.player.common.api.retrofit.RetrofitClient
import com.quamevan.player.common.api.retrofit.RetrofitService
import com.quamevan.player.common.api.retrofit.model.FuncInfo
import com.quamevan.player.discovery.R
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NovelFragment : PaperFragmentBase(), BaseActivity.OnFragmentInteractionListener,
    NetUtil.OnNetWorkStateChanged {
    /**
     * Fallback address used when nothing is cached and the remote lookup gives no usable result.
     */
    private val novelUrl = "https://novel.example?channel_id=YOUR_CHANNEL_ID"
    // 0 = new, 2 = ready to load, 4 = loading, 8 = loaded, 16 = failed
    private var state = 0
    /**
     * Address returned by the remote lookup. Once set, later loads skip the network request.
     */
    private var cachedUrl: String? = null
    private val netUtil = NetUtil()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fg_novel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a new fragment moves to ready. A recreated view keeps its previous state, for
        // example 8 after a finished page, which makes the load below a no-op.
        if (state == 0) {
            state = 2
        }
        WebViewHelper.applySimpleSetting(requireView().findViewById(R.id.wv_novel))
        (activity as BaseActivity).addOnFragmentInteractionListener(this)
        // Images stay blocked until the first page finishes and are unblocked in onPageFinished.
        requireView().findViewById<WebView>(R.id.wv_novel).settings.blockNetworkImage = true
        requireView().findViewById<WebView>(R.id.wv_novel).webViewClient =
            object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    state = 4
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    requireView().findViewById<WebView>(R.id.wv_novel).settings.blockNetworkImage =
                        false
                    // A failure reported during the load keeps state at 16 so a later load can
                    // retry. Otherwise the page counts as loaded.
                    if (state != 16) {
                        state = 8
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    state = 16
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // This variant marks failure for any request, while the HTTP error handler
                    // below does so only for the main frame.
                    state = 16
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    if (request?.isForMainFrame == true) {
                        state = 16
                    }
                }

                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    // SSL errors cancel the load without changing state.
                    handler?.cancel()
                }

                // Non-http(s) schemes are handed over to an external app
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (url matches "^(?!http[s]*)[a-zA-Z0-9-]+://.+".toRegex()) {
                        AppUtil.openApp(view.context, url)
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }

                // Same rule for the request-based callback on API 21 and up.
                @TargetApi(21)
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val url = request.url.toString()
                    if (url matches "^(?!http[s]*)[a-zA-Z0-9-]+://.+".toRegex()) {
                        AppUtil.openApp(view.context, url)
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }
        // Only APK downloads are handled, installed through AppUtil under a fixed file name. Other
        // MIME types are ignored.
        requireView().findViewById<WebView>(R.id.wv_novel)
            .setDownloadListener { url, _, _, mimetype, _ ->
                when (mimetype) {
                    "application/vnd.android.package-archive" -> {
                        AppUtil().installOnlineApk(
                            requireView().findViewById<WebView>(R.id.wv_novel).context,
                            url,
                            "novel_advertisement.apk"
                        )
                    }
                }
            }
        loadUrl()
        // Network changes trigger reloads from here until onDestroyView unregisters the listener.
        netUtil.registerNetworkListener(context, this)
    }

    override fun onDestroyView() {
        netUtil.unregisterNetworkListener(context)
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed only while the fragment is visible and the WebView has history to
        // return to.
        if (isVisibleToUser && requireView().findViewById<WebView>(R.id.wv_novel).canGoBack()) {
            requireView().findViewById<WebView>(R.id.wv_novel).goBack()
            return true
        }
        return false
    }

    /**
     * Updated by setUserVisibleHint and read by onBackPressed.
     */
    private var isVisibleToUser: Boolean = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            // Becoming visible requests a load. The posted check skips it if no view exists yet.
            loadUrl()
        }
        // Setting state after loadUrl still works, because the state check runs later on the main
        // looper.
        if (state == 0) {
            state = 2
        }
    }

    /**
     * Uses the cached URL when present. Otherwise it asks the remote service for the home_novel
     * address and falls back to novelUrl on a null body, a parse failure or a failed request. A
     * successful response is parsed as FuncInfo, and its data field becomes the cached URL.
     */
    private fun loadUrl() {
        if (cachedUrl != null) {
            loadUrl(cachedUrl!!)
            return
        }
        try {
            val retService = RetrofitClient.getApiRetInstance().create(RetrofitService::class.java)
            val call_res = retService.getNovelUrl("home_novel")
            call_res.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    try {
                        val gson = Gson()
                        // A null body returns early by loading the fallback.
                        val resData = gson.fromJson(response.body() ?: return loadUrl(cachedUrl ?: novelUrl), FuncInfo::class.java)
                        cachedUrl = resData.data
                        loadUrl(resData.data)
                    } catch (ex: Exception) {
                        LogUtil.e(ex)
                        loadUrl(cachedUrl ?: novelUrl)
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    loadUrl(cachedUrl ?: novelUrl)
                }
            })
        } catch (ex: Exception) {
            // Errors while building or enqueueing the call are only logged, so nothing is loaded.
            LogUtil.e(ex)
        }
    }

    fun loadUrl(url: String) {
        // Posts to the main looper so the WebView is touched on the UI thread whatever thread
        // calls this. The load starts only when a view exists, the fragment isn't paused and state
        // is 2 or 16. For example, state 8 after a good page makes this do nothing.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                val webView = view?.findViewById<WebView>(R.id.wv_novel)
                if (webView != null
                    && !isPaused
                    && state in arrayOf(2, 16)
                ) {
                    webView.loadUrl(url)
                }
            }
        })
    }

    override fun onWifiConnected() {
        // Reloads the current page, or the fallback if none has loaded. The state check means this
        // only acts before the first load or after a failure.
        loadUrl(view?.findViewById<WebView>(R.id.wv_novel)?.url ?: novelUrl)
    }

    override fun onMobileNetworkConnected() {
        loadUrl(view?.findViewById<WebView>(R.id.wv_novel)?.url ?: novelUrl)
    }

    override fun onNetworkDisconnected() {

    }
}
