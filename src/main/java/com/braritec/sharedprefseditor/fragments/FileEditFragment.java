/*
 * Shows a text file in an EditText that starts read-only, can be switched into an edit mode, and
 * can be saved back to the same path. onCreate builds a read task for the "filePath" argument, and
 * onViewCreated sets the mode and runs that task. The first change in edit mode sets fileWasEdited
 * and refreshes the menu, which enables saving; a save that succeeds leaves edit mode. Going up
 * with unsaved edits opens a save dialog, whose answer comes back through SaveConfirmListener to
 * onConfirmResult. Line wrapping is switched by capping the view's width at the layout's width.
 */
package com.braritec.sharedprefseditor.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.braritec.sharedprefseditor.tasks.ReadFileTask;
import com.braritec.sharedprefseditor.tasks.SaveFileTask;
import com.braritec.sharedprefseditor.gui.dialogs.SaveChangesDialogFragment;
import com.braritec.sharedprefseditor.pro.R;

import java.io.File;
import java.util.List;

public class FileEditFragment extends BaseListFragment {

	EditText contentView;
	/**
	 * text is the baseline content from the last load or save, used to revert on discard;
	 * cachedContent holds the editor text captured in onSaveInstanceState, and is null outside
	 * edit mode.
	 */
	String filePath, text, cachedContent;
	TextWatcher textWatcher;
	boolean editMode = false;
	/**
	 * True once the text changes in the current edit session; it enables the save item and decides
	 * whether going up asks to save.
	 */
	boolean fileWasEdited = false;
	ReadFileTask fileLoader;
	boolean wrapLines = true;

	@Override
	protected String getTitle() {
		// Only the last path segment is used, so "a/b/settings.xml" gives the title
		// "settings.xml".
		return new File(filePath).getName();
	}

	@Override
	protected int getPrimaryColor() {
		return ContextCompat.getColor(getContext(), R.color.editFile_primary);
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		filePath = getArguments().getString("filePath");
		fileLoader = new ReadFileTask(this, filePath) {
			@Override
			protected void handleResult(List<String> result) {
				// Each line gets a trailing newline, so ["a","b"] builds "a\nb\n" and an empty
				// list builds "".
				FileEditFragment.this.text = "";
				for (String line : result) {
					FileEditFragment.this.text += line + "\n";
				}
				// Edits captured before recreation take precedence over the freshly read file.
				FileEditFragment.this.contentView.setText(FileEditFragment.this.cachedContent != null ? FileEditFragment.this.cachedContent : FileEditFragment.this.text);
				// Loading is no edit: the file counts as edited only when carried-over edits differ.
				FileEditFragment.this.fileWasEdited = FileEditFragment.this.cachedContent != null && !FileEditFragment.this.cachedContent.equals(FileEditFragment.this.text);
				super.handleResult(result);
			}
		};
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Reset first so that a state saved outside edit mode carries no stale edits into the next
		// load.
		cachedContent = null;
		if (editMode) {
			cachedContent = contentView.getText().toString();
		}
		super.onSaveInstanceState(outState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_edit_file, container, false);
		contentView = (EditText) layout.findViewById(R.id.contentView);
		return layout;
	}

