/*
 * Confirms deleting one file and, when Delete is pressed, runs a DeleteFileTask on its path
 * through DeleteForwarder. The dialog is set up with initWithFile, which stores the path and fills
 * the title, message and both buttons. setDeleteCallback then sets the Delete button again, this
 * time carrying the callback.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.support.v4.app.FragmentActivity;

import com.braritec.sharedprefseditor.pro.R;
import com.braritec.sharedprefseditor.tasks.DeleteFileTask;

import java.io.File;
import java.util.List;

public class DeleteFileDialog
		extends AlertDialogFragment
{
	String filePath;

	@Override
	public DeleteFileDialog withActivity(
			FragmentActivity activity)
	{
		// Blocks setup without a path; initWithFile is the entry point.
		throw new NoSuchMethodError();
	}

	public DeleteFileDialog initWithFile(
			FragmentActivity activity,
			String path)
	{
		super.withActivity(activity);
		this.filePath = path;

		withTitle(R.string.dialog_deleteFile_title);
		withMessage(activity.getString(R.string.dialog_deleteFile_message, new File(path).getName()));

		// Installs the Delete button with no callback, so the button exists even if
		// setDeleteCallback is never called.
		setDeleteCallback(null);
		withNegativeButton(R.string.action_cancel, null);

		return this;
	}

	public DeleteFileDialog setDeleteCallback(
			DeleteCallback deleteCallback)
	{
		withPositiveButton(R.string.action_delete, DeleteForwarder.create(this, deleteCallback));

		return this;
	}

	final void deleteFile(
			final DeleteCallback deleteCallback,
			AlertDialogFragment dialog,
			int which)
	{
		DeleteFileTask deleteFileTask = new DeleteFileTask(dialog, filePath)
		{
			@Override
			protected void handleResult(
					List<String> output)
			{
				// The callback fires only if deleting is allowed and ran, and a callback was given.
				if (canDelete() && !failed && deleteCallback != null)
					deleteCallback.onDelete();

				super.handleResult(output);
			}
		};

		deleteFileTask.executeForceReload();
	}

	public interface DeleteCallback
	{
		void onDelete();
	}
}
