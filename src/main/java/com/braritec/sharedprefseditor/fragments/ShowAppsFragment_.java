/*
 * Subclass of ShowAppsFragment that keeps the inflated root so findViewById can search it, saves
 * and restores the list state under "listViewState", and tells its OnViewChangedNotifier once the
 * view exists. onCreate restores state before the superclass runs, onCreateView records the root,
 * onViewCreated fires the notifier, and onDestroyView drops the root. The listState field shared
 * with the superclass is the only value this class writes into the bundle.
 */
package com.braritec.sharedprefseditor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowAppsFragment_ extends ShowAppsFragment implements HasViews {
  private View rootView;
  
  /**
   * One notifier per fragment: onCreate makes it the current notifier during super.onCreate, and
   * onViewCreated notifies it with this fragment.
   */
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
  
  public void onCreate(Bundle savedInstanceState) {
    // Install this fragment's view-change notifier while the superclass is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
    // Runs before super.onCreate, so the saved list state is already in place when the superclass
    // is created.
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts back the value obtained on entry, so the swap covers only the superclass's onCreate.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public View findViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, because only the inflated root is
    // searched.
    return (this.rootView == null) ? null : this.rootView.findViewById(id);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    return this.rootView;
  }
  
  public void onDestroyView() {
    super.onDestroyView();
    this.rootView = null;
  }
  
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written after the superclass saves its own state; restoreSavedInstanceState reads the same
    // key back.
    outState.putParcelable("listViewState", this.listState);
  }
  
  private void init(Bundle savedInstanceState) {
    restoreSavedInstanceState(savedInstanceState);
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the superclass's onViewCreated, so whatever is notified sees the views the
    // superclass has already set up.
    this.onViewChangedNotifier.notifyViewChanged((HasViews)this);
  }
  
  private void restoreSavedInstanceState(Bundle savedInstanceState) {
    // On first creation the bundle is null and listState keeps its current value.
    if (savedInstanceState != null)
      this.listState = savedInstanceState.getParcelable("listViewState"); 
  }
}