	public void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);
		// Before the view exists, setWrapLines only stores the flag, so the width is applied here.
		setWrapLines(wrapLines);
		editMode = savedState != null ? savedState.getBoolean("editMode", editMode) : editMode;
		// enterEditMode makes the text editable; otherwise the view is forced read-only.
		if (editMode) enterEditMode();
		else exitEditMode();
		// Run last: handleResult writes into contentView, which exists only after onCreateView.
		fileLoader.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_edit_file, menu);
		// Save shows only in edit mode and is enabled only after a change; Edit shows only outside
		// edit mode.
		menu.findItem(R.id.action_save).setVisible(editMode);
		menu.findItem(R.id.action_save).setEnabled(fileWasEdited);
		menu.findItem(R.id.action_edit).setVisible(!editMode);
		MenuItem wrapLinesMenuItem = menu.findItem(R.id.action_toggleWrapLines);
		// The item offers the opposite of the current state: while wrapping, it reads "don't
		// wrap".
		if (wrapLines) {
			wrapLinesMenuItem.setTitle(getString(R.string.editFile_action_dontWrapLines));
			wrapLinesMenuItem.setIcon(R.drawable.ic_no_wrap);
		} else {
			wrapLinesMenuItem.setTitle(getString(R.string.editFile_action_wrapLines));
			wrapLinesMenuItem.setIcon(R.drawable.ic_wrap);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			// The editor text becomes the new baseline before the save task starts.
			text = contentView.getText().toString();
			new SaveFileTask(this, filePath, text) {
				@Override
				protected void handleResult(List<String> result) {
					// Edit mode ends only once the save task reports back, and only if it saved.
					if (!failed) FileEditFragment.this.exitEditMode();
					super.handleResult(result);
				}
			}.executeForceReload();
		} else if (item.getItemId() == R.id.action_edit) enterEditMode();
		else if (item.getItemId() == R.id.action_toggleWrapLines) {
			setWrapLines(!wrapLines);
		}
		// The base class is called for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}

	private void setWrapLines(final boolean wrap) {
		this.wrapLines = wrap;
		getActivity().supportInvalidateOptionsMenu();
		final ViewGroup view = (ViewGroup) getView();
		if (view != null) {
			// Waits for the next layout pass so that the layout's width is known, then removes
			// itself in a posted step so it applies once per toggle.
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Wrapping limits the text to the layout's width; otherwise Integer.MAX_VALUE
					// lets lines run on.
					contentView.setMaxWidth(wrap ? view.getWidth() : Integer.MAX_VALUE);
					view.post(() -> removeLayoutListener(view));
				}

				private void removeLayoutListener(ViewGroup layout) {
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
			view.requestLayout();
		}
	}

	private void enterEditMode() {
		editMode = true;
		// Changes are counted from the moment edit mode starts.
		fileWasEdited = false;
		contentView.setClickable(true);
		// exitEditMode clears the key listener, so a default one is taken from a new EditText.
		contentView.setKeyListener(new EditText(getContext()).getKeyListener());
		contentView.setCursorVisible(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		contentView.requestFocus();
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

			@Override
			public void afterTextChanged(Editable editable) {
				// The menu is refreshed only on the first change, not on every keystroke.
				if (!fileWasEdited) {
					fileWasEdited = true;
					FileEditFragment.this.getActivity().supportInvalidateOptionsMenu();
				}
			}
		};
		contentView.addTextChangedListener(textWatcher);
		getActivity().supportInvalidateOptionsMenu();
	}

	private void exitEditMode() {
		editMode = false;
		contentView.setClickable(false);
		// A null key listener together with TYPE_NULL blocks typing.
		contentView.setKeyListener(null);
		contentView.setCursorVisible(false);
		contentView.setFocusableInTouchMode(false);
		contentView.setInputType(InputType.TYPE_NULL);
		// Keeps the text multi-line after the input type is reset.
		contentView.setSingleLine(false);
		contentView.clearFocus();
		contentView.removeTextChangedListener(textWatcher);
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public boolean shouldShowUpButton() {
		// In edit mode the up press is consumed: with edits it opens the dialog, and without edits
		// it just leaves edit mode; only outside edit mode is the base class asked.
		if (editMode && fileWasEdited) {
			new SaveChangesDialogFragment().withPrefs(getActivity(), filePath, contentView.getText().toString())
					.withSaveListener(SaveConfirmListener.create(this)).showDialog();
		} else if (editMode) exitEditMode();
		else return super.shouldShowUpButton();
		return true;
	}

	/**
	 * Always leaves edit mode; false puts the baseline text back in the view, true makes the
	 * view's text the new baseline.
	 */
	final void onConfirmResult(DialogFragment dialog, boolean result) {
		exitEditMode();
		if (!result) {
			contentView.setText(text);
		} else text = contentView.getText().toString();
	}
}
