/*
 * Stored as the parcelable under "onFileSelectedListener", it hands the listener and the item
 * index back to the picker's onEntryClick. That method opens a sub-dialog for a directory or
 * reports a file.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

/**
 * Forwards a selected entry to {@link FilePickerDialogFragment}.
 */
final class FileSelectedAdapter implements AlertDialogFragment.OnButtonClickListener {

    /**
     * The picker whose current directory and entry names turn the index into a file.
     */
    private final FilePickerDialogFragment picker;
    /**
     * May be null, as initialize sets it so; files are then not reported, but directories still
     * open.
     */
    private final FilePickerDialogFragment.FileSelectedListener listener;

    private FileSelectedAdapter(FilePickerDialogFragment picker, FilePickerDialogFragment.FileSelectedListener listener) {
        this.picker = picker;
        this.listener = listener;
    }

    public static AlertDialogFragment.OnButtonClickListener create(final FilePickerDialogFragment picker, final FilePickerDialogFragment.FileSelectedListener listener) {
        return new FileSelectedAdapter(picker, listener);
    }

    @Override
    public void onClick(AlertDialogFragment alertDialogFragment, int which) {
        picker.onEntryClick(listener, alertDialogFragment, which);
    }

}
