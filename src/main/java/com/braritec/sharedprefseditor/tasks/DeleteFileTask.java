/*
 * Deletes one file as root by running rm on the escaped path, and destroys the loader when done.
 * It runs only through executeForceReload, and only when canDelete, which requires a license;
 * otherwise an upgrade dialog is shown. A toast reports success, or tasks_error when failed is
 * set.
 */
package com.braritec.sharedprefseditor.tasks;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.braritec.sharedprefseditor.BaseActivity;
import com.braritec.sharedprefseditor.gui.dialogs.ProUpgradeDialogFragment;
import com.braritec.sharedprefseditor.pro.R;

import java.util.List;

public class DeleteFileTask extends RootCommandTask {
    String path;

    public DeleteFileTask(final Fragment fragment, final String path) {
        super(fragment);
        this.path = path;
        this.showMessage(fragment.getString(R.string.tasks_deleteFile));
        this.setDestroyAfterComplete(true);
    }

    @Override
    protected List<String> doInBackground(final CommandCallback... commands) {
        // Any commands passed in are ignored, and the output lines of rm become the result.
        return super.doInBackground(new CommandCallback("rm \"" + escapeForDoubleQuotes(this.path) + "\""));
    }

    @Override
    protected void handleResult(final List<String> result) {
        Toast.makeText(this.getContext(), this.failed ? R.string.tasks_error : R.string.tasks_deleteFile_success, Toast.LENGTH_SHORT).show();
        super.handleResult(result);
    }

    @Override
    public void execute(final CommandCallback... commands) {
        // A cached result from initLoader would skip the rm, so a restart is forced.
        throw new NoSuchMethodError("No such method - always use executeForceReload to make sure that the file is really deleted.");
    }

    @Override
    public void executeForceReload(final CommandCallback... commands) {
        if (!this.canDelete()) {
            new ProUpgradeDialogFragment().buildProDialogWithSubtitle(this.getActivity(), true).showDialog();
        } else {
            super.executeForceReload(commands);
        }
    }

    public boolean canDelete() {
        return BaseActivity.isLicensed();
    }
}
