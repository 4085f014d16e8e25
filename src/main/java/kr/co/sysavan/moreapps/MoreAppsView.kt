package kr.co.sysavan.moreapps

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

class MoreAppsView(context: Context) : FrameLayout(context) {
    fun interface OnCloseMoreAppsHandler {
        fun onCloseMoreApps(view: MoreAppsView, moreAppsNextActionData: MoreAppsNextActionData?)
    }

    fun interface ShowKidsLockDelegate {
        fun showKidsLock(view: MoreAppsView, onUnlocked: () -> Unit)
    }

    /**
     * Read only in onAttachedToWindow, so set it before the view is attached.
     */
    var startUrl = MoreApps.MOREAPPS_URL_PRODUCTION
    var showKidsLockDelegate: ShowKidsLockDelegate? = null
    private var onCloseMoreAppsHandler: OnCloseMoreAppsHandler? = null
    private val webView = WebView(context)

    init {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                if (uri.scheme != "moreapps" || uri.host != "nextaction") return false
                val data = MoreAppsNextActionData(Bundle().apply {
                    // queryParameterNames yields each name once, and getQueryParameter keeps only
                    // the first value, so "app=a&store=b" gives app→a and store→b.
                    uri.queryParameterNames.forEach { putString(it, uri.getQueryParameter(it)) } })
                // The elvis fallback runs only when no delegate is set, because showKidsLock
                // returns Unit, never null.
                showKidsLockDelegate?.showKidsLock(this@MoreAppsView) { finishMoreApps(data) } ?: finishMoreApps(data)
                return true
            }
        }
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        webView.loadUrl(startUrl)
    }

    fun setOnCloseMoreAppsHandler(handler: OnCloseMoreAppsHandler?) {
        onCloseMoreAppsHandler = handler
    }

    fun finishMoreApps(moreAppsNextActionData: MoreAppsNextActionData?) {
        // With no handler set, the data is dropped and the view stays shown.
        onCloseMoreAppsHandler?.onCloseMoreApps(this, moreAppsNextActionData)
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
