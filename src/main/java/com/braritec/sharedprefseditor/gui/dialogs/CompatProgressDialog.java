/*
 * A progress dialog built on the support AlertDialog, with either a spinner layout or a horizontal
 * bar layout. Each setter writes straight to the ProgressBar once it exists; before onCreate has
 * inflated the layout, the setter only caches its value in a field. onCreate inflates the layout
 * for the current style, replays the cached values and only then lets AlertDialog build its
 * content. In the horizontal style every change posts one coalesced message to a Handler, which
 * redraws the count and percentage text from the bar's current values.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braritec.sharedprefseditor.pro.R;

import java.text.NumberFormat;

public class CompatProgressDialog
		extends AlertDialog
{
	/**
	 * Created only for the horizontal style. scheduleUpdate does nothing while it is null, so
	 * changes made before onCreate trigger no redraw.
	 */
	private Handler handler;
	private int progress;
	private int secondaryProgress;
	private int max;
	private boolean started;
	private ProgressBar progressBar;
	private CharSequence message;

	/**
	 * These fields hold values cached while progressBar is null, and onCreate replays them once.
	 * The two increments accumulate, so two calls of incrementProgress(5) before creation replay
	 * as one increment of 10.
	 */
	private boolean indeterminate;
	private int progressIncrement;
	private Drawable progressDrawable;
	private Drawable indeterminateDrawable;
	private int secondaryIncrement;

	// Style
	private int progressStyle = ProgressDialog.STYLE_SPINNER;

	// Number format style
	private TextView numberView;
	private NumberFormat percentFormat;
	private String progressFormat;
	private TextView messageView;
	private TextView percentView;

	public CompatProgressDialog(
			Context context)
	{
		super(context);
		initFormat();
	}

	private void initFormat()
	{
		// Formats progress and max as integers separated by a slash, e.g. 30 of 120 gives 30/120.
		progressFormat = "%1d/%2d";
		percentFormat = NumberFormat.getPercentInstance();
		// Percentages are shown whole: 30 of 120 is 0.25 and prints as 25%.
		percentFormat.setMaximumFractionDigits(0);
	}

	@Override
	protected void onCreate(
			Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view;
		if (progressStyle == ProgressDialog.STYLE_HORIZONTAL)
		{
			// The no-argument Handler binds to the looper of the thread running onCreate, so the
			// number and percent views are redrawn on that thread.
			handler = new Handler()
			{
				@Override
				public void handleMessage(
						Message msg)
				{
					super.handleMessage(msg);

					// Reads the bar rather than the cached fields, because the fields stop being
					// updated once the bar exists.
					int progress = progressBar.getProgress();
					int max = progressBar.getMax();
					if (progressFormat != null)
					{
						numberView.setText(String.format(progressFormat, progress, max));
					} else
					{
						numberView.setText("");
					}
					if (percentFormat != null)
					{
						double percent = (double) progress / (double) max;
						SpannableString tmp = new SpannableString(percentFormat.format(percent));
						tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						percentView.setText(tmp);
					} else
					{
						percentView.setText("");
					}
				}
			};

			view = inflater.inflate(R.layout.alert_dialog_progress_compat_horizontal, null);
			progressBar = view.findViewById(android.R.id.progress);
			numberView = view.findViewById(R.id.appCompatProgressDialog_number);
			percentView = view.findViewById(R.id.appCompatProgressDialog_percent);
			setView(view);
		} else
		{
			view = inflater.inflate(R.layout.alert_dialog_progress_compat, null);
			progressBar = view.findViewById(android.R.id.progress);
			messageView = view.findViewById(android.R.id.message);
			setView(view);
		}

		// Replays the cached state, skipping zero and negative values so the bar keeps its
		// defaults. Increments are applied after setProgress, so a cached progress of 10 plus a
		// cached increment of 5 ends at 15.
		if (max > 0)
			setMax(max);
		if (progress > 0)
			setProgress(progress);
		if (secondaryProgress > 0)
			setSecondaryProgress(secondaryProgress);
		if (progressIncrement > 0)
			incrementProgress(progressIncrement);
		if (secondaryIncrement > 0)
			incrementSecondaryProgress(secondaryIncrement);
		if (progressDrawable != null)
			setProgressDrawable(progressDrawable);
		if (indeterminateDrawable != null)
			setIndeterminateDrawable(indeterminateDrawable);
		if (message != null)
			setMessage(message);
		// Applied unconditionally, so a dialog never told otherwise is made determinate.
		setIndeterminate(indeterminate);
		// Forces a first redraw so the number and percent views are filled even when nothing was
		// replayed.
		scheduleUpdate();

		// Runs last because AlertDialog builds its layout from the view set above during its own
		// onCreate.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		started = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		started = false;
	}

	public void setProgress(
			int value)
	{
		// Before the bar exists the value is only cached, and onCreate's replay applies it.
		if (progressBar != null)
		{
			progressBar.setProgress(value);
			scheduleUpdate();
		} else
			progress = value;
	}

	public void setSecondaryProgress(
			int secondaryProgress)
	{
		if (progressBar != null)
		{
			progressBar.setSecondaryProgress(secondaryProgress);
			scheduleUpdate();
		} else
			this.secondaryProgress = secondaryProgress;
	}

	public void setMax(
			int max)
	{
		if (progressBar != null)
		{
			progressBar.setMax(max);
			scheduleUpdate();
		} else
		{
			this.max = max;
		}
	}

	/**
	 * Before the bar exists, diffs add up in progressIncrement; afterwards they go straight to the
	 * bar.
	 */
	public void incrementProgress(
			int diff)
	{
		if (progressBar != null)
		{
			progressBar.incrementProgressBy(diff);
			scheduleUpdate();
		} else
		{
			this.progressIncrement += diff;
		}
	}

	public void incrementSecondaryProgress(
			int diff)
	{
		if (progressBar != null)
		{
			progressBar.incrementSecondaryProgressBy(diff);
			scheduleUpdate();
		} else
		{
			this.secondaryIncrement += diff;
		}
	}

	public void setProgressDrawable(
			Drawable drawable)
	{
		if (progressBar != null)
			progressBar.setProgressDrawable(drawable);
		else
			this.progressDrawable = drawable;
	}

	public void setIndeterminateDrawable(
			Drawable drawable)
	{
		if (progressBar != null)
			progressBar.setIndeterminateDrawable(drawable);
		else
			this.indeterminateDrawable = drawable;
	}

	public void setIndeterminate(
			boolean indeterminate)
	{
		if (progressBar != null)
			progressBar.setIndeterminate(indeterminate);
		else
			this.indeterminate = indeterminate;
	}

	@Override
	public void setMessage(
			CharSequence message)
	{
		// messageView is only looked up for the spinner layout, so the horizontal style puts the
		// text into AlertDialog's own message area.
		if (progressBar != null)
		{
			if (progressStyle == ProgressDialog.STYLE_HORIZONTAL)
			{
				super.setMessage(message);
			} else
			{
				messageView.setText(message);
			}
		} else
		{
			this.message = message;
		}
	}

	/**
	 * Returns the spinner layout's text once it exists. Otherwise it returns the cached field,
	 * which after creation in the horizontal style still holds the message cached before onCreate.
	 */
	public CharSequence getMessage()
	{
		if (messageView != null)
			return messageView.getText();

		return message;
	}

	private void scheduleUpdate()
	{
		// The hasMessages check coalesces updates, so ten setProgress calls before the handler
		// runs still cause a single redraw.
		if (progressStyle == ProgressDialog.STYLE_HORIZONTAL && handler != null && !handler.hasMessages(0))
			handler.sendEmptyMessage(0);
	}
}
