package com.braritec.sharedprefseditor.gui.dialogs;

/**
 * Wraps the positive button's listener. On click it has
 * ConditionalOptOutDialog.optOutAndForwardPositive store the opt-out flag, so createIfDue stops
 * showing the prompt until its keys are cleared, and then it calls the wrapped listener if one was
 * given.
 */
final class OptOutListener
		implements AlertDialogFragment.OnButtonClickListener
{
	private final AlertDialogFragment.OnButtonClickListener listener;
	private final ConditionalOptOutDialog dialog;

	private OptOutListener(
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
		return new OptOutListener(dialog, clickListener);
	}

	@Override
	public void onClick(
			AlertDialogFragment dialog,
			int which)
	{
		this.dialog.optOutAndForwardPositive(listener, dialog, which);
	}
}
