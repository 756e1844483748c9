package com.gallavio.platform;

import android.app.Activity;

import com.gallavio.client.ui.Screen;

/**
 * Shows dialogs over a screen. Callbacks run on the UI thread; a null callback does nothing.
 */
public interface DialogManager {

    /**
     * A message with an OK button.
     */
    void showAlertDialog(Screen screen, String message);

    void showAlertDialog(Screen screen, String title, String message, String buttonText, Runnable onButton);

    /**
     * Two buttons; cancelling the dialog (e.g. back) counts as the cancel button.
     */
    void showAlertDialog(Screen screen, String title, String message, String okText, Runnable onOk,
                         String cancelText, Runnable onCancel);

    void showAlertDialog(Activity activity, String title, String message, String okText, Runnable onOk,
                         String cancelText, Runnable onCancel);

    /**
     * A text field holding text (may be null); ok passes the entered text to callback.
     */
    void showEditTextDialog(Activity activity, String title, String text, boolean password, String okText,
                            EditTextCallback callback, String cancelText, Runnable onCancel);

    /**
     * A list of choices; tapping one passes its index.
     */
    void showSingleChoiceDialog(Screen screen, String title, CharSequence[] choices, SingleChoiceCallback callback);

    /**
     * A progress dialog with config's message, shown after config's delay unless dismissed first.
     */
    ProgressDialogHandler showProgressDialog(Activity activity, ProgressDialogConfig config);

    interface EditTextCallback {
        void onCallback(String text);
    }

    interface SingleChoiceCallback {
        void onChoice(int index);
    }

    interface ProgressDialogHandler {
        void dismiss();
    }

    class ProgressDialogConfig {
        public long delayMillis;
        public String message;
    }
}
