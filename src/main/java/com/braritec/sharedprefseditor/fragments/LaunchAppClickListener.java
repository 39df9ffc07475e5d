/*
 * Row action that links an item of the app list to ShowAppsFragment.AppLoadTask.launchApp. Each
 * instance is built through create with one load task and one Intent, both final, so every tap on
 * that row passes the same Intent.
 */
package com.braritec.sharedprefseditor.fragments;

import android.content.Intent;
import android.view.View;

import com.braritec.sharedprefseditor.gui.FileListAdapter;

/**
 * Binds one launch intent to a list row; tapping the row passes the intent, the tapped view and
 * the item to the owning load task.
 */
final class LaunchAppClickListener implements FileListAdapter.ContentItem.ItemAction {

    private final ShowAppsFragment.AppLoadTask owner;
    private final Intent intent;

    private LaunchAppClickListener(ShowAppsFragment.AppLoadTask owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    public static FileListAdapter.ContentItem.ItemAction create(ShowAppsFragment.AppLoadTask owner, Intent intent) {
        return new LaunchAppClickListener(owner, intent);
    }

    @Override
    public void onAction(View view, FileListAdapter.ContentItem item) {
        // The stored intent goes first, then the view and item that the adapter supplies for this
        // tap.
        owner.launchApp(intent, view, item);
    }
}
