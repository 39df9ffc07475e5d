/*
 * Turns a dialog button press into a page change request. create binds the fragment, a tag and an
 * index, and onClick passes them with the dialog and the pressed button to onGoToPageConfirmed,
 * which decides what the press means.
 */
package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Dialog button handler bound to a tag and index; the owner receives the dialog and the pressed
 * button and decides whether the choice confirms anything.
 */
final class GoToPageDialogListener implements AlertDialogFragment.OnButtonClickListener {

	private final EditDatabaseFragment owner;
	private final int index;
	private final String tag;

	private GoToPageDialogListener(EditDatabaseFragment fragment, String tag, int index) {
		owner = fragment;
		this.tag = tag;
		this.index = index;
	}

	public static AlertDialogFragment.OnButtonClickListener create(EditDatabaseFragment fragment, String tag, int index) {
		return new GoToPageDialogListener(fragment, tag, index);
	}

	@Override
	public void onClick(AlertDialogFragment f, int button) {
		owner.onGoToPageConfirmed(tag, index, f, button);
	}
}
