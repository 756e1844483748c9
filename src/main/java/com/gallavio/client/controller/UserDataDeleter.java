package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;

import java.util.Collection;

/**
 * Deletes what the app stored for its user.
 */
public class UserDataDeleter {

    private static final String TAG_LOG = "UserDataDeleter";

    private final Controller controller;
    private final Collection<Table> tables;

    /**
     * @param tables the app's tables, emptied on reset
     */
    public UserDataDeleter(Controller controller, Collection<Table> tables) {
        this.controller = controller;
        this.tables = tables;
    }

    /**
     * Empties every table and resets the user preferences, saving the configuration.
     */
    public void resetUserData() {
        for (Table table : tables) {
            try {
                table.open();
                table.reset();
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot reset a table", e);
            } finally {
                table.close();
            }
        }
        Configuration configuration = controller.getConfiguration();
        configuration.resetUserPreferences();
        configuration.save();
    }
}
