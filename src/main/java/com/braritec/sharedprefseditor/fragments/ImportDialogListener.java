/*
 * Keeps the title and message of an import prompt until a button is pressed. onClick passes both,
 * with the dialog and the pressed button, to ShowFilesFragment.performImport, so the import runs
 * with the text captured when the dialog was built.
 */
package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Holds the title and message captured at creation and forwards them, with the dialog and pressed
 * button, to performImport.
 */
final class ImportDialogListener implements AlertDialogFragment.OnButtonClickListener {
    private final ShowFilesFragment fragment;
    private final String title;
    private final String message;

    private ImportDialogListener(ShowFilesFragment fragment, String title, String message) {
        this.fragment = fragment;
        this.title = title;
        this.message = message;
    }

    public static AlertDialogFragment.OnButtonClickListener create(ShowFilesFragment fragment, String title, String message) {
        return new ImportDialogListener(fragment, title, message);
    }

    @Override
    public void onClick(AlertDialogFragment dialog, int which) {
        fragment.performImport(title, message, dialog, which);
    }
}
