/*
 * STAND-IN for the Firebase sign-in service (the Firebase SDK is not available to this build).
 * No user is ever signed in: the sign-in intent is answered by nobody, no token is ever handed
 * out, and signing out does nothing.
 */
package com.gallavio.client.auth.firebase;

import android.app.Activity;
import android.content.Intent;

import io.reactivex.Single;

public class FirebaseSDKWrapper implements FirebaseSDKWrapperI {

    /**
     * Action of the sign-in intent; no activity of this app declares it.
     */
    public static final String ACTION_SIGN_IN = "com.gallavio.client.auth.firebase.SIGN_IN";

    @Override
    public boolean isUserLoggedIn() {
        return false;
    }

    @Override
    public Intent createAuthIntent(Activity activity) {
        return new Intent(ACTION_SIGN_IN).setPackage(activity.getPackageName());
    }

    @Override
    public int getSuccessResultCode() {
        return Activity.RESULT_OK;
    }

    @Override
    public Single<TokenInfo> getTokenForCurrentUser(boolean forceRefresh) {
        return Single.error(new IllegalStateException("Firebase stand-in: no user is signed in"));
    }

    @Override
    public void signOut() {
        // Nobody is signed in, so there is nothing to sign out.
    }
}
