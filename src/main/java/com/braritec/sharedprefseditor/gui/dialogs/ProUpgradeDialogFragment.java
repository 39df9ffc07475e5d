package com.braritec.sharedprefseditor.gui.dialogs;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.braritec.sharedprefseditor.pro.R;
import com.braritec.sharedprefseditor.general.intents.RateIntent;

/**
 * Dialog, to offer an upgrade to Cheat Droid Pro.
 */
public class ProUpgradeDialogFragment extends AlertDialogFragment {

    /**
     * {@inheritDoc}
     */
    @Override
    public AlertDialogFragment withActivity(FragmentActivity activity) {
        // Routing the base entry point here means every instance gets its title, message and both
        // buttons without a separate build call.
        return buildProDialog(activity);
    }

    /**
     * Configures the dialog to offer the Pro version.
     *
     * @return <code>this</code>.
     */
    public ProUpgradeDialogFragment buildProDialog(FragmentActivity parentActivity) {
        // initialize the dialog builder
        super.withActivity(parentActivity);
        // set the parameters
        withTitle(R.string.dialog_pro_title);
        withMessage(parentActivity.getText(R.string.dialog_pro_message));
        withPositiveButton(R.string.action_goPro, GoProClickListener.getInstance());
        withNegativeButton(R.string.action_close, null);
        // return the new builder
        return this;
    }

    /**
     * which is ignored. The store page opened is the one for the package name in
     * app_StorePackageNamePro.
     */
    static void openStore(AlertDialogFragment alertDialogFragment, int which) {
        // start a store
        new RateIntent(alertDialogFragment.getContext(), alertDialogFragment.getString(R.string.app_StorePackageNamePro)).openStore();
    }

    /**
     * Configures the dialog to offer the Pro version, with a subtitle in front of the message.
     *
     * @param isTrial
     *         Not used.
     *
     * @return <code>this</code>.
     */
    public ProUpgradeDialogFragment buildProDialogWithSubtitle(FragmentActivity parentActivity, boolean isTrial) {
        // initialize the dialog builder and build the default pro dialog
        buildProDialog(parentActivity);
        // set the parameters
        withMessage(TextUtils.concat(parentActivity.getText(R.string.dialog_pro_subtitle), parentActivity.getText(R.string.dialog_pro_message)));
        // isTrial has no effect. The message set by buildProDialog is replaced by the subtitle
        // followed by that same message, and the buttons are kept.
        return this;
    }

}
