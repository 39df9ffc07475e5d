package com.braritec.sharedprefseditor.fragments;

import android.view.View;

import com.braritec.sharedprefseditor.gui.FileListAdapter;

/**
 * Binds a key to a row so the loader's onOpenWithClicked receives it together with the tapped view
 * and item.
 */
final class KeyItemClickListener implements FileListAdapter.ContentItem.ItemAction {
    private final ShowFilesFragment.FileListLoader owner;
    private final String key;

    private KeyItemClickListener(ShowFilesFragment.FileListLoader owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public static FileListAdapter.ContentItem.ItemAction create(ShowFilesFragment.FileListLoader owner, String key) {
        return new KeyItemClickListener(owner, key);
    }

    @Override
    public void onAction(View view, FileListAdapter.ContentItem item) {
        owner.onOpenWithClicked(key, view, item);
    }
}
