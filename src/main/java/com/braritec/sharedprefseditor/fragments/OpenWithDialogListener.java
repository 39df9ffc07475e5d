/*
 * Adapts the dialog's button callback to ShowFilesFragment; built only by create, it keeps the
 * fragment and name final and adds nothing but the forwarding call.
 */
package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Carries the name into the button callback so onOpenWithOptionSelected knows which entry the
 * dialog was opened for.
 */
final class OpenWithDialogListener implements AlertDialogFragment.OnButtonClickListener {
    private final ShowFilesFragment fragment;
    private final String name;

    private OpenWithDialogListener(ShowFilesFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }
    public static AlertDialogFragment.OnButtonClickListener create(ShowFilesFragment fragment, String name) {
        return new OpenWithDialogListener(fragment, name);
    }

    @Override
    public void onClick(AlertDialogFragment dialog, int which) {
        // which is the pressed button's value as the dialog reports it, passed on unchanged.
        fragment.onOpenWithOptionSelected(name,dialog, which);
    }
}
