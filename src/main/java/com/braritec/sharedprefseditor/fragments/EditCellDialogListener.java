/*
 * Carries the context of one cell edit from the moment its dialog is built until a button is
 * pressed. create stores the listener, the view, the ColumnKey and the id. onClick hands all four,
 * with the dialog and the button, to CellClickListener.onEditConfirmed, which then knows which
 * cell and column the answer belongs to.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Dialog button handler that keeps the view, column key and id captured when the dialog was built,
 * so the confirm handler receives them together with the pressed button.
 */
final class EditCellDialogListener implements AlertDialogFragment.OnButtonClickListener {

	private final EditDatabaseFragment.CellClickListener owner;
	private final int index;
	private final EditDatabaseFragment.ColumnKey handler;
	private final View view;

	private EditCellDialogListener(EditDatabaseFragment.CellClickListener listener, View retainedView, EditDatabaseFragment.ColumnKey key, int id) {
		owner = listener;
		view = retainedView;
		handler = key;
		index = id;
	}

	public static AlertDialogFragment.OnButtonClickListener create(EditDatabaseFragment.CellClickListener listener, View retainedView, EditDatabaseFragment.ColumnKey key, int id) {
		return new EditCellDialogListener(listener, retainedView, key, id);
	}

	@Override
	public void onClick(AlertDialogFragment f, int button) {
		owner.onEditConfirmed(view, handler, index, f, button);
	}
}
