package com.gallavio.ui.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.gallavio.android.activities.ScreenBasicFragmentActivity
import com.gallavio.client.controller.Controller
import com.gallavio.client.ui.Screen
import com.gallavio.util.Log

/**
 * Shows the web page of the PARAM_URL extra, titled by PARAM_TITLE. When a page whose address
 * starts with the PARAM_CALLBACK extra finishes loading, the screen ends with RESULT_OK and the
 * page title in RESULT_TITLE (the web sign up passes the new credentials so).
 */
open class WebViewScreen : ScreenBasicFragmentActivity(), Screen {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(PARAM_TITLE)?.let { title = it }

        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.webViewClient = getWebViewClient()
        setContentView(webView)

        val url = intent.getStringExtra(PARAM_URL)
        if (url != null) {
            webView.loadUrl(url)
        } else {
            Log.error(TAG_LOG, "No $PARAM_URL to show")
            finish()
        }
    }

    /**
     * The client of the web view; the default one ends the screen at the callback address.
     */
    open fun getWebViewClient(): WebViewClient = CallbackWebViewClient(intent.getStringExtra(PARAM_CALLBACK))

    override fun onBackPressed() {
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun getScreenId(): Controller.ScreenID = Controller.ScreenID.WEB_VIEW_SCREEN_ID

    override fun getUiScreen(): Activity = this

    private inner class CallbackWebViewClient(private val callbackUrl: String?) : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            if (callbackUrl.isNullOrEmpty() || url == null || !url.startsWith(callbackUrl)) {
                return
            }
            Log.debug(TAG_LOG, "Callback page reached")
            setResult(RESULT_OK, Intent().putExtra(RESULT_TITLE, view.title))
            finish()
        }
    }

    companion object {
        private const val TAG_LOG = "WebViewScreen"

        const val PARAM_URL = "PARAM_URL"
        const val PARAM_TITLE = "PARAM_TITLE"
        const val PARAM_CALLBACK = "PARAM_CALLBACK"
        const val RESULT_TITLE = "RESULT_TITLE"
    }
}
