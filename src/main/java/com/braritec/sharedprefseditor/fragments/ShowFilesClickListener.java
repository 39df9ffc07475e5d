/*
 * Row action that sends every tap, with the tapped view and item, to
 * ShowAppsFragment.AppLoadTask.performItemClick; the private constructor and getInstance keep a
 * single instance.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;

import com.braritec.sharedprefseditor.gui.FileListAdapter;

/**
 * Holds no state, so one shared instance serves every row; clicks go to the task's static handler.
 */
final class ShowFilesClickListener implements FileListAdapter.ContentItem.ItemAction {
    private static final ShowFilesClickListener INSTANCE = new ShowFilesClickListener();
    private ShowFilesClickListener() {
    }

    public static FileListAdapter.ContentItem.ItemAction getInstance() {
        return INSTANCE;
    }

    @Override
    public void onAction(View view, FileListAdapter.ContentItem item) {
        // Only what the adapter passes in is forwarded; no owner object is involved.
        ShowAppsFragment.AppLoadTask.performItemClick(view, item);
    }
}
