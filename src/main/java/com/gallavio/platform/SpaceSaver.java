package com.gallavio.platform;

import android.content.Context;
import android.os.StatFs;

/**
 * Tells how much storage is left on the device.
 */
public class SpaceSaver {

    private final Context context;

    SpaceSaver(Context context) {
        this.context = context;
    }

    public SpaceSaverInfo computeSpaceSaverInfo() {
        return new SpaceSaverInfo(new StatFs(context.getFilesDir().getPath()).getAvailableBytes());
    }

    public static class SpaceSaverInfo {

        private final long space;

        SpaceSaverInfo(long space) {
            this.space = space;
        }

        /**
         * Bytes still free on the app's data storage.
         */
        public long getSpace() {
            return space;
        }
    }
}
