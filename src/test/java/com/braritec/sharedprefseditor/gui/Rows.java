/*
 * Drives row actions of FileListAdapter lists directly, without opening any popup. A row is found
 * by its title through AppRule.row, its ContentItem is taken from the list position of that row,
 * and an action is run by handing the matching entry of the item's actions map to onMenuAction, as
 * a menu pick does.
 */
package com.braritec.sharedprefseditor.gui;

import android.view.View;
import android.widget.ListView;

import com.braritec.sharedprefseditor.AppRule;

import java.util.ArrayList;
import java.util.List;

/** Runs a row's action as its popup menu entry does. */
public class Rows {

    public static List<String> actions(ListView list, String title) {
        return new ArrayList<>(item(list, title).actions.keySet());
    }

    public static void action(ListView list, String title, String action) {
        View row = AppRule.row(list, title);
        FileListAdapter.ContentItem item = item(list, title);
        // A name with no matching key runs nothing and raises no error; keys are unique, so at
        // most one action runs.
        for (java.util.Map.Entry<String, FileListAdapter.ContentItem.ItemAction> entry : ((java.util.Map<String, FileListAdapter.ContentItem.ItemAction>) item.actions).entrySet())
            if (entry.getKey().equals(action))
                item.onMenuAction(entry, row, null);
    }

    public static FileListAdapter.ContentItem item(ListView list, String title) {
        // The item is read at the row's position, so the row must be on screen as a child of the
        // list.
        return (FileListAdapter.ContentItem) list.getItemAtPosition(list.getPositionForView(AppRule.row(list, title)));
    }
}
