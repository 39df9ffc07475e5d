/*
 * Adapts the negative button's click to AlertDialogFragment.onNegativeClick. That method
 * dispatches to the listener stored under "negativeButtonListener", if any.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

	private final AlertDialogFragment fragment;

	private NegativeClickListener(AlertDialogFragment fragment) {
		this.fragment = fragment;
	}

	public static DialogInterface.OnClickListener create(AlertDialogFragment fragment) {
		return new NegativeClickListener(fragment);
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		fragment.onNegativeClick(dialogInterface, which);
	}
}
