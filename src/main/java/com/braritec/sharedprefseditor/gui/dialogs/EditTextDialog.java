/*
 * Shows a dialog with one text field. The setters store its initial text, raw input type and
 * accepted characters as arguments, and onCreateDialog applies them when it builds the field. The
 * field carries a fixed id, which getInputText uses to read the typed text back from the shown
 * dialog.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braritec.sharedprefseditor.pro.R;
import com.braritec.sharedprefseditor.utils.DisplayUtils;

public class EditTextDialog
		extends AlertDialogFragment
{
	EditText editText;

	@Override
	public EditTextDialog withActivity(
			FragmentActivity activity)
	{
		return initialize(activity);
	}

	@Override
	public Dialog onCreateDialog(
			Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LinearLayout.LayoutParams matchWrapLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		editText = new AppCompatEditText(getContext());
		editText.setLayoutParams(matchWrapLayout);
		// The fixed id lets getInputText find the field, and lets Android save and restore its
		// text with the view state.
		editText.setId(R.id.dialog_editText_editTextView);
		if (arguments.containsKey("text"))
			editText.setText(getArguments().getCharSequence("text"));
		if (arguments.containsKey("rawInputType"))
			editText.setRawInputType(getArguments().getInt("rawInputType"));
		// DigitsKeyListener limits typing to the given characters, e.g. "0123456789." allows only
		// digits and a dot.
		if (arguments.containsKey("acceptedKeys"))
			editText.setKeyListener(DigitsKeyListener.getInstance(getArguments().getString("acceptedKeys")));

		LinearLayout content = new LinearLayout(getActivity());
		content.setLayoutParams(matchWrapLayout);
		content.setPadding(DisplayUtils.dpToPx(getActivity(), 8), 0, DisplayUtils.dpToPx(getActivity(), 8), 0);
		content.addView(editText);

		builder.setView(content);

		return configureBuilder(builder).create();
	}

	public EditTextDialog initialize(
			FragmentActivity activity)
	{
		super.withActivity(activity);

		return this;
	}

	public EditTextDialog setText(
			CharSequence text)
	{
		arguments.putCharSequence("text", text);

		return this;
	}

	public EditTextDialog setRawInputType(
			int inputType)
	{
		// Raw input type, such as an InputType class flag, which chooses the soft keyboard without
		// changing how the text is shown.
		arguments.putInt("rawInputType", inputType);

		return this;
	}

	public EditTextDialog setAcceptedKeys(
			String keys)
	{
		arguments.putString("acceptedKeys", keys);

		return this;
	}

	/**
	 * Reads from the created dialog, so this works only after onCreateDialog has run, e.g. inside
	 * a button listener.
	 */
	public String getInputText()
	{
		return ((EditText) getDialog().findViewById(R.id.dialog_editText_editTextView)).getText().toString();
	}
}
