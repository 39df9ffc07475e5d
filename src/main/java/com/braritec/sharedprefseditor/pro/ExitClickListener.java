/*
 * Stateless singleton for the unlicensed dialog's exit button; LicensedActivity.onExitClick
 * finishes the activity that shows the dialog.
 */
package com.braritec.sharedprefseditor.pro;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Forwards clicks on the exit button to {@link LicensedActivity}.
 */
final class ExitClickListener implements AlertDialogFragment.OnButtonClickListener {

    private static final ExitClickListener INSTANCE = new ExitClickListener();

    private ExitClickListener() {
    }

    public static AlertDialogFragment.OnButtonClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(AlertDialogFragment alertDialogFragment, int which) {
        // The dialog is not cancelable, so this button and buy-now are the paths that close the
        // activity.
        LicensedActivity.onExitClick(alertDialogFragment, which);
    }

}
