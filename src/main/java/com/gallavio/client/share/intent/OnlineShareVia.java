/*
 * Turns a list of item ids into one shared link and opens the system share chooser with it.
 * shareVia checks the connection first. createLink then posts the ids on an IO thread, and
 * startShareChooser receives the link on the main thread. Any failure along the way, including a
 * bad id or a missing link, ends in one error message instead.
 */
package com.gallavio.client.share.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.sapi.network.SapiRestClient;
import com.gallavio.util.Log;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares cloud items through a link: the server makes one link for the items
 * (POST media/link {"ids":[...]} answers {"url"}), which is then handed to the app the user picks.
 */
public class OnlineShareVia {

    private static final String TAG_LOG = "OnlineShareVia";

    private final Context context;

    private final Controller controller;

    public OnlineShareVia(Context context, Controller controller) {
        this.context = context;
        this.controller = controller;
    }

    /**
     * @param guids the server ids of the items to share
     */
    public void shareVia(List<String> guids) {
        DisplayManager displayManager = controller.getDisplayManager();
        Localization localization = controller.getLocalization();
        // When this reports no connection, no request is made.
        if (!displayManager.isConnectionAvailableOrDisplayMessage()) {
            return;
        }
        // createLink runs on an IO thread, while the chooser, a UI action, is started on the main
        // thread.
        Single.fromCallable(() -> createLink(guids))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startShareChooser, throwable -> {
                    Log.error(TAG_LOG, "Cannot create the link to share", throwable);
                    displayManager.showMessage(localization.getLanguage("common_operation_failed_try_again_later"));
                });
    }

    private String createLink(List<String> guids) throws Exception {
        LinkRequest request = new LinkRequest();
        for (String guid : guids) {
            // Each id must be a decimal number: ["12","34"] is sent as {"ids":[12,34]}. A
            // non-numeric id throws NumberFormatException, which reaches the error handler in
            // shareVia.
            request.ids.add(Long.parseLong(guid));
        }
        Link link = new SapiRestClient(controller.getConfiguration()).post("media/link", request, Link.class);
        // An answer without a url counts as a failure, so the chooser never opens with a null
        // link.
        if (link.url == null) {
            throw new IllegalStateException("No link in the answer");
        }
        return link.url;
    }

    private void startShareChooser(String url) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(send, null);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static class LinkRequest {

        @SerializedName("ids")
        final List<Long> ids = new ArrayList<>();
    }

    private static class Link {

        @SerializedName("url")
        String url;
    }
}
