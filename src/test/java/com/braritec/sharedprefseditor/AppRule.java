package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.braritec.sharedprefseditor.pro.MainActivity_;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does and waits for the work it hands to other threads.
 */
public class AppRule {

    public ActivityController<MainActivity_> controller;
    public MainActivity_ activity;

    public MainActivity_ launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until the dialog fragment with this tag shows, and returns its dialog. */
    public AlertDialog dialog(String tag) {
        idleUntil(() -> fragment(tag) != null && fragment(tag).isResumed());
        return (AlertDialog) ((android.support.v4.app.DialogFragment) fragment(tag)).getDialog();
    }
}
