package com.gallavio.client.controller;

import com.gallavio.client.ui.Screen;
import com.gallavio.platform.DialogManager;

/**
 * The authentication controller CompositionRoot hands out: the login flow of
 * AuthenticationController with the default user-disabled handler.
 */
public class DefaultAuthenticationController extends AuthenticationController {

    public DefaultAuthenticationController(Screen screen, Controller controller,
                                           LoginSuccessfulListener listener,
                                           DialogManager dialogManager) {
        super(screen, controller, listener, dialogManager);
    }
}
