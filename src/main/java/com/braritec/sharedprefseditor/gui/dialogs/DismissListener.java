/*
 * Forwards the dialog's dismiss event to the owning SaveChangesDialogFragment. onCreateDialog
 * installs it, and its onDialogDismissed pops the activity's back stack.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {

    private final SaveChangesDialogFragment owner;

    private DismissListener(SaveChangesDialogFragment owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnDismissListener create(SaveChangesDialogFragment owner) {
        return new DismissListener(owner);
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        owner.onDialogDismissed(dialogInterface);
    }
}
