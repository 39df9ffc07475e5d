/*
 * Lists every regular file below a directory as root, one path per output line, by recursing into
 * subdirectories with a shell function. It sets no destroyAfterComplete, so its loader keeps the
 * list for redelivery.
 */
package com.braritec.sharedprefseditor.tasks;

import android.support.v4.app.Fragment;

import com.braritec.sharedprefseditor.pro.R;

import java.util.List;

public class ListFilesTask extends RootCommandTask {
    String directory;

    public ListFilesTask(final Fragment fragment, final String directory) {
        super(fragment);
        this.directory = directory;
        this.showMessage(fragment.getString(R.string.tasks_loadingFiles));
    }

    @Override
    protected List<String> doInBackground(final CommandCallback... commands) {
        // Entries that are neither a directory nor a regular file, such as an unmatched glob
        // pattern, fail both tests and print nothing.
        return super.doInBackground(
                new CommandCallback("recur() {" + "   for i in \"$1\"/*; do" + "       if [[ -d \"$i\" ]]; then" + "           recur \"$i\";" + "       elif [[ -f \"$i\" ]]; " + "then" + "           echo \"$i\";" + "       fi;" + "   done;" +
                        "};" + "recur \"" + escapeForDoubleQuotes(this.directory) + "\";"));
    }
}
