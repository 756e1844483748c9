/*
 * Static helpers that show the user why a forced logout happened, each logging a trace line first.
 * Invalid credentials appear as an error crouton on the given screen, through the controller's
 * DisplayManager. A disabled or deleted user gets an alert dialog from the platform DialogManager,
 * whose button callback clears the matching dialog flag in the configuration. Nothing here logs
 * the user out; it only shows the message.
 */
package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.CroutonContent;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.Log;

public class AutologoutWarningDisplayer {

    private static final String TAG_LOG = AutologoutWarningDisplayer.class.getSimpleName();

    public static void invalidCredentials(final Controller controller, final Screen screen) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Show warning force logout because credentials incorrect");
        }
        Localization localization = controller.getLocalization();
        String message = localization.getLanguage("warning_bar_invalid_credentials");
        // ERROR_NOTIFICATION is the category chosen for this crouton, and its text comes from the
        // warning_bar_invalid_credentials localization key.
        CroutonContent croutonContent = new CroutonContent(message, CroutonContent.CroutonCategory.ERROR_NOTIFICATION);
        DisplayManager displayManager = controller.getDisplayManager();
        displayManager.showCrouton(croutonContent, screen.getUiScreen());
    }

    public static void userDisabled(final Controller controller, final Screen screen) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Show dialog force logout because user disabled");
        }
        final Configuration configuration = controller.getConfiguration();
        final Localization localization = controller.getLocalization();

        DialogManager dialogManager = PlatformFactory.getDialogManager();
        // No title is passed, and the callback sets the configuration's user-disabled dialog flag
        // to false. userDeleted below does the same for the user-deleted flag.
        dialogManager.showAlertDialog(screen,
                null,
                localization.getLanguage("message_user_disabled"),
                localization.getLanguage("dialog_continue"),
                () -> configuration.setUserDisabledDialog(false));
    }

    public static void userDeleted(final Controller controller, final Screen screen) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "Show dialog force logout because user deleted");
        }
        final Configuration configuration = controller.getConfiguration();
        final Localization localization = controller.getLocalization();

        DialogManager dialogManager = PlatformFactory.getDialogManager();
        dialogManager.showAlertDialog(screen,
                null,
                localization.getLanguage("message_user_deleted"),
                localization.getLanguage("dialog_ok"),
                () -> configuration.setUserDeletedDialog(false));
    }
}
