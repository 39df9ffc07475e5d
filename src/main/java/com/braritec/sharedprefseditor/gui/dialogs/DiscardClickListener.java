/*
 * Negative-button listener for the save-changes dialog. It passes the click and the SaveListener
 * it was created with to SaveChangesDialogFragment.discardChanges, which reports saved=false.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

final class DiscardClickListener implements AlertDialogFragment.OnButtonClickListener {

    private final SaveChangesDialogFragment.SaveListener listener;

    private DiscardClickListener(SaveChangesDialogFragment.SaveListener listener) {
        this.listener = listener;
    }

    public static AlertDialogFragment.OnButtonClickListener create(SaveChangesDialogFragment.SaveListener listener) {
        return new DiscardClickListener(listener);
    }

    @Override
    public void onClick(final AlertDialogFragment alertDialog, final int which) {
        SaveChangesDialogFragment.discardChanges(listener, alertDialog, which);
    }
}
