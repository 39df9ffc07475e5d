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
public final class TableFragment extends EditDatabaseFragment implements HasViews, OnViewChangedListener {
	private View view;
	private final OnViewChangedNotifier presenter = new OnViewChangedNotifier();

	public void onCreate(Bundle savedState) {
		// This fragment's notifier is made current so the registration in initPresenter lands on
		// it, then the previous one is put back.
		final OnViewChangedNotifier root = OnViewChangedNotifier.replaceNotifier(this.presenter);
		// Runs before super.onCreate so the restored table, page and edit flag are already set
		// when the base class starts.
		this.initPresenter(savedState);
		super.onCreate(savedState);
		OnViewChangedNotifier.replaceNotifier(root);
	}

	/**
	 * Returns null before onCreateView and after onDestroyView.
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
		// Cleared with the view so the fragment keeps no references into a destroyed hierarchy.
		this.tableLayout = null;
		this.pageControls = null;
	}

	private void initPresenter(Bundle savedState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.restoreState(savedState);
	}

	public void onViewCreated(View finder, Bundle savedState) {
		super.onViewCreated(finder, savedState);
		// Runs after the base class so listeners look up the table and navigation views in a
		// finished layout.
		this.presenter.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		this.tableLayout = ((TableLayout) finder.findViewById(R.id.tableView));
		this.pageControls = ((LinearLayout) finder.findViewById(R.id.navigationView));
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("listViewState", this.listState);
		outState.putString("currentTable", this.currentTable);
		outState.putInt("currentTablePage", this.currentPage);
		outState.putBoolean("dbWasEdited", this.dbEdited);
	}

	private void restoreState(Bundle savedState) {
		if (savedState != null) {
			this.listState = savedState.getParcelable("listViewState");
			this.currentTable = savedState.getString("currentTable");
			this.currentPage = savedState.getInt("currentTablePage");
			this.dbEdited = savedState.getBoolean("dbWasEdited");
		}
	}
}
