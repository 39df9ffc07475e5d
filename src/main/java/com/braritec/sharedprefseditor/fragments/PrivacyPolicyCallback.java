package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Holds no state, so one shared instance serves every about dialog.
 */
final class PrivacyPolicyCallback implements AlertDialogFragment.OnButtonClickListener {
    private static final PrivacyPolicyCallback INSTANCE = new PrivacyPolicyCallback();

    private PrivacyPolicyCallback() {
    }

    public static AlertDialogFragment.OnButtonClickListener get() {
        return INSTANCE;
    }

    @Override
    public void onClick(AlertDialogFragment source, int which) {
        // The dialog the button belongs to supplies the context for the privacy dialog.
        ShowAppsFragment.showPrivacyPolicy(source, which);
    }
}
