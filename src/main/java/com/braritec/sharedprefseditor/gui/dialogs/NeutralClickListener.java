/*
 * Adapts the neutral button's click to AlertDialogFragment.onNeutralClick. That method dispatches
 * to the listener stored under "neutralButtonListener", if any.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener {

	private final AlertDialogFragment fragment;

	private NeutralClickListener(AlertDialogFragment fragment) {
		this.fragment = fragment;
	}

	public static DialogInterface.OnClickListener create(AlertDialogFragment fragment) {
		return new NeutralClickListener(fragment);
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		fragment.onNeutralClick(dialogInterface, which);
	}
}
