package com.braritec.sharedprefseditor.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.braritec.sharedprefseditor.tasks.CopyFileTask;
import com.braritec.sharedprefseditor.tasks.SaveFileTask;
import com.braritec.sharedprefseditor.pro.R;

import java.io.File;

/**
 * Asks whether to save, discard or cancel. Save writes prefs when target is a file-path String
 * and otherwise copies a File. The save button's listener is chosen from target when the dialog is
 * built.
 */
public class SaveChangesDialogFragment extends AlertDialogFragment {

    public interface SaveListener {
        void onSaveResult(DialogFragment dialogFragment, boolean saved);
    }

    @Override
    public AlertDialogFragment withActivity(final FragmentActivity activity) {
        // Redirects to buildDialog, so withActivity also sets the title, message and all buttons.
        return buildDialog(activity);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnDismissListener(DismissListener.create(this));
        return dialog;
    }

    /**
     * Pops the back stack whenever this dismiss hook fires, whichever button closed the dialog.
     */
    void onDialogDismissed(DialogInterface dialogInterface) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * withActivity resets the arguments, and the save button depends on target. For that reason
     * withPrefs and withFile assign target before calling this.
     */
    public SaveChangesDialogFragment buildDialog(FragmentActivity activity) {
        super.withActivity(activity);
        withTitle(R.string.dialog_saveChanges_title);
        withMessage(R.string.dialog_saveChanges_message);
        withNeutralButton(R.string.action_cancel, null);
        withSaveListener(ActivityPopSaveListener.create(activity));
        return this;
    }

    static void popFragment(FragmentActivity activity, DialogFragment dialogFragment, boolean saved) {
        activity.getSupportFragmentManager().popBackStack();
    }

    private Object target;
    private String saveName;

    /**
     * A String target selects the SharedPreferences save path, with content as the text passed to
     * SaveFileTask.
     */
    public SaveChangesDialogFragment withPrefs(FragmentActivity activity, String filePath, String content) {
        target = filePath;
        saveName = content;
        buildDialog(activity);
        return this;
    }

    public SaveChangesDialogFragment withFile(FragmentActivity activity, File file, String destination) {
        target = file;
        saveName = destination;
        buildDialog(activity);
        return this;
    }

    public SaveChangesDialogFragment withSaveListener(SaveListener saveListener) {
        // A null target, as after a plain withActivity, is not a String and so gets the file path.
        if (target instanceof String)
            withPositiveButton(R.string.action_save, SharedPrefsSaveClickListener.create(this, saveListener));
        else
            withPositiveButton(R.string.action_save, FileSaveClickListener.create(this, saveListener));
        withNegativeButton(R.string.action_dontSave, DiscardClickListener.create(saveListener));
        return this;
    }

    @SuppressWarnings("unused")
    final void saveSharedPrefs(SaveListener saveListener, final AlertDialogFragment alertDialog, final int which) {
        // The listener is told only when saving is allowed. Otherwise nothing is reported from
        // here.
        SaveFileTask task = new SaveFileTask(this, (String)target, saveName);
        task.executeForceReload();
        if (task.canSave())
            saveListener.onSaveResult(alertDialog, true);
    }

    @SuppressWarnings("unused")
    final void saveFile(SaveListener saveListener, final AlertDialogFragment alertDialog, final int which) {
        CopyFileTask task = new CopyFileTask(this, ((File)target).getAbsolutePath(), saveName).setSuccessMessage(R.string.tasks_saveFile_success);
        task.executeForceReload();
        if (task.canCopy())
            saveListener.onSaveResult(alertDialog, true);
    }

    /**
     * Reports saved=false. The listener installed by buildDialog pops the back stack regardless.
     */
    @SuppressWarnings("unused")
    static void discardChanges(SaveListener saveListener, final AlertDialogFragment alertDialog, final int which) {
        saveListener.onSaveResult(alertDialog, false);
    }
}
