/*
 * Turns a dialog button press into a call on RowLongClickListener. The id given to create is kept
 * as index and passed, with the dialog and the pressed button, to onDeleteConfirmed, which decides
 * whether deletion goes ahead.
 */
package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Dialog button handler bound to one id; the owner gets the dialog and the pressed button and
 * decides whether deletion is confirmed.
 */
final class DeleteRowDialogListener implements AlertDialogFragment.OnButtonClickListener {

	private final EditDatabaseFragment.RowLongClickListener owner;
	private final int index;

	private DeleteRowDialogListener(EditDatabaseFragment.RowLongClickListener listener, int id) {
		owner = listener;
		index = id;
	}

	public static AlertDialogFragment.OnButtonClickListener create(EditDatabaseFragment.RowLongClickListener listener, int id) {
		return new DeleteRowDialogListener(listener, id);
	}

	@Override
	public void onClick(AlertDialogFragment f, int button) {
		owner.onDeleteConfirmed(index, f, button);
	}
}
