/*
 * Keeps the Dialog it was created for and, when that dialog is shown, calls
 * AlertDialogFragment.enableMessageLinks so links in the message become clickable.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

final class ShowListener implements DialogInterface.OnShowListener {

	private final Dialog dialog;

	private ShowListener(Dialog dialog) {
		this.dialog = dialog;
	}

	public static DialogInterface.OnShowListener create(Dialog dialog) {
		return new ShowListener(dialog);
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		AlertDialogFragment.enableMessageLinks(dialog, dialogInterface);
	}
}
