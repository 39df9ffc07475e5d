/*
 * Passes the save dialog's answer unchanged to the owning FileEditFragment's onConfirmResult, and
 * keeps no other state.
 */
package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.dialogs.SaveChangesDialogFragment;

final class SaveConfirmListener implements SaveChangesDialogFragment.SaveListener {

	private final FileEditFragment owner;

	private SaveConfirmListener(FileEditFragment fragment) {
		owner = fragment;
	}

	public static SaveChangesDialogFragment.SaveListener create(FileEditFragment fragment) {
		return new SaveConfirmListener(fragment);
	}

	@Override
	public void onSaveResult(android.support.v4.app.DialogFragment dialog, boolean save) {
		owner.onConfirmResult(dialog, save);
	}
}
