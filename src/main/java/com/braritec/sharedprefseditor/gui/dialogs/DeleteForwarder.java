package com.braritec.sharedprefseditor.gui.dialogs;

/**
 * Listener for the Delete button that keeps the dialog and the caller's callback, which may be
 * null. On click it passes both, with the clicked dialog and button, to
 * DeleteFileDialog.deleteFile, which starts the deletion.
 */
final class DeleteForwarder
		implements AlertDialogFragment.OnButtonClickListener
{
	private final DeleteFileDialog.DeleteCallback callback;
	private final DeleteFileDialog dialog;

	private DeleteForwarder(
			DeleteFileDialog dialog,
			DeleteFileDialog.DeleteCallback callback)
	{
		this.dialog = dialog;
		this.callback = callback;
	}

	public static AlertDialogFragment.OnButtonClickListener create(
			DeleteFileDialog dialog,
			DeleteFileDialog.DeleteCallback callback)
	{
		return new DeleteForwarder(dialog, callback);
	}

	@Override
	public void onClick(
			AlertDialogFragment dialog,
			int which)
	{
		this.dialog.deleteFile(callback, dialog, which);
	}
}
