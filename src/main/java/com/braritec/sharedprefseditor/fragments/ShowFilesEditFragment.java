package com.braritec.sharedprefseditor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.FragmentBuilder;
import org.parceler.Parcels;

public final class ShowFilesEditFragment extends ShowFilesFragment implements HasViews {
  private View rootView;
  
  private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();
  
  public void onCreate(Bundle savedInstanceState) {
    // Install this fragment's view-change notifier while the superclass is created
    OnViewChangedNotifier oldHelper = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
    // Runs before super.onCreate, so packageName, listState and thirdPartyInfo are set by the time
    // the superclass is created.
    restoreState(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts back the value obtained on entry, so the swap covers only the superclass's onCreate.
    OnViewChangedNotifier.replaceNotifier(oldHelper);
  }
  
  public View findViewById(int id) {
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
  
  private void restoreState(Bundle savedInstanceState) {
    // Arguments are read first, then saved state restores the list position and the third-party
    // info.
    isAppRunning();
    restoreListState(savedInstanceState);
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.lifecycleHelper.notifyViewChanged((HasViews)this);
  }
  
  public static Builder builder() {
    return new Builder();
  }
  
  private void isAppRunning() {
    Bundle args = getArguments();
    // If there are no arguments or the key is absent, packageName keeps its current value.
    if (args != null && 
      args.containsKey("packageName"))
      this.packageName = args.getString("packageName"); 
  }
  
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("listViewState", this.listState);
    // Parceler wraps thirdPartyInfo as a Parcelable; restoreListState unwraps it under the same
    // key, so both keys must stay in step.
    outState.putParcelable("thirdPartyEditationInfo", Parcels.wrap(this.thirdPartyInfo));
  }
  
  private void restoreListState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      this.listState = savedInstanceState.getParcelable("listViewState");
      this.thirdPartyInfo = (ThirdPartyEditationInfo)Parcels.unwrap(savedInstanceState.getParcelable("thirdPartyEditationInfo"));
    } 
  }
  
  public static class Builder extends FragmentBuilder<Builder, ShowFilesFragment> {
    public ShowFilesFragment build() {
      ShowFilesFragment fragment = new ShowFilesEditFragment();
      // The arguments hold whatever packageName wrote, so isAppRunning can read "packageName"
      // back in onCreate.
      fragment.setArguments(this.args);
      return fragment;
    }
    
    public Builder packageName(String str) {
      this.args.putString("packageName", str);
      return this;
    }
  }
}
