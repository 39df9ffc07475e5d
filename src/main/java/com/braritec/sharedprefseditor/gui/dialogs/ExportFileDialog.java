/*
 * Lets the user pick a target folder and file name, then copies a file there. The folder field
 * starts at the app's external files folder; clicking it opens a directory picker through
 * FolderClickListener, and FolderSelectedListener writes the chosen path back. The Export button,
 * through ExportClickListener, calls exportFile, which joins the two fields and runs a
 * CopyFileTask. Setup goes through initWithFile rather than withActivity.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braritec.sharedprefseditor.pro.R;
import com.braritec.sharedprefseditor.tasks.CopyFileTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExportFileDialog
		extends AlertDialogFragment
{
	/**
	 * Create the dialog for exporting a file
	 *
	 * @param savedInstanceState
	 * Saved instance state
	 *
	 * @return The dialog
	 */
	@Override
	public Dialog onCreateDialog(
			Bundle savedInstanceState)
	{
		String exportFilePath = getArguments().getString("fileToExport");

		// Default target and start folder of the picker. The default name below is the optional
		// package name plus an underscore, then the time as dd-MM-yyyy_HH-mm-ss with US-locale
		// digits, another underscore, and the source's last path segment, e.g. a source ending in
		// /prefs.xml ends in _prefs.xml.
		final File deviceExportFolder = getContext().getExternalFilesDir(null);

		// Default filename
		String filename = (getArguments().containsKey("appPackageName") ? getArguments().getString("appPackageName") + "_" : "") + new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss", Locale.US).format(new Date()) + "_" + exportFilePath.substring(exportFilePath.lastIndexOf("/") + 1);

		ViewGroup root = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_export_file, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(root);
		builder.setTitle(R.string.dialog_exportFile_title);

		TextView description = root.findViewById(R.id.description);
		// The message string is parsed as HTML, so markup in it can format the file name.
		description.setText(Html.fromHtml(getString(R.string.dialog_exportFile_message, new File(exportFilePath).getName())));

		final EditText folder = root.findViewById(R.id.btnChooseFolder);
		folder.setOnKeyListener(null);
		// Prefilled with the default folder; a folder picked later overwrites it.
		folder.setText(deviceExportFolder.getAbsolutePath());
		folder.setOnClickListener(FolderClickListener.create(this, deviceExportFolder, folder));

		final EditText filenameEdit = root.findViewById(R.id.inpFileName);
		filenameEdit.setHint(R.string.dialog_exportFile_fileName);
		filenameEdit.setText(filename);

		builder.setPositiveButton(R.string.action_export, ExportClickListener.create(this, exportFilePath, folder, filenameEdit));

		return builder.create();
	}

	/**
	 * Always opens the picker at the default folder, not at the path now in the field. The cast
	 * requires the dialog's context to be a FragmentActivity.
	 */
	final void showFolderPicker(
			final File deviceExportFolder,
			final EditText folder,
			View view)
	{
		new FilePickerDialogFragment().initialize((FragmentActivity) getContext()).setInitialPath(deviceExportFolder).setPickDirectory(true).setOnDirectorySelectedListener(FolderSelectedListener.create(folder)).showDialog();
	}

	/**
	 * Static so FolderSelectedListener can update the field without a dialog reference.
	 */
	static void setPathText(
			EditText folder,
			File path)
	{
		folder.setText(path.getAbsolutePath());
	}

	final void exportFile(
			String exportFilePath,
			EditText folder,
			EditText filenameEdit,
			DialogInterface dialog,
			int which)
	{
		// Joins the two fields with the separator, e.g. folder /sdcard/x and name a.xml give
		// /sdcard/x/a.xml.
		String destPath = folder.getText() + File.separator + filenameEdit.getText();

		new CopyFileTask(this, exportFilePath, destPath).setSuccessMessage(R.string.tasks_exportFile_success).executeForceReload();
	}

	@Override
	public ExportFileDialog withActivity(
			FragmentActivity activity)
	{
		// Setup goes through initWithFile, which also stores the source path.
		throw new NoSuchMethodError();
	}

	public ExportFileDialog initWithFile(
			FragmentActivity activity,
			String filePath)
	{
		super.withActivity(activity);
		arguments.putString("fileToExport", filePath);

		return this;
	}

	/**
	 * Optional; when set, the default file name starts with the package name and an underscore.
	 */
	public ExportFileDialog setAppPackageName(
			String packageName)
	{
		arguments.putString("appPackageName", packageName);

		return this;
	}
}
