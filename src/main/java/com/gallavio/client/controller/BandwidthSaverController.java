package com.gallavio.client.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;

/**
 * Asks the user before big transfers over mobile data while the bandwidth saver is on.
 */
public class BandwidthSaverController {

    /**
     * A transfer to run once the bandwidth saver allows it.
     */
    public interface ContinueTask {

        /**
         * @param bwsCheckWasNeeded true when the user had to confirm the transfer
         */
        void run(boolean bwsCheckWasNeeded);

        /**
         * @return true when an item of the transfer is bigger than the size, in bytes
         */
        boolean transfersItemsBiggerThan(long size);
    }

    private final Configuration configuration;
    private final Customization customization;
    private final Localization localization;
    private final DisplayManager displayManager;

    public BandwidthSaverController(Controller controller) {
        this.configuration = controller.getConfiguration();
        this.customization = controller.getCustomization();
        this.localization = controller.getLocalization();
        this.displayManager = controller.getDisplayManager();
    }

    /**
     * Runs the task at once unless the bandwidth saver is on, the connection is mobile data and
     * the transfer is big (or alwaysAsk is set); then the task runs only if the user confirms.
     *
     * @param download  true for a transfer from the cloud
     * @param upload    true for a transfer to the cloud
     * @param alwaysAsk true to ask whatever the size of the items
     */
    public void performTaskUnderBandwidthSaverControl(Screen screen, ContinueTask task,
                                                      boolean download, boolean upload,
                                                      boolean alwaysAsk) {
        boolean checkNeeded = configuration.getBandwidthSaverStatus() != 0
                && isOverMobileData(screen.getUiScreen())
                && (alwaysAsk || task.transfersItemsBiggerThan(customization.getMaxAllowedFileSizeThresholdForBWS()));
        if (!checkNeeded) {
            task.run(false);
            return;
        }
        String key = upload && !download ? "bandwidth_saver_upload_question" : "bandwidth_saver_download_question";
        displayManager.askYesNoQuestion(screen, localization.getLanguage(key),
                () -> task.run(true), null, 0);
    }

    private static boolean isOverMobileData(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
