package com.braritec.sharedprefseditor.pro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.braritec.sharedprefseditor.BaseActivity;
import com.braritec.sharedprefseditor.Logger;
import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;
import com.braritec.sharedprefseditor.general.intents.RateIntent;

/**
 * Runs a license check first. The root check starts only after the check reports a license.
 */
public class LicensedActivity extends BaseActivity {

    /**
     * The license checker.
     */
    public LicenseChecker licenseChecker;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // log the loading
        new Logger("CHEAT DROID PRO VERSION").log();
        // call the super method
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStartupChecks(Bundle savedInstanceState) {
        // if there is no noLicenceDialog shown, do regularly startup check, else skip it
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("noLicenceDialog");
        // While the unlicensed dialog is added, a new check is skipped. This keeps a recreated
        // activity from starting a second check behind that dialog.
        if (fragment != null && fragment.isAdded())
            return;

        // if the progress dialog is not showing, show it
        if (!getProgressDialogFragment().isAdded()) {
            // Flushing pending transactions first lets the show below apply against the current
            // fragment state.
            getSupportFragmentManager().executePendingTransactions();
            getProgressDialogFragment().setMessage(getString(R.string.tasks_licenseCheck));
            getProgressDialogFragment().show(getSupportFragmentManager(), "progressDialogFragment");
        }

        // check the license
        licenseChecker.checkLicense(savedInstanceState);
    }

    /**
     * Gets called after running the license check.
     *
     * @param savedInstanceState
     *         The previous state of the activity.
     * @param isLicensed
     *         <code>true</code>, if the app is licensed, else <code>false</code>.
     */
    public void onLicenseResult(Bundle savedInstanceState, boolean isLicensed) {
        // save the licence state
        licensed = isLicensed;

        // check if the fragment manager is not destroyed
        if (!getSupportFragmentManager().isDestroyed()) {
            // dismiss the progress dialog
            getProgressDialogFragment().dismissSafely();
            // Flushing applies the progress dialog changes before the root check or the unlicensed
            // dialog is shown. If the fragment manager is already destroyed, only licensed is
            // stored and nothing follows.
            getSupportFragmentManager().executePendingTransactions();
            // check if the licence is valid
            if (isLicensed) {
                // Only a passed check sets checkedForLicence. A failed one leaves it unset.
                checkedForLicence = true;
                // continue with the root check
                startRootCheck(savedInstanceState);
            } else {
                // else show a dialog to buy the app
                showUnlicensedDialog(savedInstanceState);
            }
        }
    }

    /**
     * Shows a dialog to buy the app, if it is unlicensed.
     */
    private void showUnlicensedDialog(final Bundle savedInstanceState) {
        // create a new dialog
        new AlertDialogFragment().withActivity(this).withTag("noLicenceDialog") // configure the dialog and show it
                .withTitle(R.string.dialog_unlicensed_title).withMessage(R.string.dialog_unlicensed_message)
                .withPositiveButton(R.string.dialog_unlicensed_buyNow, BuyNowClickListener.getInstance())
                .withNeutralButton(R.string.dialog_unlicensed_recheck, RecheckClickListener.create(this, savedInstanceState))
                .withNegativeButton(R.string.action_exit, ExitClickListener.getInstance()).showDialog().setCancelable(false);
    }

    /**
     * Opens the store page, then finishes the activity. which is ignored.
     */
    static void onBuyNowClick(AlertDialogFragment alertDialogFragment, int which) {
        // start the store
        new RateIntent(alertDialogFragment.getContext(), alertDialogFragment.getString(R.string.app_StorePackageNamePro)).openStore();
        // finish the activity
        alertDialogFragment.getActivity().finish();
    }

    /**
     * With a live fragment manager, the checks rerun in place. Otherwise the activity is finished
     * and restarted from its own intent. savedInstanceState is the bundle captured when the dialog
     * was built.
     */
    final void onRecheckClick(Bundle savedInstanceState, AlertDialogFragment alertDialogFragment, int which) {
        // check if the activity has a fragment manager
        if (getSupportFragmentManager() != null && !getSupportFragmentManager().isDestroyed()) {
            // dismiss the dialog and restart the licence and root check
            alertDialogFragment.dismiss();
            getSupportFragmentManager().executePendingTransactions();
            onStartupChecks(savedInstanceState);
        }
        // else restart the app an run the licence and root check
        else {
            FragmentActivity parentActivity = alertDialogFragment.getActivity();
            Intent intent = parentActivity.getIntent();
            // Transitions are suppressed before finish and again before the restart, so the
            // relaunch is not animated.
            parentActivity.overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            parentActivity.finish();
            parentActivity.overridePendingTransition(0, 0);
            parentActivity.startActivity(intent);
        }
    }

    static void onExitClick(AlertDialogFragment alertDialogFragment, int which) {
        // finish this activity
        alertDialogFragment.getActivity().finish();
    }

    /**
     * licenseChecker is dereferenced here, so it must be assigned before the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        // destroy the license checker
        licenseChecker.destroyChecker();
        // call the super method
        super.onDestroy();
    }

}
