/*
 * Adapts the positive button's click to AlertDialogFragment.onPositiveClick. That method
 * dispatches to the listener stored under "positiveButtonListener", if any.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {

	private final AlertDialogFragment fragment;

	private PositiveClickListener(AlertDialogFragment fragment) {
		this.fragment = fragment;
	}

	public static DialogInterface.OnClickListener create(AlertDialogFragment fragment) {
		return new PositiveClickListener(fragment);
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		fragment.onPositiveClick(dialogInterface, which);
	}
}
