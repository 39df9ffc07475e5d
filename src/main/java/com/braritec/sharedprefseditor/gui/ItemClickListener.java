/*
 * Adapts the platform item-click callback to CustomListView. Each click is passed with the
 * listener to dispatchItemClick, which toggles group headers and hands content rows to the
 * listener.
 */
package com.braritec.sharedprefseditor.gui;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	private final CustomListView listView;
	private final CustomListView.OnCustomListItemClickListener listener;

	private ItemClickListener(CustomListView listView, CustomListView.OnCustomListItemClickListener listener) {
		this.listView = listView;
		this.listener = listener;
	}

	public static AdapterView.OnItemClickListener create(CustomListView listView, CustomListView.OnCustomListItemClickListener listener) {
		return new ItemClickListener(listView, listener);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		listView.dispatchItemClick(listener, parent, view, position, id);
	}
}
