/*
 * Adapts the dialog's list-item click to AlertDialogFragment.onItemClick. That method passes the
 * item index to the listener stored under "itemClickListener".
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.content.DialogInterface;

final class ItemClickListener implements DialogInterface.OnClickListener {

	private final AlertDialogFragment fragment;

	private ItemClickListener(AlertDialogFragment fragment) {
		this.fragment = fragment;
	}

	public static DialogInterface.OnClickListener create(AlertDialogFragment fragment) {
		return new ItemClickListener(fragment);
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		fragment.onItemClick(dialogInterface, which);
	}
}
