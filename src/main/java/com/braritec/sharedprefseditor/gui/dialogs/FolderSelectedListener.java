package com.braritec.sharedprefseditor.gui.dialogs;

import android.widget.EditText;

import java.io.File;

/**
 * Receives the directory chosen in the folder picker and writes its absolute path into the export
 * dialog's folder field through ExportFileDialog.setPathText.
 */
final class FolderSelectedListener
		implements FilePickerDialogFragment.DirectorySelectedListener
{
	private final EditText pathField;

	private FolderSelectedListener(
			EditText folder)
	{
		this.pathField = folder;
	}

	public static FilePickerDialogFragment.DirectorySelectedListener create(
			EditText folder)
	{
		return new FolderSelectedListener(folder);
	}

	@Override
	public void onDirectorySelected(
			File directory)
	{
		ExportFileDialog.setPathText(pathField, directory);
	}
}
