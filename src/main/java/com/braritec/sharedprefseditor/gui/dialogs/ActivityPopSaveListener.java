package com.braritec.sharedprefseditor.gui.dialogs;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Default save listener installed by buildDialog. It keeps the activity it was built with and pops
 * that back stack whatever the save result.
 */
final class ActivityPopSaveListener implements SaveChangesDialogFragment.SaveListener {

    private final FragmentActivity activity;

    private ActivityPopSaveListener(FragmentActivity activity) {
        this.activity = activity;
    }

    public static SaveChangesDialogFragment.SaveListener create(FragmentActivity activity) {
        return new ActivityPopSaveListener(activity);
    }

    @Override
    public void onSaveResult(final DialogFragment dialogFragment, final boolean saved) {
        SaveChangesDialogFragment.popFragment(activity, dialogFragment, saved);
    }
}
