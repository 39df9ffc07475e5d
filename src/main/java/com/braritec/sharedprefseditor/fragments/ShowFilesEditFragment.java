package com.braritec.sharedprefseditor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.parceler.Parcels;

public final class ShowFilesEditFragment extends ShowFilesFragment implements org.a.a.b.a {
  private View rootView;
  
  private final org.a.a.b.c lifecycleHelper = new org.a.a.b.c();
  
  public void onCreate(Bundle savedInstanceState) {
    // Install this fragment's view-change notifier while the superclass is created
    org.a.a.b.c oldHelper = org.a.a.b.c.a(this.lifecycleHelper);
    // Runs before super.onCreate, so packageName, listState and thirdPartyInfo are set by the time
    // the superclass is created.
    restoreState(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts back the value obtained on entry, so the swap covers only the superclass's onCreate.
    org.a.a.b.c.a(oldHelper);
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
    this.lifecycleHelper.a((org.a.a.b.a)this);
  }
  
  public static Builder saveListState() {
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
  
  public static class Builder extends org.a.a.a.b<Builder, ShowFilesFragment> {
    public ShowFilesFragment a() {
      ShowFilesFragment fragment = new ShowFilesEditFragment();
      // The arguments hold whatever setPackageName wrote, so isAppRunning can read "packageName"
      // back in onCreate.
      fragment.setArguments(this.a);
      return fragment;
    }
    
    public Builder setPackageName(String str) {
      this.a.putString("packageName", str);
      return this;
    }
  }
}
