/*
 * Made through create for a ConditionalOptOutDialog and one inner listener; every button click is
 * routed to that dialog's optOutAndForwardNegative with the inner listener, the clicked dialog and
 * the button value.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

/**
 * Wraps the base negative button. Stores the opt-out flag, just like the positive button, then
 * forwards. The forwarded listener may be null.
 */
final class NeverOptOutListener
		implements AlertDialogFragment.OnButtonClickListener
{
	private final AlertDialogFragment.OnButtonClickListener listener;
	private final ConditionalOptOutDialog dialog;

	private NeverOptOutListener(
			ConditionalOptOutDialog dialog,
			AlertDialogFragment.OnButtonClickListener listener)
	{
		this.dialog = dialog;
		this.listener = listener;
	}

	public static AlertDialogFragment.OnButtonClickListener create(
			ConditionalOptOutDialog dialog,
			AlertDialogFragment.OnButtonClickListener clickListener)
	{
		return new NeverOptOutListener(dialog, clickListener);
	}

	@Override
	public void onClick(
			AlertDialogFragment dialog,
			int which)
	{
		// this.dialog is the owner stored at creation; the parameter dialog is the one that was
		// clicked.
		this.dialog.optOutAndForwardNegative(listener, dialog, which);
	}
}
