package com.braritec.sharedprefseditor.gui.dialogs;

import android.view.View;
import android.widget.EditText;

import java.io.File;

/**
 * Click listener for the export folder field that keeps the default export folder and the field
 * itself. On click it asks ExportFileDialog.showFolderPicker to open a directory picker at that
 * folder, which writes the choice back into the field.
 */
final class FolderClickListener
		implements View.OnClickListener
{
	private final EditText pathField;
	private final File folder;
	private final ExportFileDialog dialog;

	private FolderClickListener(
			ExportFileDialog dialog,
			File deviceExportFolder,
			EditText folder)
	{
		this.dialog = dialog;
		this.folder = deviceExportFolder;
		this.pathField = folder;
	}

	public static View.OnClickListener create(
			ExportFileDialog dialog,
			File deviceExportFolder,
			EditText folder)
	{
		return new FolderClickListener(dialog, deviceExportFolder, folder);
	}

	@Override
	public void onClick(
			View v)
	{
		this.dialog.showFolderPicker(folder, pathField, v);
	}
}
