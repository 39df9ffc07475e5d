/*
 * Connects a file list item's import action to FileListLoader. create fixes the loader and a key,
 * and each onAction passes that key with the tapped view and item to onImportClicked, so the
 * loader knows which entry was chosen.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;

import com.braritec.sharedprefseditor.gui.FileListAdapter;

/**
 * Routes the bound key, with the tapped view and item, to the loader's onImportClicked; there is
 * one instance per key.
 */
final class ImportFileClickListener implements FileListAdapter.ContentItem.ItemAction {
    private final ShowFilesFragment.FileListLoader owner;
    private final String key;

    private ImportFileClickListener(ShowFilesFragment.FileListLoader owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public static FileListAdapter.ContentItem.ItemAction create(ShowFilesFragment.FileListLoader owner, String key) {
        return new ImportFileClickListener(owner, key);
    }

    @Override
    public void onAction(View view, FileListAdapter.ContentItem item) {
        owner.onImportClicked(key, view, item);
    }
}
