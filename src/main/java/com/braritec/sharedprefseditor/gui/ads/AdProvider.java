/*
 * Contract for an ad backend. Ads keeps one instance and forwards to it. It checks
 * canShowInterstitial before calling showInterstitial with the same code.
 */
package com.braritec.sharedprefseditor.gui.ads;

import android.app.Activity;

import com.braritec.sharedprefseditor.gui.CustomListView;
import com.braritec.sharedprefseditor.gui.FileListAdapter;

public interface AdProvider {
    Activity getActivity();

    void setActivity(Activity activity);

    /**
     * Fills in the given list item, which Ads has already built as a placeholder, for the given
     * list view.
     */
    void loadNativeAd(CustomListView adapterView, FileListAdapter.ContentItem contentItem);

    boolean showInterstitial(int code);

    boolean canShowInterstitial(int code);
}
