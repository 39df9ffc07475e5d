package com.braritec.sharedprefseditor.gui.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listener for the Export button that keeps the source path and the folder and file-name fields.
 * On click it hands them to ExportFileDialog.exportFile, which reads the fields at that moment, so
 * edits made up to the click are used.
 */
final class ExportClickListener
		implements DialogInterface.OnClickListener
{
	private final ExportFileDialog dialog;
	private final String sourcePath;
	private final EditText folderField;
	private final EditText fileNameField;

	private ExportClickListener(
			ExportFileDialog dialog,
			String exportFilePath,
			EditText folder,
			EditText filenameEdit)
	{
		this.dialog = dialog;
		this.sourcePath = exportFilePath;
		this.folderField = folder;
		this.fileNameField = filenameEdit;
	}

	public static DialogInterface.OnClickListener create(
			ExportFileDialog dialog,
			String exportFilePath,
			EditText folder,
			EditText filenameEdit)
	{
		return new ExportClickListener(dialog, exportFilePath, folder, filenameEdit);
	}

	@Override
	public void onClick(
			DialogInterface dialogInterface,
			int i)
	{
		this.dialog.exportFile(sourcePath, folderField, fileNameField, dialogInterface, i);
	}
}
