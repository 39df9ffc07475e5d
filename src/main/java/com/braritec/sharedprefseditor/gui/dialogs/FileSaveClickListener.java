/*
 * Save-button listener used when the dialog's target is not a String. It forwards the click to the
 * owner's saveFile, which copies the File and reports saved=true to the stored SaveListener only
 * when the copy is allowed.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

final class FileSaveClickListener implements AlertDialogFragment.OnButtonClickListener {

    private final SaveChangesDialogFragment owner;
    private final SaveChangesDialogFragment.SaveListener listener;

    private FileSaveClickListener(SaveChangesDialogFragment owner, SaveChangesDialogFragment.SaveListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public static AlertDialogFragment.OnButtonClickListener create(SaveChangesDialogFragment owner, SaveChangesDialogFragment.SaveListener listener) {
        return new FileSaveClickListener(owner, listener);
    }

    @Override
    public void onClick(final AlertDialogFragment alertDialog, final int which) {
        owner.saveFile(listener, alertDialog, which);
    }
}
