/*
 * Binds one installed app's ApplicationInfo to the loader task so that a list row's details action
 * can open that app's system details screen. The constructor is private, so instances come only
 * from create, and each onAction call forwards the tapped view and item to
 * AppLoadTask.openAppDetails.
 */
package com.braritec.sharedprefseditor.fragments;

import android.content.pm.ApplicationInfo;
import android.view.View;

import com.braritec.sharedprefseditor.gui.FileListAdapter;

final class AppDetailsCallback implements FileListAdapter.ContentItem.ItemAction {
    private final ShowAppsFragment.AppLoadTask loader;
    private final ApplicationInfo appInfo;

    private AppDetailsCallback(ShowAppsFragment.AppLoadTask loader, ApplicationInfo appInfo) {
        this.loader = loader;
        this.appInfo = appInfo;
    }

    public static FileListAdapter.ContentItem.ItemAction create(ShowAppsFragment.AppLoadTask loader, ApplicationInfo appInfo) {
        return new AppDetailsCallback(loader, appInfo);
    }

    @Override
    public void onAction(View view, FileListAdapter.ContentItem item) {
        loader.openAppDetails(appInfo, view, item);
    }
}
