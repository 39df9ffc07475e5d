package com.braritec.sharedprefseditor.pro;

import android.os.Bundle;
import android.provider.Settings;

import com.braritec.sharedprefseditor.Logger;
import com.braritec.sharedprefseditor.Prefs;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * Checks the license of the app.
 */
public class LicenseChecker {

    /**
     * Salt, for license verification.
     */
    private static final byte[] salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * The Google License Checker.
     */
    com.google.android.vending.licensing.LicenseChecker checker;

    /**
     * The activity to run this license checker on.
     */
    LicensedActivity activity;

    /**
     * Checks if there is a valid license for this app with the {@link LicenseChecker#checker}. The result of this check
     * to be passed to the {@link LicenseChecker#onCheckResult(Bundle, boolean)} callback method.
     */
    void checkLicense(final Bundle savedInstanceState) {
        // log the license check
        new Logger("Checking for Licence...").log();

        // Any exception while setting up or starting the check is reported as unlicensed, so the
        // activity always receives a result. activity must be set before this runs.
        try {
            // initialize the license checking
            String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The device's ANDROID_ID keys Prefs.xorCipher and also the policy's stored data, so
            // both are tied to this device.
            Prefs.xorCipher.applyKey(deviceId);
            // ServerManagedPolicy caches the server's response, so later checks can be answered
            // from stored data.
            checker = new com.google.android.vending.licensing.LicenseChecker(activity,
                    new ServerManagedPolicy(activity, new AESObfuscator(salt, activity.getPackageName(), deviceId)),
                    "BASE64_PUBLIC_KEY_PLACEHOLDER");

            // check and save the license
            checker.checkAccess(new LicenseCheckerCallback() {
                // Each outcome calls onCheckResult exactly once. Denials and application errors
                // are both reported as unlicensed.
                @Override
                public void allow(int reason) {
                    new Logger("License Check Result = true, reason = " + reason).setLevel(Logger.LogLevel.INFO).log();
                    onCheckResult(savedInstanceState, true);
                }

                @Override
                public void dontAllow(int reason) {
                    new Logger("License Check Result = false, reason = " + reason).setLevel(Logger.LogLevel.INFO).log();
                    onCheckResult(savedInstanceState, false);
                }

                @Override
                public void applicationError(int errorCode) {
                    new Logger("License Check Result = false, errorCode = " + errorCode).setLevel(Logger.LogLevel.INFO).log();
                    onCheckResult(savedInstanceState, false);
                }

            });
        }
        // on error, report the app as unlicensed
        catch (Exception exception) {
            onCheckResult(savedInstanceState, false);
        }
    }

    /**
     * Destroys the {@link com.braritec.sharedprefseditor.pro.LicenseChecker}.
     */
    void destroyChecker() {
        // checker stays null if checkLicense never ran or failed before construction, so
        // destroying is a no-op then.
        if (checker != null)
            checker.onDestroy();
    }

    /**
     * Gets called after the {@link LicenseChecker#checker} returned a result about the validity of the license
     * ({@link #checkLicense(Bundle)}).
     *
     * @param savedInstanceState
     *         The previous state of the activity.
     * @param isLicensed
     *         <code>true</code>, if the app is licensed, else <code>false</code>.
     */
    void onCheckResult(Bundle savedInstanceState, boolean isLicensed) {
        // signal that the license has been checked
        activity.onLicenseResult(savedInstanceState, isLicensed);
    }

}
