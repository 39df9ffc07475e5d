/*
 * Connects a file list item's delete action to FileListLoader. create fixes the loader and a key,
 * and each onAction passes that key with the tapped view and item to onDeleteClicked, so the
 * loader knows which entry was tapped.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;

import com.braritec.sharedprefseditor.gui.FileListAdapter;

/**
 * One instance per key; the action forwards that key, the view and the item to the loader's
 * onDeleteClicked.
 */
final class DeleteFileClickListener implements FileListAdapter.ContentItem.ItemAction {
    private final ShowFilesFragment.FileListLoader owner;
    private final String key;

    private DeleteFileClickListener(ShowFilesFragment.FileListLoader owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public static FileListAdapter.ContentItem.ItemAction create(ShowFilesFragment.FileListLoader owner, String key) {
        return new DeleteFileClickListener(owner, key);
    }

    @Override
    public void onAction(View view, FileListAdapter.ContentItem item) {
        owner.onDeleteClicked(key, view, item);
    }
}
