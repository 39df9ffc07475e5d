/*
 * Ties one popup menu entry to its content row, its action entry and the row view it was built
 * for. A click runs that action through ContentItem.onMenuAction, which reports the click as
 * handled.
 */
package com.braritec.sharedprefseditor.gui;

import android.view.MenuItem;
import android.view.View;

import java.util.Map;

final class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener {
	private final FileListAdapter.ContentItem item;
	private final Map.Entry entry;
	private final View view;

	private MenuItemClickHandler(FileListAdapter.ContentItem item, Map.Entry entry, View view) {
		this.item = item;
		this.entry = entry;
		this.view = view;
	}

	public static MenuItem.OnMenuItemClickListener create(FileListAdapter.ContentItem item, Map.Entry entry, View view) {
		return new MenuItemClickHandler(item, entry, view);
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		return item.onMenuAction(entry, view, menuItem);
	}
}
