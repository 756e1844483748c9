package com.gallavio.client.auth.firebase;

import com.gallavio.client.customization.Customization;

/**
 * Hands out the Firebase sign-in wrapper.
 */
public class FirebaseSDKWrapperFactory {

    /**
     * The Firebase SDK is not part of this build: the wrapper returned is the stand-in, on which no
     * user is ever signed in.
     */
    public static FirebaseSDKWrapperI create(Customization customization) {
        return new FirebaseSDKWrapper();
    }
}
