/*
 * Stateless singleton for the unlicensed dialog's buy-now button; LicensedActivity.onBuyNowClick
 * opens the store page and then finishes the dialog's activity.
 */
package com.braritec.sharedprefseditor.pro;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Forwards clicks on the buy now button to {@link LicensedActivity}.
 */
final class BuyNowClickListener implements AlertDialogFragment.OnButtonClickListener {

    /**
     * Shared by every dialog, since the listener holds no fields.
     */
    private static final BuyNowClickListener INSTANCE = new BuyNowClickListener();

    private BuyNowClickListener() {
    }

    public static AlertDialogFragment.OnButtonClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(AlertDialogFragment alertDialogFragment, int which) {
        LicensedActivity.onBuyNowClick(alertDialogFragment, which);
    }

}
