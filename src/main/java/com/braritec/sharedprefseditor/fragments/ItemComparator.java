/*
 * Orders FileListAdapter rows by delegating to ShowAppsFragment.AppLoadTask.compareByLabel through
 * one shared stateless instance.
 */
package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.FileListAdapter;

import java.util.Comparator;

final class ItemComparator implements Comparator {
    private static final ItemComparator INSTANCE = new ItemComparator();
    private ItemComparator() {}

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be FileListAdapter.Row, otherwise the cast throws
        // ClassCastException.
        return ShowAppsFragment.AppLoadTask.compareByLabel((FileListAdapter.Row) o1, (FileListAdapter.Row) o2);
    }
}
