/*
 * A web view screen that uses a plain WebViewClient, with a fluent builder that puts the URL and
 * title into the intent bundle under the screen's parameter keys.
 */
package com.gallavio.ui.webview

import android.webkit.WebViewClient
import com.gallavio.ui.common.IntentBuilder

class BaseWebView : WebViewScreen() {
    override fun getWebViewClient(): WebViewClient {
        return WebViewClient()
    }

    class BaseWebViewIntentBuilder : IntentBuilder(BaseWebView::class.java) {
        fun withUrl(url: String): BaseWebViewIntentBuilder {
            bundle.putString(WebViewScreen.PARAM_URL, url)
            return this
        }

        fun withTitle(title: String): BaseWebViewIntentBuilder {
            bundle.putString(WebViewScreen.PARAM_TITLE, title)
            return this
        }
    }

    companion object {
        /**
         * Each access creates a fresh builder, so values set for one intent never carry over to
         * the next.
         */
        @JvmStatic
        val intentBuilder: BaseWebViewIntentBuilder
            get() = BaseWebViewIntentBuilder()
    }
}
