/*
 * Routes item clicks from the custom app list back to ShowAppsFragment.onAppItemClick, which
 * chooses between the store, the root link and the file list. The fragment attaches it in
 * onCreateView, and the listener keeps only the fragment reference.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.braritec.sharedprefseditor.gui.CustomListView;
import com.braritec.sharedprefseditor.gui.FileListAdapter;

final class AppItemClickListener implements CustomListView.OnCustomListItemClickListener {
    private final ShowAppsFragment fragment;

    private AppItemClickListener(ShowAppsFragment fragment) {
        this.fragment = fragment;
    }

    public static CustomListView.OnCustomListItemClickListener create(ShowAppsFragment fragment) {
        return new AppItemClickListener(fragment);
    }

    @Override
    public void onCustomItemClick(AdapterView parent, View view, FileListAdapter.ContentItem item) {
        fragment.onAppItemClick(parent, view, item);
    }
}
