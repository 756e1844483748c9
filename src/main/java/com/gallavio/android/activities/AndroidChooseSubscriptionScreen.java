package com.gallavio.android.activities;

import android.os.Bundle;

import co.movistar.cloud.R;

import com.gallavio.billing.BillingClientStandIn;
import com.gallavio.client.controller.Controller;
import com.gallavio.util.Log;

import io.reactivex.Completable;

/**
 * The plan a user without a subscription must buy (402 at login, or the startup flow's purchase
 * phase). Only a completed purchase goes on with the startup flow; otherwise the user stays here.
 */
public class AndroidChooseSubscriptionScreen extends ScreenBasicFragmentActivity {

    private static final String TAG_LOG = "AndroidChooseSubscriptionScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actchoosesubscription);
        findViewById(R.id.subscription_buy).setOnClickListener(v -> buy());
    }

    private void buy() {
        if (!BillingClientStandIn.purchasePlan()) {
            Controller.getInstance().getDisplayManager().showMessage(this, getString(R.string.subscription_not_paid));
            return;
        }
        showNextScreenInFlow(true, Completable.complete(),
                error -> Log.error(TAG_LOG, "Cannot go on after the purchase", error));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.CHOOSE_SUBSCRIPTION_SCREEN_ID;
    }
}
