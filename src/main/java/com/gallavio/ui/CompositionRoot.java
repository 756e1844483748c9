/*
 * Static factories for screen dependencies. Some delegate to the Controller singleton and return
 * what it holds; the navigation manager and image URL provider are single static instances; the
 * clients, image loader, player and repositories are built anew on each call.
 * getStartupFlowIntentSupplier joins a terms repository (cached or refreshed) and a deferred plan
 * purchase check in an AppFlowNavigator, which it pairs with the display manager. The purchase
 * check calls the subscription server synchronously inside Single.fromCallable, so it runs on
 * whatever thread subscribes.
 */
package com.gallavio.ui;

import android.content.Context;

import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.DefaultAuthenticationController;
import com.gallavio.client.controller.AuthenticationController;
import com.gallavio.client.controller.LoginSuccessfulListener;
import com.gallavio.client.controller.Store;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.startupflow.AppFlowNavigator;
import com.gallavio.domain.service.IImageUrlProvider;
import com.gallavio.domain.service.ImageLoader;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapi.client.folder.FolderClient;
import com.gallavio.sapi.client.folder.IFolderClient;
import com.gallavio.sapi.client.media.IMediaClient;
import com.gallavio.sapi.client.media.MediaClient;
import com.gallavio.sapi.client.termsandconditions.TermsAndConditionsClient;
import com.gallavio.sapisync.SapiException;
import com.gallavio.termsandcondition.repository.CachedTermsAndConditionsRepository;
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository;
import com.gallavio.termsandcondition.repository.OnlineTermsAndConditionsRepository;
import com.gallavio.ui.common.ItemPlayer;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Where the objects the screens need are made. Objects the Controller holds are handed out as
 * the same instances.
 */
public class CompositionRoot {

    private static final NavigationManager navigationManager = new NavigationManager();

    /**
     * Anonymous class with no overrides, so it has only the interface's default behaviour; every
     * caller gets this same instance.
     */
    private static final IImageUrlProvider imageUrlProvider = new IImageUrlProvider() {
    };

    public static Configuration getConfiguration() {
        return Controller.getInstance().getConfiguration();
    }

    public static Localization getLocalization() {
        return Controller.getInstance().getLocalization();
    }

    public static DialogManager getDialogManager() {
        return PlatformFactory.getDialogManager();
    }

    public static RefreshablePluginManager getRefreshablePluginManager() {
        return Controller.getInstance().getRefreshablePluginManager();
    }

    public static NavigationManager getNavigationManager() {
        return navigationManager;
    }

    public static AuthenticationController getAuthenticationController(Screen screen,
                                                                       LoginSuccessfulListener listener) {
        return new DefaultAuthenticationController(screen, Controller.getInstance(), listener,
                getDialogManager());
    }

    /**
     * Built from the configuration as it is at call time; callers do not share a client.
     */
    public static IFolderClient getFolderClient() {
        return new FolderClient(getConfiguration());
    }

    public static IMediaClient getMediaClient() {
        return new MediaClient(getConfiguration());
    }

    public static ImageLoader getImageLoader(Context context) {
        return new ImageLoader(context);
    }

    public static IImageUrlProvider getImageUrlProvider() {
        return imageUrlProvider;
    }

    public static ItemPlayer getItemPlayer() {
        Controller controller = Controller.getInstance();
        // The player gets its own new media client, not one a caller already holds.
        return new ItemPlayer(getMediaClient(), controller.getDisplayManager(), controller.getLocalization());
    }

    /**
     * The terms status answered from the cache kept in the store, refreshed from the server once
     * a day; accepting goes to the server.
     */
    public static CachedTermsAndConditionsRepository getTermsAndConditionsRepository(Context context) {
        // The store gets the application context rather than the given one, so the given activity
        // is not held through this parameter.
        return new CachedTermsAndConditionsRepository(
                new OnlineTermsAndConditionsRepository(new TermsAndConditionsClient(getConfiguration())),
                new Store(context.getApplicationContext()));
    }

    /**
     * @param online true to read the terms status from the server (e.g. right after a login,
     *               when the cached one may belong to another user), false to take the cached one
     */
    public static StartupFlowIntentSupplier getStartupFlowIntentSupplier(boolean online, Context context) {
        Controller controller = Controller.getInstance();
        CachedTermsAndConditionsRepository cached = getTermsAndConditionsRepository(context);
        // Offline, the cached repository is used as is. Online, accepting still goes through the
        // cached repository, but the status is read through getAndUpdate instead of its plain
        // status check.
        ITermsAndConditionRepository termsRepository = !online ? cached : new ITermsAndConditionRepository() {
            @Override
            public Completable acceptTermsAndConditions() {
                return cached.acceptTermsAndConditions();
            }

            @Override
            public Single<Boolean> isTermsAndConditionsAccepted() {
                return cached.getAndUpdate();
            }
        };
        AppFlowNavigator appFlowNavigator = new AppFlowNavigator(controller.getConfiguration(),
                controller.getCustomization(),
                () -> Single.fromCallable(() -> isPlanPurchaseNeeded(controller.getConfiguration())),
                termsRepository);
        return new StartupFlowIntentSupplier(appFlowNavigator, controller.getDisplayManager());
    }

    /**
     * The purchase check: a user without a current subscription must buy a plan. SUB-1002 means
     * the user has none; other errors propagate.
     */
    private static boolean isPlanPurchaseNeeded(Configuration configuration) throws Exception {
        try {
            // No current subscription info means a plan must be bought.
            return new SubscriptionHandler(configuration).getCurrentSubscriptionInfo() == null;
        } catch (Exception e) {
            // Only a SapiException whose code is exactly "SUB-1002" becomes true; the
            // constant-first equals also handles a null code. Any other exception, including other
            // SapiException codes, is rethrown.
            if (e instanceof SapiException && "SUB-1002".equals(((SapiException) e).getCode())) {
                return true;
            }
            throw e;
        }
    }
}
