package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Holds the opt-out state from when the dialog was built, so each dialog needs its own instance.
 */
final class OptOutCallback implements AlertDialogFragment.OnButtonClickListener {
    private final boolean optedOut;

    private OptOutCallback(boolean optedOut) {
        this.optedOut = optedOut;
    }

    public static AlertDialogFragment.OnButtonClickListener create(boolean optedOut) {
        return new OptOutCallback(optedOut);
    }

    @Override
    public void onClick(AlertDialogFragment source, int which) {
        ShowAppsFragment.setAnalyticsOptOut(optedOut, source, which);
    }
}
