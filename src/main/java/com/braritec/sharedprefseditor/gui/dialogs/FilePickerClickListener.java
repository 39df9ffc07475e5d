/*
 * Routes taps on the picker's list items to the picker's onItemClick, which dispatches the tapped
 * index through the listener stored under "onFileSelectedListener".
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.content.DialogInterface;

/**
 * Forwards clicks on the listed entries to {@link FilePickerDialogFragment}.
 */
final class FilePickerClickListener implements DialogInterface.OnClickListener {

    private final FilePickerDialogFragment picker;

    private FilePickerClickListener(FilePickerDialogFragment picker) {
        this.picker = picker;
    }

    public static DialogInterface.OnClickListener create(FilePickerDialogFragment picker) {
        return new FilePickerClickListener(picker);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which indexes the picker's entry names, where index 0 is ".." whenever the listed
        // directory has a parent.
        picker.onItemClick(dialogInterface, which);
    }

}
