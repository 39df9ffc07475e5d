/*
 * Wires EditPreferencesFragment's views and saved state through the AndroidAnnotations notifier.
 * onCreate registers this fragment and restores listState, modified and savedXml before the parent
 * starts. onCreateView keeps the root view, inflating fragment_edit_preferences itself when the
 * parent returns none. onViewCreated triggers onViewChanged, which fills preferencesListView and
 * fab and then calls afterViews. onDestroyView clears these references, and onSaveInstanceState
 * writes the three fields under the keys restoreState reads, so a recreated fragment gets back its
 * list position, edited flag and cached document.
 */
package com.braritec.sharedprefseditor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritec.sharedprefseditor.gui.CustomListView;
import com.braritec.sharedprefseditor.pro.R;
import com.melnykov.fab.FloatingActionButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditPreferencesFragment_
        extends EditPreferencesFragment
        implements HasViews, OnViewChangedListener {

    /**
     * One notifier per fragment, holding only the listener that init registers.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is handed back to replaceNotifier after super.onCreate, so the swap covers
        // only this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // restoreState runs before super.onCreate, so listState, modified and savedXml are already
        // set when the parent's onCreate runs.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView.
     */
    @Override
    public View findViewById(int id) {
        return (rootView == null)
                ? null
                : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // If the parent creates no view, this fragment inflates its own layout instead.
        rootView = super.onCreateView(inflater, group, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to group
            // itself.
            rootView = inflater.inflate(R.layout.fragment_edit_preferences, group, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped so they do not outlive the destroyed view.
        rootView = null;
        preferencesListView = null;
        fab = null;
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so the layout is complete when the views are
        // looked up.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews host) {
        preferencesListView = (CustomListView) host.findViewById(R.id.preferencesListView);
        // The casts throw ClassCastException if these ids name views of other types.
        fab = (FloatingActionButton) host.findViewById(R.id.btnAddPreference);
        // afterViews runs only after both view fields are assigned.
        afterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first because it refreshes listState from the list before it is stored.
        super.onSaveInstanceState(outState);
        // These keys must match those read in restoreState.
        outState.putParcelable("listViewState", listState);
        outState.putBoolean("fileWasEdited", modified);
        outState.putString("preferencesDocumentCache", savedXml);
    }

    private void restoreState(Bundle savedInstanceState) {
        // On a fresh start the fields keep their defaults.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listViewState");
            modified = savedInstanceState.getBoolean("fileWasEdited");
            // Keys absent from the bundle give false and null here.
            savedXml = savedInstanceState.getString("preferencesDocumentCache");
        }
    }
}
