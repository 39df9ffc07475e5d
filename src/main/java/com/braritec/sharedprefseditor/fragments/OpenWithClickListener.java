/*
 * Row action for the file list that sends taps to ShowFilesFragment.FileListLoader. One instance
 * is made per key through create, and both the loader and the key stay fixed for its lifetime.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;

import com.braritec.sharedprefseditor.gui.FileListAdapter;

/**
 * Binds a key to a row so the loader's onOpenWithClicked receives it together with the tapped view
 * and item.
 */
final class OpenWithClickListener implements FileListAdapter.ContentItem.ItemAction {
    private final ShowFilesFragment.FileListLoader owner;
    private final String key;

    private OpenWithClickListener(ShowFilesFragment.FileListLoader owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public static FileListAdapter.ContentItem.ItemAction create(ShowFilesFragment.FileListLoader owner, String key) {
        return new OpenWithClickListener(owner, key);
    }

    @Override
    public void onAction(View view, FileListAdapter.ContentItem item) {
        // Key first, then the tapped view and the adapter's item.
        owner.onOpenWithClicked(key, view, item);
    }
}
