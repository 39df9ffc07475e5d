/*
 * Copies one file to another path as root by running a single cat with output redirection, through
 * RootCommandTask, with both paths escaped for double quotes. It runs only through
 * executeForceReload, which checks canCopy and shows an upgrade dialog instead when the copy is
 * not allowed. Afterwards a toast is chosen from failed and successMessageRes, and the loader is
 * destroyed.
 */
package com.braritec.sharedprefseditor.tasks;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.braritec.sharedprefseditor.BaseActivity;
import com.braritec.sharedprefseditor.gui.dialogs.ProUpgradeDialogFragment;
import com.braritec.sharedprefseditor.pro.R;

import java.util.List;
import java.util.Locale;

public class CopyFileTask extends RootCommandTask {
    String source;
    String destination;
    /**
     * -1 means no success toast. Any resource id above -1 shows one; a failure always shows one.
     */
    int successMessageRes = -1;

    public CopyFileTask(final Fragment fragment, final String source, final String destination) {
        super(fragment);
        this.source = source;
        this.destination = destination;
        // The constructor runs on the main thread, so the dialog text is set directly and is shown
        // when the task starts.
        this.showMessage(fragment.getString(R.string.tasks_saveFile));
        this.setDestroyAfterComplete(true);
    }

    /**
     * Any commands passed in are ignored; the command is built from source and destination.
     */
    @Override
    protected List<String> doInBackground(final CommandCallback... commands) {
        return super.doInBackground(new CommandCallback("cat \"" + escapeForDoubleQuotes(this.source) + "\" > \""
                + escapeForDoubleQuotes(this.destination) + "\""));
    }

    public CopyFileTask setSuccessMessage(final int message) {
        this.successMessageRes = message;
        return this;
    }

    @Override
    protected void handleResult(final List<String> result) {
        // handleResult also runs for a canceled task, so this toast is shown before super sends it
        // on to handleCancel.
        if (this.failed || this.successMessageRes > -1) {
            Toast.makeText(this.getContext(), this.failed ? R.string.tasks_error : this.successMessageRes, Toast.LENGTH_SHORT).show();
        }
        super.handleResult(result);
    }

    @Override
    public void execute(final CommandCallback... commands) {
        // execute could deliver a cached result without copying, so only executeForceReload is
        // allowed.
        throw new NoSuchMethodError("No such method - always use executeForceReload to make sure that the file is really copied.");
    }

    @Override
    public void executeForceReload(final CommandCallback... commands) {
        if (!this.canCopy()) {
            new ProUpgradeDialogFragment().buildProDialogWithSubtitle(this.getActivity(), true).showDialog();
        } else {
            super.executeForceReload(commands);
        }
    }

    // Without a license, saves and imports must target a shared_prefs file and exports must read from one.
    public boolean canCopy() {
        // Example: with successMessageRes = tasks_saveFile_success, the destination
        // "/sdcard/a.xml" and no license, the first clause is false, so the result is false. With
        // successMessageRes = -1, both clauses are true, so any copy is allowed.
        return ((this.successMessageRes != R.string.tasks_saveFile_success && this.successMessageRes != R.string.tasks_importFile_success)
                || this.destination.toLowerCase(Locale.US).contains("/shared_prefs/"))
                && (this.successMessageRes != R.string.tasks_exportFile_success || this.source.toLowerCase(Locale.US).contains("/shared_prefs/"))
                || BaseActivity.isLicensed();
    }
}
