/*
 * STAND-IN for the Firebase sign-in service (the Firebase SDK is not available to this build).
 * The sign-in intent is answered by the stand-in sign-in screen (standin.signin.SignInActivity,
 * declared in the manifest for ACTION_SIGN_IN); the ID token of the user signed in there is the
 * access token they entered, which the SAPI stand-in reads from the login field "accesstoken".
 */
package com.gallavio.client.auth.firebase;

import android.app.Activity;
import android.content.Intent;

import io.reactivex.Single;
import standin.signin.SignInActivity;

public class FirebaseSDKWrapper implements FirebaseSDKWrapperI {

    /**
     * Action of the sign-in intent.
     */
    public static final String ACTION_SIGN_IN = "com.gallavio.client.auth.firebase.SIGN_IN";

    @Override
    public boolean isUserLoggedIn() {
        return SignInActivity.signedInToken != null;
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
        String token = SignInActivity.signedInToken;
        if (token == null) {
            return Single.error(new IllegalStateException("Firebase stand-in: no user is signed in"));
        }
        return Single.just(new TokenInfo(token, "accesstoken"));
    }

    @Override
    public void signOut() {
        SignInActivity.signedInToken = null;
    }
}
