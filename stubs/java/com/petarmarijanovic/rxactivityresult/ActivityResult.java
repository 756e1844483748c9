// Stand-in for com.petarmarijanovic:rx-activity-result (class
// com.petarmarijanovic.rxactivityresult.ActivityResult), which no registry here serves.
package com.petarmarijanovic.rxactivityresult;

import android.app.Activity;
import android.content.Intent;

/**
 * The result code and data an started activity returned.
 */
public class ActivityResult {

    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public boolean isOk() {
        return resultCode == Activity.RESULT_OK;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * The returned Intent; null when the activity set none.
     */
    public Intent getData() {
        return data;
    }
}
