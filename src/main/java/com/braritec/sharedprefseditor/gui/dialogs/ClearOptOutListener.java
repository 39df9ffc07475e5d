package com.braritec.sharedprefseditor.gui.dialogs;

/**
 * Wraps the base neutral button. Clears the prompt's keys before forwarding, restarting the day
 * and launch counts. The forwarded listener may be null.
 */
final class ClearOptOutListener
		implements AlertDialogFragment.OnButtonClickListener
{
	private final AlertDialogFragment.OnButtonClickListener listener;
	private final ConditionalOptOutDialog dialog;

	private ClearOptOutListener(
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
		return new ClearOptOutListener(dialog, clickListener);
	}

	@Override
	public void onClick(
			AlertDialogFragment dialog,
			int which)
	{
		this.dialog.resetAndForward(listener, dialog, which);
	}
}
