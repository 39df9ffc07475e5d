/*
 * Carries the activity and its state bundle into the unlicensed dialog's recheck button.
 * onRecheckClick then dismisses the dialog and reruns onStartupChecks with that bundle, or
 * restarts the activity when its fragment manager is gone.
 */
package com.braritec.sharedprefseditor.pro;

import android.os.Bundle;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Forwards clicks on the recheck button to {@link LicensedActivity}.
 */
final class RecheckClickListener implements AlertDialogFragment.OnButtonClickListener {

    private final LicensedActivity activity;
    /**
     * The same bundle that the license check received, passed back so the rerun starts from
     * identical state.
     */
    private final Bundle bundle;

    private RecheckClickListener(LicensedActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    public static AlertDialogFragment.OnButtonClickListener create(final LicensedActivity activity, final Bundle bundle) {
        return new RecheckClickListener(activity, bundle);
    }

    @Override
    public void onClick(AlertDialogFragment alertDialogFragment, int which) {
        activity.onRecheckClick(bundle, alertDialogFragment, which);
    }

}
