/*
 * Reads a file as root by running cat on its escaped path; each output line becomes one entry of
 * the result list.
 */
package com.braritec.sharedprefseditor.tasks;

import android.support.v4.app.Fragment;

import com.braritec.sharedprefseditor.pro.R;

import java.util.List;

public class ReadFileTask extends RootCommandTask {
    String path;

    public ReadFileTask(final Fragment fragment, final String path) {
        super(fragment);
        this.path = path;
        this.showMessage(fragment.getString(R.string.tasks_loadingFile));
    }

    @Override
    protected List<String> doInBackground(final CommandCallback... commands) {
        return super.doInBackground(new CommandCallback("cat \"" + escapeForDoubleQuotes(this.path) + "\""));
    }
}
