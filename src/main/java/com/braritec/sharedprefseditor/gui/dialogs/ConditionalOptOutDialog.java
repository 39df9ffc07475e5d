/*
 * Shows a prompt only when it is due: the user has not opted out, at least daysUntilPrompt days
 * have passed since the stored first launch, and createIfDue has been called at least
 * launchCountLimit times. The opt-out flag, first-launch time and launch count live in
 * SharedPreferences, either the default file or a private file named through setDialogId. Each
 * button listener is wrapped so the keys are updated before the caller's listener runs: positive
 * stores optOut and neutral removes all three keys, and cancelling also removes them. initialize
 * must run before setDialogId and the int-resource button setters, since they read the activity it
 * sets.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.app.AlertDialog;

import com.braritec.sharedprefseditor.pro.R;

import java.util.Date;

public class ConditionalOptOutDialog
		extends AlertDialogFragment
{
	/**
	 * Defaults: no prompt before 3 days after the first launch or before the 10th counted launch.
	 * A value of 0 or less switches that check off.
	 */
	private int daysUntilPrompt = 3;
	private int launchCountLimit = 10;
	private SharedPreferences prefs;

	/**
	 * The with- overrides return this subclass for chaining and route through the set- methods,
	 * which add the opt-out wrappers to buttons.
	 */
	@Override
	public ConditionalOptOutDialog withTitle(
			int titleRes)
	{
		return setTitleRes(titleRes);
	}

	@Override
	public ConditionalOptOutDialog withActivity(
			FragmentActivity activity)
	{
		return initialize(activity);
	}

	@Override
	public ConditionalOptOutDialog withTitle(
			CharSequence title)
	{
		return setTitle(title);
	}

	@Override
	public ConditionalOptOutDialog withPositiveButton(
			CharSequence text,
			OnButtonClickListener clickListener)
	{
		return setPositiveButton(text, clickListener);
	}

	@Override
	public ConditionalOptOutDialog withMessage(
			int messageRes)
	{
		return setMessageRes(messageRes);
	}

	@Override
	public ConditionalOptOutDialog withMessage(
			CharSequence message)
	{
		return setMessage(message);
	}

	@Override
	public ConditionalOptOutDialog withNegativeButton(
			CharSequence text,
			OnButtonClickListener clickListener)
	{
		// The base negative button opts out.
		return setNegativeButton(text, clickListener);
	}

	@Override
	public ConditionalOptOutDialog withNeutralButton(
			CharSequence text,
			OnButtonClickListener clickListener)
	{
		// The base neutral button clears the prompt's keys.
		return setNeutralButton(text, clickListener);
	}

	@Override
	public Dialog onCreateDialog(
			Bundle savedInstanceState)
	{
		// The store is resolved again from the arguments because the field set by initialize or
		// setDialogId is not kept when the system recreates the fragment.
		String dialogId = getArguments().getString("dialogId");
		prefs = dialogId == null ? PreferenceManager.getDefaultSharedPreferences(getContext()) : getContext().getSharedPreferences(dialogId, Context.MODE_PRIVATE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		// Cancelling clears the prompt's keys, so days and launches are counted from scratch.
		builder.setOnCancelListener(CancelListener.forDialog(this));

		// Stores a start time if none exists, e.g. after a cancel or the neutral button removed
		// it, so the next day count starts from this showing.
		if (!prefs.contains("firstLaunchDate"))
		{
			SharedPreferences.Editor editor = prefs.edit().putLong("firstLaunchDate", new Date().getTime());
			commitEditor(editor);
		}

		return configureBuilder(builder).create();
	}

	void resetOptOut(
			DialogInterface dialog)
	{
		// Removes this prompt's own keys, not just optOut. Without a dialogId the store is the
		// default preferences file, whose other keys stay.
		SharedPreferences.Editor editor = prefs.edit().remove("firstLaunchDate").remove("launchCount").remove("optOut");
		commitEditor(editor);
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so
	 * reads right after it, as in createIfDue, see the new values.
	 */
	private void commitEditor(
			SharedPreferences.Editor editor)
	{
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	public ConditionalOptOutDialog initialize(
			FragmentActivity activity)
	{
		// Must come first, because the int-resource button setters below resolve their text
		// through the activity stored here.
		super.withActivity(activity);
		// Starts on the default preferences. setDialogId, called after this, switches to a private
		// file.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		// Set default texts
		withNegativeButton(R.string.dialog_conditionalOptOut_never, null);
		// "Not now" ends on the base neutral button. Its click clears the prompt's keys and restarts
		// the counts.
		withNeutralButton(R.string.dialog_conditionalOptOut_notNow, null);
		// Set default values
		setLaunchCountLimit(launchCountLimit);
		setDaysUntilPrompt(daysUntilPrompt);

		return this;
	}

	public ConditionalOptOutDialog setDialogId(
			String dialogId)
	{
		// Sets both the live field and the argument, so onCreateDialog picks the same file after
		// recreation.
		prefs = activity.getSharedPreferences(dialogId, Context.MODE_PRIVATE);
		arguments.putString("dialogId", dialogId);

		return this;
	}

	/**
	 * Days that must pass since the stored first launch.
	 */
	public ConditionalOptOutDialog setDaysUntilPrompt(
			int threshold)
	{
		this.daysUntilPrompt = threshold;

		return this;
	}

	/**
	 * Number of createIfDue calls needed before the prompt can show.
	 */
	public ConditionalOptOutDialog setLaunchCountLimit(
			int limit)
	{
		this.launchCountLimit = limit;

		return this;
	}

	@Override
	public ConditionalOptOutDialog withPositiveButton(
			int text,
			OnButtonClickListener clickListener)
	{
		return setPositiveButton(activity.getString(text), clickListener);
	}

	@Override
	public ConditionalOptOutDialog withNegativeButton(
			int text,
			OnButtonClickListener clickListener)
	{
		return setNegativeButton(activity.getString(text), clickListener);
	}

	public ConditionalOptOutDialog setPositiveButton(
			CharSequence text,
			OnButtonClickListener clickListener)
	{
		// The caller's listener, which may be null, is wrapped so a positive click first stores
		// optOut.
		super.withPositiveButton(text, OptOutListener.create(this, clickListener));

		return this;
	}

	final void optOutAndForwardPositive(
			OnButtonClickListener clickListener,
			AlertDialogFragment dialog,
			int which)
	{
		// Written before forwarding, so the forwarded listener already sees the opt-out in memory.
		SharedPreferences.Editor editor = prefs.edit().putBoolean("optOut", true);
		commitEditor(editor);

		if (clickListener != null)
			clickListener.onClick(dialog, which);
	}

	@Override
	public ConditionalOptOutDialog withNeutralButton(
			int text,
			OnButtonClickListener clickListener)
	{
		return setNeutralButton(activity.getString(text), clickListener);
	}

	public ConditionalOptOutDialog setNeutralButton(
			CharSequence text,
			OnButtonClickListener clickListener)
	{
		// Wrapped so a neutral click clears the keys before the caller's listener runs.
		super.withNeutralButton(text, ClearOptOutListener.create(this, clickListener));

		return this;
	}

	final void resetAndForward(
			OnButtonClickListener clickListener,
			AlertDialogFragment dialog,
			int which)
	{
		// Removing all three keys makes the next createIfDue count from 1, with that moment as the
		// first launch.
		SharedPreferences.Editor editor = prefs.edit().remove("firstLaunchDate").remove("launchCount").remove("optOut");
		commitEditor(editor);

		if (clickListener != null)
			clickListener.onClick(dialog, which);
	}

	public ConditionalOptOutDialog setNegativeButton(
			CharSequence text,
			OnButtonClickListener clickListener)
	{
		super.withNegativeButton(text, NeverOptOutListener.create(this, clickListener));

		return this;
	}

	final void optOutAndForwardNegative(
			OnButtonClickListener clickListener,
			AlertDialogFragment dialog,
			int which)
	{
		SharedPreferences.Editor editor = prefs.edit().putBoolean("optOut", true);
		commitEditor(editor);

		if (clickListener != null)
			clickListener.onClick(dialog, which);
	}

	public ConditionalOptOutDialog setTitle(
			CharSequence title)
	{
		super.withTitle(title);

		return this;
	}

	public ConditionalOptOutDialog setTitleRes(
			int title)
	{
		super.withTitle(title);

		return this;
	}

	public ConditionalOptOutDialog setMessage(
			CharSequence message)
	{
		super.withMessage(message);

		return this;
	}

	public ConditionalOptOutDialog setMessageRes(
			int message)
	{
		super.withMessage(message);

		return this;
	}

	/**
	 * Meant to run once per launch. It counts the launch even when the prompt is opted out or not
	 * yet due, and returns null instead of showing.
	 */
	public AlertDialogFragment createIfDue()
	{
		// Without a stored time, now is used and written back below, making this call the first
		// launch.
		Date firstLaunch = new Date(prefs.getLong("firstLaunchDate", new Date().getTime()));
		int launchCount = prefs.getInt("launchCount", 0);

		launchCount++;

		SharedPreferences.Editor editor = prefs.edit().putInt("launchCount", launchCount).putLong("firstLaunchDate", firstLaunch.getTime());
		commitEditor(editor);

		// For the day check below, with 3 days: two days after the first launch, now minus 3 days
		// lies one day before it, so isTooEarly holds; four days after, it does not.
		boolean isOptOut = prefs.getBoolean("optOut", false);
		// If no first-launch date is stored, now is stored as the first launch, so the dialog is
		// too early while days > 0. 3 days is 259,200,000 ms, and the 24L keeps this in long
		// arithmetic.
		boolean isTooEarly = daysUntilPrompt > 0 && new Date(new Date().getTime() - (daysUntilPrompt * 24L * 60 * 60 * 1000)).before(firstLaunch);
		// With a limit of 10, calls 1 to 9 give counts below 10; the 10th call passes.
		boolean isTooFewLaunches = launchCountLimit > 0 && launchCount < launchCountLimit;

		// Shows through the base showDialog only when all three checks pass; otherwise nothing is
		// shown and null is returned.
		return !isOptOut && !isTooEarly && !isTooFewLaunches ? super.showDialog() : null;
	}
}
