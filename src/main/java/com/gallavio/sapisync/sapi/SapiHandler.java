/*
 * Builds each SAPI request from the configured base URL, adds authentication when asked, runs it
 * on one OkHttp client and turns the answer into the envelope's data object or raw bytes, or into
 * a SapiException. The public methods go through request() to build the call and execute() to
 * choose authentication. authenticate() then adds the session header or HTTP Basic, or calls
 * login() to get a session, and call() runs the request and sorts the outcome. The only state
 * shared across calls is the session in SapiStore: login() writes it, and execute() resets it when
 * a stored session is refused.
 */
package com.gallavio.sapisync.sapi;

import com.gallavio.auth.FirebaseCredentials;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.CredentialsProvider;
import com.gallavio.sapi.network.SapiHttpClients;
import com.gallavio.sapisync.SapiException;
import com.gallavio.util.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs SAPI requests synchronously for the sync layer. Requests carry the session kept in
 * SapiStore; without one they carry the username and password (HTTP Basic), or log in first when
 * the credentials are OAuth2 tokens or a Firebase ID token. Failures are thrown as SapiException.
 */
public class SapiHandler {

    private static final String TAG_LOG = SapiHandler.class.getSimpleName();

    /** The request header carrying the session returned by login. */
    public static final String SESSION_HEADER = "X-Sapi-Session";

    /**
     * Content type of every non-GET body sent by request().
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Configuration configuration;
    private final CredentialsProvider credentialsProvider;
    private final OkHttpClient httpClient;

    public SapiHandler(Configuration configuration, CredentialsProvider credentialsProvider) {
        this.configuration = configuration;
        this.credentialsProvider = credentialsProvider;
        // The one client every call() runs on.
        this.httpClient = SapiHttpClients.plain(configuration);
    }

    public SapiHandler(Configuration configuration) {
        this(configuration, configuration.getCredentialsProvider());
    }

    /**
     * Logs in with the configured credentials and keeps the new session in SapiStore.
     */
    public void login() throws SapiException {
        JsonObject body = new JsonObject();
        // Read once before the branches; OAuth2 takes precedence over Firebase, which takes
        // precedence over username and password.
        FirebaseCredentials firebaseCredentials = credentialsProvider.getFirebaseCredentials();
        if (credentialsProvider.isOAuth2Credentials()) {
            body.addProperty("accesstoken", credentialsProvider.getOAuth2AccessToken());
        } else if (firebaseCredentials != null) {
            body.addProperty(firebaseCredentials.getAuthorizationField(), firebaseCredentials.getIdToken());
        } else {
            body.addProperty("username", credentialsProvider.getUsername());
            body.addProperty("password", credentialsProvider.getPassword());
        }
        Log.debug(TAG_LOG, "Logging in");
        // Sent unauthenticated: with authenticated true and no session, authenticate() would call
        // login() again and never send anything.
        JsonObject data = execute(request("POST", "login", null, body), false);
        // A missing or JSON-null field stores null, so the store can still hold no session after a
        // successful answer.
        SapiStore.getInstance().setSession(string(data, "sessionid"), string(data, "userid"));
    }

    /**
     * A request that needs no authentication, such as the system information.
     *
     * @return the data of the answer
     */
    public JsonObject queryWithoutAuthentication(String method, String path, Map<String, String> params,
                                                 JsonObject body) throws SapiException {
        return execute(request(method, path, params, body), false);
    }

    /**
     * An authenticated request. A session refused with 401 is dropped and the request repeated
     * once with fresh authentication.
     *
     * @return the data of the answer
     */
    public JsonObject query(String method, String path, Map<String, String> params, JsonObject body)
            throws SapiException {
        return execute(request(method, path, params, body), true);
    }

    /**
     * An authenticated request whose answer is the content itself (e.g. an item's bytes).
     */
    public byte[] download(String path, Map<String, String> params) throws SapiException {
        // raw is true, so a successful non-JSON answer comes back as its bytes; a JSON answer is
        // checked as an envelope and its bytes are returned as well.
        return execute(request("GET", path, params, null), true, true).bytes;
    }

    private JsonObject execute(Request request, boolean authenticated) throws SapiException {
        // raw is false here, so call() always fills json, with an empty object when the answer has
        // no data object.
        return execute(request, authenticated, false).json;
    }

    private Answer execute(Request request, boolean authenticated, boolean raw) throws SapiException {
        if (!authenticated) {
            return call(request, raw);
        }
        // Captured before sending: only a request that went out with a stored session is retried
        // on 401. A 401 for Basic auth or a fresh login is thrown unchanged. The retry below is
        // outside the try, so it happens at most once.
        boolean withSession = SapiStore.getInstance().getSessionId() != null;
        try {
            return call(authenticate(request), raw);
        } catch (SapiException e) {
            if (!withSession || !"HTTP-401".equals(e.getCode())) {
                throw e;
            }
            Log.debug(TAG_LOG, "Session refused, authenticating again");
            // With no session, authenticate() either logs in again or falls back to Basic for the
            // retry.
            SapiStore.getInstance().reset();
            return call(authenticate(request), raw);
        }
    }

