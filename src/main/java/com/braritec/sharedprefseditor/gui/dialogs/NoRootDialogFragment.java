package com.braritec.sharedprefseditor.gui.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.braritec.sharedprefseditor.pro.R;

/**
 * Dialog, shown if no root access has been found.
 */
public class NoRootDialogFragment extends AlertDialogFragment {

    /**
     * {@inheritDoc}
     */
    @Override
    public AlertDialogFragment withActivity(FragmentActivity activity) {
        // Every instance created through the base entry point is fully configured as the no-root
        // dialog.
        return buildNoRootDialog(activity);
    }

    /**
     * Configures the dialog to signal that there is no root access.
     *
     * @return <code>this</code>.
     */
    public NoRootDialogFragment buildNoRootDialog(FragmentActivity parentActivity) {
        // initialize the dialog builder
        super.withActivity(parentActivity);
        // set the parameters
        withTitle(R.string.dialog_noRoot_title);
        withMessage(parentActivity.getText(R.string.dialog_noRoot_message));
        withPositiveButton(R.string.dialog_noRoot_tryOneClickRoot, RootAffiliateClickListener.getInstance());
        withNegativeButton(R.string.action_close, null);
        // return the dialog
        return this;
    }

    /**
     * Opens app_rootAffiliateUrl_apk with ACTION_VIEW; which is ignored. startActivity throws
     * ActivityNotFoundException if no installed app handles the URL.
     */
    static void openRootAffiliate(AlertDialogFragment alertDialogFragment, int which) {
        alertDialogFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alertDialogFragment.getString(R.string.app_rootAffiliateUrl_apk))));
    }

}
