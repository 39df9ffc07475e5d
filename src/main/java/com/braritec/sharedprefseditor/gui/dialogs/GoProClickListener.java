/*
 * Stateless singleton that connects the Pro dialog's positive button to
 * ProUpgradeDialogFragment.openStore, which opens the store page of the Pro package.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

/**
 * Forwards clicks on the go Pro button to {@link ProUpgradeDialogFragment}.
 */
final class GoProClickListener implements AlertDialogFragment.OnButtonClickListener {

    /**
     * A single shared instance is enough because the listener keeps no state.
     */
    private static final GoProClickListener INSTANCE = new GoProClickListener();

    private GoProClickListener() {
    }

    public static AlertDialogFragment.OnButtonClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(AlertDialogFragment alertDialogFragment, int which) {
        ProUpgradeDialogFragment.openStore(alertDialogFragment, which);
    }

}
