/*
 * Wires views and saved state through the AndroidAnnotations notifier. onCreate registers this
 * fragment as listener and restores fields, and onCreateView keeps the root view for findViewById.
 * onViewCreated fires onViewChanged, which fills tableLayout and pageControls. onDestroyView
 * clears these references, and onSaveInstanceState writes listState, currentTable, currentPage and
 * dbEdited under the keys restoreState reads back.
 */
package com.braritec.sharedprefseditor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.braritec.sharedprefseditor.pro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds view lookup and state saving to EditDatabaseFragment; keys written in onSaveInstanceState
 * must match those read in restoreState.
 */
public final class EditDatabaseFragment_ extends EditDatabaseFragment implements HasViews, OnViewChangedListener {
	private View view;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	public void onCreate(Bundle savedState) {
		// This fragment's notifier is made current so the registration in init lands on
		// it, then the previous one is put back.
		final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
		// Runs before super.onCreate so the restored table, page and edit flag are already set
		// when the base class starts.
		this.init(savedState);
		super.onCreate(savedState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * Returns null before onCreateView and after onDestroyView.
	 */
	public View findViewById(int id) {
		return this.view == null ? null : this.view.findViewById(id);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// Keeps whatever view the base class creates; if that is null, every findViewById call
		// returns null as well.
		this.view = super.onCreateView(inflater, container, savedState);
		return this.view;
	}

	public void onDestroyView() {
		super.onDestroyView();
		this.view = null;
		// Cleared with the view so the fragment keeps no references into a destroyed hierarchy.
		this.tableLayout = null;
		this.pageControls = null;
	}

	private void init(Bundle savedState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.restoreState(savedState);
	}

	public void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);
		// Runs after the base class so listeners look up the table and navigation views in a
		// finished layout.
		this.onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		this.tableLayout = ((TableLayout) hasViews.findViewById(R.id.tableView));
		// A missing id yields null here, and a view of another type throws ClassCastException.
		this.pageControls = ((LinearLayout) hasViews.findViewById(R.id.navigationView));
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("listViewState", this.listState);
		outState.putString("currentTable", this.currentTable);
		outState.putInt("currentTablePage", this.currentPage);
		outState.putBoolean("dbWasEdited", this.dbEdited);
	}

	private void restoreState(Bundle savedState) {
		// A null bundle means a fresh start and leaves the defaults; absent keys read as null, 0
		// or false.
		if (savedState != null) {
			this.listState = savedState.getParcelable("listViewState");
			this.currentTable = savedState.getString("currentTable");
			this.currentPage = savedState.getInt("currentTablePage");
			this.dbEdited = savedState.getBoolean("dbWasEdited");
		}
	}
}
