/*
 * Moves the root check off the UI thread. checkRoot hands the base class's check to the
 * AndroidAnnotations background executor, and the result is posted back to the UI thread before it
 * reaches the bound activity. setContext can swap that activity, so a late result reaches the
 * current one.
 */
package com.braritec.sharedprefseditor;

import android.content.Context;
import android.os.Bundle;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Runs the root check in the background and its result on the UI thread, bound to the activity
 * that is current.
 */
public final class ContextRootChecker extends RootAccessChecker {

    private ContextRootChecker(Context context) {
        setContext(context);
    }

    public static ContextRootChecker create(Context context) {
        return new ContextRootChecker(context);
    }

    /**
     * Binds the checker to the new activity after a configuration change.
     */
    public void setContext(Context context) {
        // Any other kind of Context leaves the previously bound activity in place.
        if (context instanceof BaseActivity)
            activity = (BaseActivity) context;
    }

    @Override
    void checkRoot(final Bundle savedInstanceState) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                ContextRootChecker.super.checkRoot(savedInstanceState);
            }
        });
    }

    @Override
    void onCheckResult(final Bundle savedInstanceState, final boolean hasRootAccess) {
        UiThreadExecutor.runTask("", () -> ContextRootChecker.super.onCheckResult(savedInstanceState, hasRootAccess), 0L);
    }
}
