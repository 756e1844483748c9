package com.gallavio.client.controller;

import com.gallavio.client.ui.Screen;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.platform.DialogManager;

import java.util.Collections;

/**
 * The authentication controller CompositionRoot hands out: the login flow of
 * AuthenticationController with the default user-disabled handler. A successful login also
 * schedules the contacts sync (when the brand imports contacts; logout disables it) and a refresh
 * of the user's folders and items (logout cancels it).
 */
public class DefaultAuthenticationController extends AuthenticationController {

    public DefaultAuthenticationController(Screen screen, Controller controller,
                                           LoginSuccessfulListener listener,
                                           DialogManager dialogManager) {
        super(screen, controller, () -> {
            if (controller.getCustomization().getContactsImportEnabled()) {
                ContactsSync.getInstance().scheduler().enable(screen.getUiScreen().getApplicationContext());
            }
            controller.getRefreshTrigger().schedule(false, true, Collections.emptyList());
            listener.onLoginSuccessful();
        }, dialogManager);
    }
}
