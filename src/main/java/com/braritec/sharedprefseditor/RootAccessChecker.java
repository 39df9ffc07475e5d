/*
 * Runs the root check on the calling thread. checkRoot asks RootShell whether access is given and
 * passes the answer through onCheckResult to the activity's onRootResult, so activity must be set
 * before a check starts.
 */
package com.braritec.sharedprefseditor;

import android.os.Bundle;

import com.stericson.RootShell.RootShell;

/**
 * Checks whether the root shell can be used. The result goes to
 * {@link RootAccessChecker#onCheckResult(Bundle, boolean)}.
 */
public class RootAccessChecker {

    /**
     * The activity to run this root checker on.
     */
    BaseActivity activity;

    void checkRoot(Bundle savedInstanceState) {
        new Logger("Checking for root access...").log();
        onCheckResult(savedInstanceState, RootShell.isAccessGiven());
    }

    void onCheckResult(Bundle savedInstanceState, boolean hasRootAccess) {
        activity.onRootResult(savedInstanceState, hasRootAccess);
    }
}
