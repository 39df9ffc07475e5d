/*
 * Adapts a DirectorySelectedListener to the button-click interface of AlertDialogFragment, so the
 * picker's select-directory button can report a choice. Each click goes, with the listener, to
 * FilePickerDialogFragment.onDirectoryClick, which reports the picker's current directory.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

/**
 * Forwards clicks on the select directory button to {@link FilePickerDialogFragment}.
 */
final class DirectorySelectedAdapter implements AlertDialogFragment.OnButtonClickListener {

    /**
     * May be null, since initialize installs this adapter with a null listener; onDirectoryClick
     * then skips the callback.
     */
    private final FilePickerDialogFragment.DirectorySelectedListener listener;

    private DirectorySelectedAdapter(FilePickerDialogFragment.DirectorySelectedListener listener) {
        this.listener = listener;
    }

    public static AlertDialogFragment.OnButtonClickListener create(final FilePickerDialogFragment.DirectorySelectedListener listener) {
        return new DirectorySelectedAdapter(listener);
    }

    @Override
    public void onClick(AlertDialogFragment alertDialogFragment, int which) {
        FilePickerDialogFragment.onDirectoryClick(listener, alertDialogFragment, which);
    }

}
