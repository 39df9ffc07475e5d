/*
 * Subclass of ShowFilesFragment that fills its fields from arguments and saved state: packageName
 * comes from the arguments that Builder sets, and listState and thirdPartyInfo are saved and
 * restored across recreation. onCreate reads both before running the superclass, onCreateView
 * records the root view that findViewById searches, onViewCreated notifies the fragment's
 * OnViewChangedNotifier, and onDestroyView drops the root. Builder is the way to make one with a
 * package name, since build puts it into the arguments bundle that injectFragmentArguments later
 * reads.
 */
package com.braritec.sharedprefseditor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.FragmentBuilder;
import org.parceler.Parcels;

public final class ShowFilesFragment_ extends ShowFilesFragment implements HasViews {
  private View rootView;
  
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
  
  public void onCreate(Bundle savedInstanceState) {
    // Install this fragment's view-change notifier while the superclass is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
    // Runs before super.onCreate, so packageName, listState and thirdPartyInfo are set by the time
    // the superclass is created.
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts back the value obtained on entry, so the swap covers only the superclass's onCreate.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public View findViewById(int id) {
    // Only the inflated root is searched, so lookups give null outside the span between
    // onCreateView and onDestroyView.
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
  
  private void init(Bundle savedInstanceState) {
    // Arguments are read first, then saved state restores the list position and the third-party
    // info.
    injectFragmentArguments();
    restoreSavedInstanceState(savedInstanceState);
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.onViewChangedNotifier.notifyViewChanged((HasViews)this);
  }
  
  /**
   * Example: builder().packageName(p).build() returns a ShowFilesFragment_ whose arguments hold p
   * under "packageName".
   */
  public static Builder builder() {
    return new Builder();
  }
  
  private void injectFragmentArguments() {
    Bundle args = getArguments();
    // If there are no arguments or the key is absent, packageName keeps its current value.
    if (args != null && 
      args.containsKey("packageName"))
      this.packageName = args.getString("packageName"); 
  }
  
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Same key and type that restoreSavedInstanceState reads.
    outState.putParcelable("listViewState", this.listState);
    // Parceler wraps thirdPartyInfo as a Parcelable; restoreSavedInstanceState unwraps it under the same
    // key, so both keys must stay in step.
    outState.putParcelable("thirdPartyEditationInfo", Parcels.wrap(this.thirdPartyInfo));
  }
  
  private void restoreSavedInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Both fields are overwritten whenever the bundle is non-null, so saved values replace
      // anything set before onCreate.
      this.listState = savedInstanceState.getParcelable("listViewState");
      this.thirdPartyInfo = (ThirdPartyEditationInfo)Parcels.unwrap(savedInstanceState.getParcelable("thirdPartyEditationInfo"));
    } 
  }
  
  /**
   * Collects arguments in the inherited args bundle; each setter returns the builder so calls can
   * be chained.
   */
  public static class Builder extends FragmentBuilder<Builder, ShowFilesFragment> {
    public ShowFilesFragment build() {
      ShowFilesFragment fragment = new ShowFilesFragment_();
      // The arguments hold whatever packageName wrote, so injectFragmentArguments can read "packageName"
      // back in onCreate.
      fragment.setArguments(this.args);
      return fragment;
    }
    
    public Builder packageName(String str) {
      // Stored under the key injectFragmentArguments checks; a null str still counts as present
      // there, so packageName becomes null.
      this.args.putString("packageName", str);
      return this;
    }
  }
}
