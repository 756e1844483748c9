/*
 * STAND-IN for the app-store billing service, which is not part of this build. Purchasing a plan
 * always answers "not paid": no purchase ever completes.
 */
package com.gallavio.billing;

public class BillingClientStandIn {

    /**
     * @return whether the plan was paid for: always false
     */
    public static boolean purchasePlan() {
        return false;
    }
}
