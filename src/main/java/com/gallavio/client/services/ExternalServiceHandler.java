package com.gallavio.client.services;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.NetworkTaskExecutor;
import com.gallavio.client.engine.CancellableTask;
import com.gallavio.sapi.SAPIException;
import com.gallavio.sapi.models.BaseApiWrapper;
import com.gallavio.sapi.network.SapiHttpClients;
import com.gallavio.sapisync.SapiException;
import com.gallavio.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asks the server about the external services of the user. Requests, all under the SAPI address:
 * <ul>
 *   <li>GET services answers {"services":[service...]}</li>
 *   <li>GET services/get?name=N answers {"service":service}</li>
 *   <li>GET services/albums?name=N answers {"albums":[{"id","name","privacy"}...]}</li>
 * </ul>
 * where a service is an object with the names of the ExternalServices columns (see Service).
 * Each request runs as a cancellable task of the network task executor, so a logout stops it.
 */
public class ExternalServiceHandler {

    private static final String TAG_LOG = "ExternalServiceHandler";

    private final Configuration configuration;

    private final NetworkTaskExecutor networkTaskExecutor;

    private final OkHttpClient httpClient;

    private final Gson gson = new Gson();

    /**
     * @param connectTimeoutMillis the connection timeout, or -1 for the default one
     * @param readTimeoutMillis the read timeout, or -1 for the default one
     */
    public ExternalServiceHandler(Controller controller, NetworkTaskExecutor networkTaskExecutor,
                                  int connectTimeoutMillis, int readTimeoutMillis) {
        this.configuration = controller.getConfiguration();
        this.networkTaskExecutor = networkTaskExecutor;
        OkHttpClient.Builder builder = SapiHttpClients.authenticated(configuration).newBuilder();
        if (connectTimeoutMillis >= 0) {
            builder.connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS);
        }
        if (readTimeoutMillis >= 0) {
            builder.readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS);
        }
        this.httpClient = builder.build();
    }

    public Vector<Service> getAllServices() throws IOException {
        ServicesData data = get(SapiHttpClients.url(configuration, "services"), ServicesData.class);
        return data.services != null ? new Vector<>(data.services) : new Vector<>();
    }

    /**
     * @throws IOException when the server cannot be reached or knows no such service
     */
    public Service getService(String name) throws IOException {
        ServiceData data = get(SapiHttpClients.url(configuration, "services/get").addQueryParameter("name", name),
                ServiceData.class);
        if (data.service == null) {
            throw new IOException("No service " + name);
        }
        return data.service;
    }

    public Vector<Album> getServiceAlbums(Service service) throws IOException {
        AlbumsData data = get(SapiHttpClients.url(configuration, "services/albums")
                .addQueryParameter("name", service.getServiceName()), AlbumsData.class);
        return data.albums != null ? new Vector<>(data.albums) : new Vector<>();
    }

    /**
     * Runs the request on the network task executor and waits for its answer.
     */
    private <T> T get(HttpUrl.Builder url, Class<T> dataClass) throws IOException {
        Call call = httpClient.newCall(new Request.Builder().url(url.build()).get().build());
        FutureTask<T> answer = new FutureTask<>(() -> read(call, dataClass));
        networkTaskExecutor.execute(new RequestTask(call), answer);
        try {
            return answer.get();
        } catch (InterruptedException e) {
            call.cancel();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for " + call.request().url(), e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw new IOException("Request failed: " + call.request().url(), cause);
        }
    }

    /**
     * SAPI errors, and a failed login, are turned into IOException.
     */
    private <T> T read(Call call, Class<T> dataClass) throws IOException {
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            String text = body != null ? body.string() : null;
            if (text == null || text.trim().isEmpty()) {
                throw new IOException("Empty answer, HTTP " + response.code());
            }
            BaseApiWrapper<T> wrapper = gson.fromJson(text,
                    TypeToken.getParameterized(BaseApiWrapper.class, dataClass).getType());
            if (wrapper.isErrorResponse()) {
                throw new SAPIException(wrapper.getError());
            }
            if (wrapper.getData() == null) {
                throw new IOException("No data in the answer, HTTP " + response.code());
            }
            return wrapper.getData();
        } catch (SAPIException | SapiException | JsonParseException e) {
            Log.error(TAG_LOG, "Request refused: " + call.request().url(), e);
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * A running request, listed by the network task executor until it ends.
     */
    private static class RequestTask implements CancellableTask {

        private final Call call;

        RequestTask(Call call) {
            this.call = call;
        }

        @Override
        public String getId() {
            return call.request().url().toString();
        }

        @Override
        public void cancel() {
            call.cancel();
        }
    }

    private static class ServicesData {

        @SerializedName("services")
        List<Service> services;
    }

    private static class ServiceData {

        @SerializedName("service")
        Service service;
    }

    private static class AlbumsData {

        @SerializedName("albums")
        List<Album> albums;
    }
}
