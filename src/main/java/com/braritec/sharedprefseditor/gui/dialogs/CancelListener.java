package com.braritec.sharedprefseditor.gui.dialogs;

import android.content.DialogInterface;

/**
 * Cancelling clears the dialog's own preference keys, so the day and launch counts start over.
 */
final class CancelListener
		implements DialogInterface.OnCancelListener
{
	private final ConditionalOptOutDialog dialog;

	private CancelListener(
			ConditionalOptOutDialog dialog)
	{
		this.dialog = dialog;
	}

	public static DialogInterface.OnCancelListener forDialog(
			ConditionalOptOutDialog dialog)
	{
		return new CancelListener(dialog);
	}

	@Override
	public void onCancel(
			DialogInterface dialog)
	{
		this.dialog.resetOptOut(dialog);
	}
}