    private Request authenticate(Request request) throws SapiException {
        String session = SapiStore.getInstance().getSessionId();
        if (session == null) {
            String username = credentialsProvider.getUsername();
            String password = credentialsProvider.getPassword();
            // Basic is used only for plain username and password with both present. For example,
            // OAuth2 credentials lead to login() posting accesstoken, after which the new session
            // header is used.
            if (!credentialsProvider.isOAuth2Credentials() && credentialsProvider.getFirebaseCredentials() == null
                    && username != null && password != null) {
                return request.newBuilder()
                        .header("Authorization", Credentials.basic(username, password))
                        .build();
            }
            login();
            session = SapiStore.getInstance().getSessionId();
        }
        // header() replaces any session header already on the request, so the retried request
        // carries only the new one.
        return request.newBuilder().header(SESSION_HEADER, session).build();
    }

    private Request request(String method, String path, Map<String, String> params, JsonObject body)
            throws SapiException {
        HttpUrl.Builder url;
        try {
            // A failure to build the base URL is reported like a network failure.
            url = SapiHttpClients.url(configuration, path);
        } catch (IOException e) {
            throw new SapiException(SapiException.NETWORK_ERROR, e.getMessage(), e);
        }
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        RequestBody requestBody = null;
        if (!"GET".equals(method)) {
            // GET gets no body, and every other method gets the given JSON or "{}", since OkHttp
            // rejects a POST or PUT without a body.
            requestBody = RequestBody.create(JSON, body != null ? body.toString() : "{}");
        }
        return new Request.Builder().url(url.build()).method(method, requestBody).build();
    }

    /**
     * Statuses 401, 402 and 403 give HTTP-<status>; otherwise the error of the envelope gives its
     * code, and a failed answer without one HTTP-<status>.
     */
    private Answer call(Request request, boolean raw) throws SapiException {
        // The response is closed by try-with-resources. The body is read fully into bytes first,
        // so it can both be parsed and returned.
        try (Response response = httpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            byte[] bytes = body != null ? body.bytes() : new byte[0];
            int status = response.code();
            // True for any Content-Type whose subtype is json, e.g. application/json; a missing
            // Content-Type counts as not JSON.
            boolean json = body != null && body.contentType() != null
                    && "json".equals(body.contentType().subtype());
            // Only a successful download skips parsing; a failed download still goes through the
            // error rules below.
            if (raw && response.isSuccessful() && !json) {
                return new Answer(null, bytes);
            }
            // Null when the body is empty, malformed or not a JSON object.
            JsonObject answer = parse(bytes);
            JsonObject error = answer != null && answer.has("error") && answer.get("error").isJsonObject()
                    ? answer.getAsJsonObject("error") : null;
            // Example: a 500 answer with a plain-text body has no error object, so the message is
            // "HTTP 500" and the code thrown at the next check but one is "HTTP-500".
            String message = error != null ? string(error, "message") : "HTTP " + status;
            // These statuses win over the envelope's own error code, so callers can test for
            // HTTP-401, HTTP-402 and HTTP-403 directly.
            if (status == 401 || status == 402 || status == 403) {
                throw new SapiException("HTTP-" + status, message);
            }
            if (error != null) {
                throw new SapiException(string(error, "code"), message);
            }
            // Also fails a 200 answer whose body is not a JSON object, giving code "HTTP-200".
            if (!response.isSuccessful() || answer == null) {
                throw new SapiException("HTTP-" + status, message);
            }
            JsonElement data = answer.get("data");
            // A missing or non-object data becomes an empty object, so a successful JSON answer
            // never yields null json.
            return new Answer(data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject(),
                    bytes);
        } catch (IOException e) {
            Log.error(TAG_LOG, "SAPI request failed: " + request.url(), e);
            // Reached for IOException from execute() or from reading the body. The SapiExceptions
            // thrown above are unchecked, so they pass through unchanged.
            throw new SapiException(SapiException.NETWORK_ERROR, e.getMessage(), e);
        }
    }

    private static JsonObject parse(byte[] bytes) {
        try {
            // Decoded as UTF-8; any exception, including malformed JSON, yields null, as does a
            // top-level array or primitive.
            JsonElement json = JsonParser.parseString(new String(bytes, "UTF-8"));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        // A missing field or JSON null gives null; a JSON number comes back as its text.
        return value != null && !value.isJsonNull() ? value.getAsString() : null;
    }

    /**
     * Result of call(): json is null for a raw answer, and bytes holds the body as read.
     */
    private static final class Answer {
        final JsonObject json;
        final byte[] bytes;

        Answer(JsonObject json, byte[] bytes) {
            this.json = json;
            this.bytes = bytes;
        }
    }
}
