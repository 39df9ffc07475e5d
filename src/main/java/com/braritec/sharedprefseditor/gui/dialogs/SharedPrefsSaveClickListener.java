/*
 * Save-button listener chosen when the dialog's target is a String file path. It forwards the
 * click to the owner's saveSharedPrefs, which runs SaveFileTask and reports saved=true to the
 * stored SaveListener only when saving is allowed.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

final class SharedPrefsSaveClickListener implements AlertDialogFragment.OnButtonClickListener {

    private final SaveChangesDialogFragment owner;
    private final SaveChangesDialogFragment.SaveListener listener;

    private SharedPrefsSaveClickListener(SaveChangesDialogFragment owner, SaveChangesDialogFragment.SaveListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public static AlertDialogFragment.OnButtonClickListener create(SaveChangesDialogFragment owner, SaveChangesDialogFragment.SaveListener listener) {
        return new SharedPrefsSaveClickListener(owner, listener);
    }

    @Override
    public void onClick(final AlertDialogFragment alertDialog, final int which) {
        owner.saveSharedPrefs(listener, alertDialog, which);
    }
}
