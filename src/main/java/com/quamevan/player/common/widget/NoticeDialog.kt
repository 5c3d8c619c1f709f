/*
 * Builds the notice as a dialog whose title and web page come from the fragment arguments. New
 * instances are handed to MainActDialogQueueUtil rather than being shown directly.
 */
package com.quamevan.player.common.widget

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.webkit.WebView
import android.webkit.WebViewClient

import java.lang.ref.SoftReference

/**
 * A notice of the server: its name as the title and its page below, queued with the home
 * screen's other dialogs (MainActDialogQueueUtil).
 */
class NoticeDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val webView = WebView(requireContext())
        // A plain WebViewClient keeps links that the page opens inside this WebView.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(arguments?.getString("link") ?: "")
        return AlertDialog.Builder(requireContext())
                .setTitle(arguments?.getString("name"))
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create()
    }

    companion object {
        /**
         * Static for Java callers. The FragmentManager is held softly, and the queue decides when
         * the dialog appears.
         */
        @JvmStatic
        fun open(fgSoftRef: SoftReference<FragmentManager?>, tag: String, name: String, link: String) {
            val dialog = NoticeDialog()
            // Name and link go into the arguments rather than fields, so they survive the fragment
            // being recreated.
            val args = Bundle()
            args.putString("name", name)
            args.putString("link", link)
            dialog.arguments = args
            @Suppress("UNCHECKED_CAST")
            MainActDialogQueueUtil.addDialog(fgSoftRef as SoftReference<FragmentManager>, tag, dialog)
        }
    }
}
