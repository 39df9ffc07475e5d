/*
 * Writes text content to a file as root with one echo command per line: the first line truncates
 * the file with > and the rest append with >>. Before writing, the worker thread may step through
 * progress messages with pauses, and it asks the main thread to trigger an ad; errors there are
 * logged and reported, and the save goes on. It runs only through executeForceReload when canSave
 * allows it, has no cancel button, destroys its loader when done and always ends with a toast.
 */
package com.braritec.sharedprefseditor.tasks;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.braritec.sharedprefseditor.BaseActivity;
import com.braritec.sharedprefseditor.Logger;
import com.braritec.sharedprefseditor.Prefs;
import com.braritec.sharedprefseditor.gui.ads.Ads;
import com.braritec.sharedprefseditor.gui.dialogs.ProUpgradeDialogFragment;
import com.braritec.sharedprefseditor.pro.R;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;
import java.util.Locale;

public class SaveFileTask extends RootCommandTask {
    String destination;
    String content;
    boolean adEnabled;

    public SaveFileTask(final Fragment fragment, final String destination, final String content) {
        super(fragment);
        this.destination = destination;
        this.content = content;
        this.showMessage(fragment.getString(R.string.tasks_saveFile));
        // With cancelable false, the dialog gets no cancel button.
        this.setCancelable(false);
        this.setDestroyAfterComplete(true);
    }

    @Override
    protected List<String> doInBackground(final CommandCallback... commands) {
        try {
            final boolean showAd = Ads.shouldShowAd("saveFileTask", 2);
            if (showAd) {
                this.showMessage(this.fragment.getString(R.string.tasks_saveFile_fp1));
                Thread.sleep(350L);
                this.showMessage(this.fragment.getString(R.string.tasks_saveFile));
                Thread.sleep(650L);
                this.showMessage(this.fragment.getString(R.string.tasks_saveFile_fp2));
                Thread.sleep(500L);
            }
            // Posted whether or not showAd is true; the result is stored in adEnabled.
            this.getActivity().runOnUiThread(this::triggerAd);
            if (showAd) {
                Thread.sleep(1000L);
            }
        } catch (Exception e) {
            new Logger("error showing ad in SaveFileTask").log();
            FirebaseCrash.report(e);
        }
        // Accepts both \n and \r\n. Example: "a\r\nb\n" gives ["a", "b"], because split drops
        // trailing empty strings; empty content gives [""], so one empty echo is written.
        final String[] lines = this.content.split("\\r?\\n");

        final String[] echoCommands = new String[lines.length];
        int i = 0;
        for (final String line : lines) {
            // Example: for i = 0 the command is echo "a" > "dest", and for i = 1 it is echo "b" >>
            // "dest".
            echoCommands[i] = "echo \"" + escapeForDoubleQuotes(line) + "\" " + ((i == 0) ? ">" : ">>") + " \""
                    + escapeForDoubleQuotes(this.destination) + "\"";
            i++;
        }
        // All echoes go into one CommandCallback, so the shell runs them as a single command and
        // notifies once.
        return super.doInBackground(new CommandCallback(echoCommands));
    }

    final void triggerAd() {
        // When the stored count is a multiple of 4, for example 0, 4 or 8, the three codes are
        // combined; otherwise only defaultCodeA is passed.
        this.adEnabled = Ads.showAdForTrigger("saveFileTask", 2, (Prefs.getInt("ad_saveFileTask") % 4 == 0) ? (Ads.defaultCodeC | Ads.defaultCodeB |
                Ads.defaultCodeA) : Ads.defaultCodeA);
    }

    @Override
    protected void handleResult(final List<String> result) {
        Toast.makeText(this.getContext(), this.failed ? R.string.tasks_error : R.string.tasks_saveFile_success, Toast.LENGTH_SHORT).show();
        super.handleResult(result);
    }

    @Override
    public void execute(final CommandCallback... commands) {
        // A cached result from initLoader would skip the write, so a restart is forced.
        throw new NoSuchMethodError("No such method - always use executeForceReload to make sure that the file is really saved.");
    }

    @Override
    public void executeForceReload(final CommandCallback... commands) {
        if (!this.canSave()) {
            new ProUpgradeDialogFragment().buildProDialogWithSubtitle(this.getActivity(), true).showDialog();
        } else {
            super.executeForceReload(commands);
        }
    }

    public boolean canSave() {
        // The path check ignores case. Example: "/data/data/x/Shared_Prefs/a.xml" passes without a
        // license, while "/sdcard/a.xml" needs one.
        return this.destination.toLowerCase(Locale.US).contains("/shared_prefs/") || BaseActivity.isLicensed();
    }
}
