/*
 * Adapts a dialog button callback to ShowFilesFragment. create binds one fragment, and every click
 * goes to that fragment's onAdoptChangesConfirmed with the dialog and the button, which decides
 * what the press means.
 */
package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Holds no data of its own; any button press goes straight to onAdoptChangesConfirmed with the
 * dialog and button.
 */
final class AdoptChangesDialogListener implements AlertDialogFragment.OnButtonClickListener {
    private final ShowFilesFragment fragment;

    private AdoptChangesDialogListener(ShowFilesFragment fragment) {
        this.fragment = fragment;
    }

    public static AlertDialogFragment.OnButtonClickListener create(ShowFilesFragment fragment) {
        return new AdoptChangesDialogListener(fragment);
    }

    @Override
    public void onClick(AlertDialogFragment dialog, int which) {
        fragment.onAdoptChangesConfirmed(dialog, which);
    }
}
