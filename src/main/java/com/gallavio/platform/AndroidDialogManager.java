/*
 * Shows alert, text-entry, single-choice and delayed progress dialogs over an activity or a
 * Screen's activity. Each dialog is built on the UI thread, so callers may be on any thread. Each
 * Runnable parameter goes through run, where null is a no-op. The progress dialog hands back a
 * handler whose dismiss either cancels the pending show or closes the shown dialog.
 */
package com.gallavio.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.Screen;

/**
 * {@link DialogManager} with Android's AlertDialog, shown on the activity's UI thread.
 */
class AndroidDialogManager implements DialogManager {

    /**
     * Runs an optional callback; null does nothing, so any Runnable parameter below may be left
     * out.
     */
    private static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    @Override
    public void showAlertDialog(Screen screen, String message) {
        // No title and no callback; the button label comes from the localization key dialog_ok.
        showAlertDialog(screen, null, message,
                Controller.getInstance().getLocalization().getLanguage("dialog_ok"), null);
    }

    @Override
    public void showAlertDialog(Screen screen, String title, String message, String buttonText, Runnable onButton) {
        Activity activity = screen.getUiScreen();
        // Both the button and cancelling the dialog run onButton, so the callback fires whether
        // the user taps or cancels.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, (d, w) -> run(onButton))
                .setOnCancelListener(d -> run(onButton))
                .show());
    }

    @Override
    public void showAlertDialog(Screen screen, String title, String message, String okText, Runnable onOk,
                                String cancelText, Runnable onCancel) {
        showAlertDialog(screen.getUiScreen(), title, message, okText, onOk, cancelText, onCancel);
    }

    @Override
    public void showAlertDialog(Activity activity, String title, String message, String okText, Runnable onOk,
                                String cancelText, Runnable onCancel) {
        // Cancelling is handled like the negative button, so onCancel runs in both cases.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, (d, w) -> run(onOk))
                .setNegativeButton(cancelText, (d, w) -> run(onCancel))
                .setOnCancelListener(d -> run(onCancel))
                .show());
    }

    @Override
    public void showEditTextDialog(Activity activity, String title, String text, boolean password, String okText,
                                   EditTextCallback callback, String cancelText, Runnable onCancel) {
        activity.runOnUiThread(() -> {
            EditText editText = new EditText(activity);
            editText.setSingleLine(true);
            if (password) {
                // Masks the entry; without this the field is plain single-line text.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            if (text != null) {
                editText.setText(text);
                // Places the cursor after the given text, e.g. at 5 for "hello".
                editText.setSelection(text.length());
            }
            // The text is read when OK is tapped; callback is called directly, not through run, so
            // it must not be null.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(editText)
                    .setPositiveButton(okText, (d, w) -> callback.onCallback(editText.getText().toString()))
                    .setNegativeButton(cancelText, (d, w) -> run(onCancel))
                    .setOnCancelListener(d -> run(onCancel))
                    .show();
        });
    }

    @Override
    public void showSingleChoiceDialog(Screen screen, String title, CharSequence[] choices, SingleChoiceCallback callback) {
        Activity activity = screen.getUiScreen();
        // Tapping an item passes its index, e.g. 0 for the first choice; there is no cancel
        // callback.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(choices, (d, which) -> callback.onChoice(which))
                .show());
    }

    @Override
    public ProgressDialogHandler showProgressDialog(Activity activity, ProgressDialogConfig config) {
        Handler main = new Handler(Looper.getMainLooper());
        // One-element array used as a mutable holder shared by the show and dismiss lambdas.
        ProgressDialog[] shown = new ProgressDialog[1];
        Runnable show = () -> {
            // A finishing activity gets no dialog, leaving shown[0] null.
            if (!activity.isFinishing()) {
                // Indeterminate and not cancelable, so only the returned handler closes it.
                shown[0] = ProgressDialog.show(activity, null, config.message, true, false);
            }
        };
        // With delayMillis 500, a dismiss within 500 ms cancels the show and nothing appears.
        main.postDelayed(show, config.delayMillis);
        // Dismiss is posted to the same main looper as show, so the two never overlap;
        // removeCallbacks drops a pending show, and clearing shown[0] makes a second dismiss do
        // nothing.
        return () -> main.post(() -> {
            main.removeCallbacks(show);
            if (shown[0] != null) {
                shown[0].dismiss();
                shown[0] = null;
            }
        });
    }
}
