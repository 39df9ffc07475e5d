package com.braritec.sharedprefseditor.pro;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * This class runs {@link #checkLicense(Bundle)} in the background and the callback
 * {@link #onCheckResult(Bundle, boolean)} on the UI thread.<br>
 * It also binds the checker to its activity.
 */
public final class MainActivityLicenseChecker extends LicenseChecker {

    /**
     * Replaced on rebind; activity is derived from it.
     */
    private Context context;

    private MainActivityLicenseChecker(Context context) {
        this.context = context;
        // activity must be bound here, because checkLicense and onCheckResult use it.
        bindActivity();
    }

    /**
     * Creates a new license checker.
     *
     * @param context
     *         The {@link Context} to use.
     *
     * @return The created license checker.
     */
    public static MainActivityLicenseChecker create(Context context) {
        return new MainActivityLicenseChecker(context);
    }

    /**
     * Makes {@link #activity} to be the {@link #context} instance.
     */
    private void bindActivity() {
        // activity is left unchanged for other contexts, so only a LicensedActivity can receive
        // the result.
        if (context instanceof LicensedActivity)
            super.activity = (LicensedActivity)context;
        else
            Log.w("MainActivityCheckLicens", "Due to Context class " + context.getClass().getSimpleName() +
                    ", the @RootContext MainActivity won't be populated");
    }

    /**
     * Switches the context instance.<br>
     * This method will be called from the {@link MainActivity_}.
     *
     * @param activity
     *         The new {@link Context} to bind to.
     */
    public void rebind(Context activity) {
        // Called from MainActivity_ after a configuration change, so results reach the new
        // activity instead of the destroyed one.
        this.context = activity;
        // bind to the new activity
        bindActivity();
    }

    @Override
    void onCheckResult(final Bundle savedInstanceState, final boolean isLicensed) {
        // Posts the result to the UI thread with no delay, because onLicenseResult shows dialogs
        // and runs fragment transactions.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivityLicenseChecker.super.onCheckResult(savedInstanceState, isLicensed);
            }
        }, 0L);
    }

    @Override
    void checkLicense(final Bundle savedInstanceState) {
        // The check runs off the UI thread. Callers get no result from this call and must wait for
        // onCheckResult.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MainActivityLicenseChecker.super.checkLicense(savedInstanceState);
                } catch (Throwable exception) {
                    // Exceptions inside the check's try block are already reported as unlicensed.
                    // Anything else that escapes is passed to the default uncaught-exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

}
