package com.gallavio.ui.webview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.gallavio.android.activities.AndroidDisplayManager
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.LoginSuccessfulListener
import com.gallavio.client.localization.LocalizationUtils
import com.gallavio.client.ui.OAuth2WebViewScreen
import com.gallavio.sapi.network.SapiHttpClients
import com.gallavio.ui.CompositionRoot
import com.gallavio.util.Log
import com.google.gson.JsonParser

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Request

import java.net.URI

/**
 * The OAuth2 login. It shows the customization's authorization page (the MobileConnect login page
 * when opened for MOBILECONNECT_LOGIN_SCREEN), trades the code of the redirect to the
 * customization's redirect URI for the OAuth2 tokens and logs in with them; the startup flow then
 * gives the next screen. Opened for SSO_LOGIN_SCREEN_ID, it starts the SSO login activity the
 * customization names instead, which hands back the access token. Relative addresses of the
 * customization are taken under the server address.
 */
class OAuth2WebView : WebViewScreen(), OAuth2WebViewScreen, LoginSuccessfulListener {

    private val customization = Controller.getInstance().customization
    private val configuration = CompositionRoot.getConfiguration()
    private val localization = CompositionRoot.getLocalization()

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra(PARAM_URL, when (screenId) {
            Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN -> onServer(customization.mobileConnectLoginUrl)
            // The SSO login activity started below is the page
            Controller.ScreenID.SSO_LOGIN_SCREEN_ID -> "about:blank"
            else -> Uri.parse(onServer(customization.oAuth2AuthTokenUri)).buildUpon()
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("client_id", customization.oAuth2ClientId)
                    .appendQueryParameter("redirect_uri", customization.oAuth2RedirectUri)
                    .appendQueryParameter("scope", customization.oAuth2Scope)
                    .build().toString()
        })
        super.onCreate(savedInstanceState)
        if (screenId == Controller.ScreenID.SSO_LOGIN_SCREEN_ID && savedInstanceState == null) {
            startActivityForResult(Intent(this, Class.forName(customization.ssoLoginActivityName)),
                    Controller.ScreenID.SSO_LOGIN_SCREEN_ID.ordinal)
        }
    }

    override fun getWebViewClient(): WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (!url.startsWith(customization.oAuth2RedirectUri)) {
                return false
            }
            logIn { requestTokens(Uri.parse(url)) }
            return true
        }
    }

    /**
     * The SSO login activity hands back the access token, or a cancel that goes back to the
     * welcome screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) {
            AndroidDisplayManager.from(this).showScreen(Controller.ScreenID.WELCOME_SCREEN_ID)
            finish()
            return
        }
        logIn {
            configuration.credentialsProvider.updateOAuth2Credentials(
                    data.getStringExtra("access_token"), data.getStringExtra("refresh_token"))
        }
    }

    /**
     * Off the main thread: stores the tokens the given step gets, then logs in with them.
     */
    private fun logIn(getTokens: () -> Unit) {
        Completable.fromAction(getTokens)
                .subscribeOn(Schedulers.io())
                .subscribe({ CompositionRoot.getAuthenticationController(this, this).login() }, { e ->
                    Log.error(TAG_LOG, "No OAuth2 tokens", e)
                    tryAgainDialog(LocalizationUtils.getMessageFromException(e as? Exception, localization))
                })
    }

    private fun requestTokens(redirect: Uri) {
        val code = redirect.getQueryParameter("code")
                ?: throw IllegalStateException("Authorization refused: " + redirect.getQueryParameter("error"))
        val form = FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", code)
                .add("redirect_uri", customization.oAuth2RedirectUri)
                .add("client_id", customization.oAuth2ClientId)
        val request = Request.Builder().url(onServer(customization.oAuth2AccessTokenUri))
        if (customization.isOauthWithAuthInBody) {
            form.add("client_secret", customization.oAuth2ClientSecret)
        } else {
            request.header("Authorization",
                    Credentials.basic(customization.oAuth2ClientId, customization.oAuth2ClientSecret))
        }
        SapiHttpClients.plain(configuration).newCall(request.post(form.build()).build()).execute().use { response ->
            val body = response.body()?.string()
            check(response.isSuccessful) { "Token request refused: $body" }
            val tokens = JsonParser.parseString(body).asJsonObject
            configuration.credentialsProvider.updateOAuth2Credentials(
                    tokens["access_token"].asString, tokens["refresh_token"]?.asString)
        }
    }

    private fun onServer(url: String): String = URI.create(configuration.serverUri).resolve(url).toString()

    /**
     * Called on the login thread.
     */
    override fun onLoginSuccessful() {
        showNextScreenInFlow(true, Completable.complete()) {
            Log.error(TAG_LOG, "Cannot find the screen after the login", it)
            tryAgainDialog(localization.getLanguage("common_generic_error"))
        }
    }

    /**
     * The login starts over in a new screen.
     */
    override fun tryAgainDialog(message: String) {
        CompositionRoot.getDialogManager().showAlertDialog(this, null, message,
                localization.getLanguage("dialog_ok")) {
            startActivity(intent)
            finish()
        }
    }

    override fun getScreenId(): Controller.ScreenID =
            intent.getSerializableExtra(AndroidDisplayManager.EXTRA_SCREEN_ID) as? Controller.ScreenID
                    ?: Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID

    companion object {
        private const val TAG_LOG = "OAuth2WebView"
    }
}
