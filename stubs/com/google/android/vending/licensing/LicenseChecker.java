package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's checker: there is no licence server here, so every check is
 * refused.
 */
public class LicenseChecker {

    /** The reason handed to dontAllow: no licence server answered for this app. */
    public static final int NOT_LICENSED = 0;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Always refuses at once, unlike the library, which asks the server.
        callback.dontAllow(NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
