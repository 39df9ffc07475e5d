/*
 * Forwards each click on a CustomListView item to ShowFilesFragment.onItemClicked, passing the
 * parent, view and content item unchanged; the target fragment is fixed when create is called.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.braritec.sharedprefseditor.gui.CustomListView;
import com.braritec.sharedprefseditor.gui.FileListAdapter;

final class FileItemClickListener implements CustomListView.OnCustomListItemClickListener {

    private final ShowFilesFragment fragment;

    private FileItemClickListener(ShowFilesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the instance typed as the listener interface, so callers depend only on the callback
     * contract.
     */
    public static CustomListView.OnCustomListItemClickListener create(ShowFilesFragment fragment) {
        return new FileItemClickListener(fragment);
    }

    @Override
    public void onCustomItemClick(AdapterView parent, View view, FileListAdapter.ContentItem item) {
        fragment.onItemClicked(parent, view, item);
    }
}
