/*
 * Wires FileEditFragment's editor view and saved state through the AndroidAnnotations notifier.
 * init registers the fragment in onCreate and restores listState, cachedContent, editMode,
 * fileWasEdited and wrapLines. onCreateView keeps the root view for findViewById, and
 * onViewCreated fires onViewChanged to look up contentView. onDestroyView releases the views, and
 * onSaveInstanceState writes the five fields back.
 */
package com.braritec.sharedprefseditor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.braritec.sharedprefseditor.pro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds view lookup and state saving to FileEditFragment; keys written in onSaveInstanceState must
 * match restoreState, and "editMode" is also read in FileEditFragment.onViewCreated.
 */
public final class FileEditFragment_ extends FileEditFragment implements HasViews, OnViewChangedListener {
	private View view;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	public void onCreate(Bundle savedState) {
		final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
		// Runs before super.onCreate with this fragment's notifier current, so the listener
		// registers here and restored fields are set before the base class starts.
		this.init(savedState);
		super.onCreate(savedState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * Goes through the stored root view, so it gives null before onCreateView and after
	 * onDestroyView.
	 */
	public View findViewById(int id) {
		return this.view == null ? null : this.view.findViewById(id);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		this.view = super.onCreateView(inflater, container, savedState);
		return this.view;
	}

	public void onDestroyView() {
		super.onDestroyView();
		this.view = null;
		// Dropped with the view so no destroyed view is kept.
		this.contentView = null;
	}

	private void init(Bundle savedState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.restoreState(savedState);
	}

	public void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);
		this.onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A missing id yields null, and a view of another type throws ClassCastException.
		this.contentView = ((EditText) hasViews.findViewById(R.id.contentView));
	}

	public void onSaveInstanceState(Bundle outState) {
		// super runs first because it refreshes cachedContent from the editor.
		super.onSaveInstanceState(outState);
		outState.putParcelable("listViewState", this.listState);
		outState.putString("contentCache", this.cachedContent);
		outState.putBoolean("editMode", this.editMode);
		outState.putBoolean("fileWasEdited", this.fileWasEdited);
		outState.putBoolean("wrapLines", this.wrapLines);
	}

	private void restoreState(Bundle savedState) {
		// A null bundle leaves the defaults; absent keys read as null or false.
		if (savedState != null) {
			this.listState = savedState.getParcelable("listViewState");
			this.cachedContent = savedState.getString("contentCache");
			this.editMode = savedState.getBoolean("editMode");
			this.fileWasEdited = savedState.getBoolean("fileWasEdited");
			this.wrapLines = savedState.getBoolean("wrapLines");
		}
	}
}
