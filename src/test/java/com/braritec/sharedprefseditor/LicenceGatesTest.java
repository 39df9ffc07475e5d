/*
 * Checks the gates that the unlicensed state puts on file work. With BaseActivity.licensed
 * cleared, a delete ends in the go-pro dialog and its store link, and the task checks allow
 * saving, importing and exporting only for a shared_prefs file. A refused save still shows a
 * dialog and leaves the file as it was. A separate test slows the root shell so a loading task's
 * progress dialog can be caught and cancelled.
 */
package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.braritec.sharedprefseditor.fragments.ShowFilesFragment_;
import com.braritec.sharedprefseditor.gui.Rows;
import com.braritec.sharedprefseditor.pro.R;
import com.braritec.sharedprefseditor.tasks.CopyFileTask;
import com.braritec.sharedprefseditor.tasks.DeleteFileTask;
import com.braritec.sharedprefseditor.tasks.SaveFileTask;
import com.stericson.RootShell.RootShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Job 8: saving, copying and deleting need the licence; and a task's progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class LicenceGatesTest extends AppDataFixture {

    @Test
    public void withoutTheLicenceDeletingShowsGoProAndRunsNothing() {
        showFiles();
        // The flag is cleared only once the list is up, so only the delete runs unlicensed.
        BaseActivity.licensed = false;
        Rows.action(app.list(ShowFilesFragment_.class), "settings.xml", "Delete");
        AlertDialog delete = app.dialog("AlertDialogFragment");
        // Confirming the delete is what brings the go-pro dialog, taken as the next
        // AlertDialogFragment after this one.
        AppRule.click(delete, DialogInterface.BUTTON_POSITIVE);
        AlertDialog goPro = app.next("AlertDialogFragment", delete);
        assertEquals(app.activity.getString(R.string.dialog_pro_title), ((TextView) goPro.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        AppRule.click(goPro, DialogInterface.BUTTON_POSITIVE);
        // The store link ends with the pro package id from resources.
        assertTrue(shadowOf(app.activity).getNextStartedActivity().getDataString().endsWith("id=" + app.activity.getString(R.string.app_StorePackageNamePro)));
        // The file is still there, so nothing was deleted.
        assertTrue(new File(dataDir, "shared_prefs/settings.xml").exists());
    }

    @Test
    public void withoutTheLicenceOnlySharedPrefsAreSavedImportedAndExported() throws Exception {
        showFiles();
        Fragment files = app.current();
        String prefs = new File(dataDir, "shared_prefs/settings.xml").getPath(), notes = new File(dataDir, "files/notes.txt").getPath();
        BaseActivity.licensed = false;
        // Saving is allowed only for the shared_prefs path: 131 passes and 132, for notes.txt,
        // fails.
        assertTrue(new SaveFileTask(files, prefs, "x").canSave());
        assertFalse(new SaveFileTask(files, notes, "x").canSave());
        // A copy passes when its shared_prefs end matches its message: importing into
        // settings.xml, or exporting from it.
        assertTrue(new CopyFileTask(files, "/sdcard/a", prefs).setSuccessMessage(R.string.tasks_importFile_success).canCopy());
        assertFalse(new CopyFileTask(files, "/sdcard/a", notes).setSuccessMessage(R.string.tasks_importFile_success).canCopy());
        assertTrue(new CopyFileTask(files, prefs, "/sdcard/a").setSuccessMessage(R.string.tasks_exportFile_success).canCopy());
        assertFalse(new CopyFileTask(files, notes, "/sdcard/a").setSuccessMessage(R.string.tasks_exportFile_success).canCopy());
        // With the save-success message, a copy into notes.txt is refused just like an import into
        // it.
        assertFalse(new CopyFileTask(files, "/sdcard/a", notes).setSuccessMessage(R.string.tasks_saveFile_success).canCopy());
        // Delete is refused even for the shared_prefs file.
        assertFalse(new DeleteFileTask(files, prefs).canDelete());

        // The refused save still runs and ends in a dialog; the read below proves the seeded text
        // was not overwritten.
        new SaveFileTask(files, notes, "x").executeForceReload();
        AppRule.idleUntil(() -> app.fragment("AlertDialogFragment") != null);
        assertEquals("first line\nsecond line\n", new String(Files.readAllBytes(new File(notes).toPath()), "UTF-8"));

        // Setting the flag lifts all three gates for the same notes.txt.
        BaseActivity.licensed = true;
        assertTrue(new SaveFileTask(files, notes, "x").canSave());
        assertTrue(new CopyFileTask(files, notes, "/sdcard/a").setSuccessMessage(R.string.tasks_exportFile_success).canCopy());
        assertTrue(new DeleteFileTask(files, prefs).canDelete());
    }

    /** The progress dialog's own message, beside the alert's hidden one. */
    static String message(AlertDialog progress) {
        // The lookup starts from the progress bar's parent, because a lookup on the whole dialog
        // would reach the alert's hidden message.
        return ((TextView) ((android.view.View) progress.findViewById(android.R.id.progress).getParent()).findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aTaskShowsItsMessageAndCancelGoesBack() throws Exception {
        // The script sleeps 2 seconds before handing its arguments to bash, so every root command
        // stays busy long enough to catch the progress dialog.
        File slowShell = data.newFile("slowsh");
        Files.write(slowShell.toPath(), "#!/bin/bash\nsleep 2\nexec /bin/bash \"$@\"\n".getBytes("UTF-8"));
        slowShell.setExecutable(true);
        app.launchLicensed();
        Rows.action(app.list(com.braritec.sharedprefseditor.fragments.ShowAppsFragment_.class), "Notes", "Show files");
        app.list(ShowFilesFragment_.class);
        // The slow shell is set only after the file list is up, so only loading settings.xml is
        // slowed.
        RootShell.shellPath = slowShell.getPath();
        AppRule.tap(app.list(ShowFilesFragment_.class), "settings.xml");
        AlertDialog progress = app.dialog("progressDialogFragment");
        assertEquals(app.activity.getString(R.string.tasks_loadingFile), message(progress));
        // The neutral button cancels; the message switches to the canceling text before the editor
        // is left.
        progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(app.activity.getString(R.string.tasks_canceling), message(progress));
        // Cancelling ends back on the file list, not in the editor.
        AppRule.idleUntil(() -> app.current() instanceof ShowFilesFragment_);
        app.settle();
    }
}
