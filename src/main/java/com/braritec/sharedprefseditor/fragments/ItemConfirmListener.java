/*
 * Binds one content item to ShowFilesFragment, so that confirming the delete dialog removes
 * exactly that item through removeItem.
 */
package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.FileListAdapter;
import com.braritec.sharedprefseditor.gui.dialogs.DeleteFileDialog;

final class ItemConfirmListener implements DeleteFileDialog.DeleteCallback {
    private final ShowFilesFragment fragment;
    private final FileListAdapter.ContentItem item;

    private ItemConfirmListener(ShowFilesFragment fragment, FileListAdapter.ContentItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    public static DeleteFileDialog.DeleteCallback create(ShowFilesFragment fragment, FileListAdapter.ContentItem item) {
        return new ItemConfirmListener(fragment, item);
    }

    /**
     * Each call passes the same item captured at creation, so a repeated callback asks the
     * fragment to remove it again.
     */
    @Override
    public void onDelete() {
        fragment.removeItem(item);
    }
}
