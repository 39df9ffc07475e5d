/*
 * One stateless instance is shared by all list views. A long press clicks the row's actions button
 * and is consumed only when that button exists.
 */
package com.braritec.sharedprefseditor.gui;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private static final ItemLongClickListener INSTANCE = new ItemLongClickListener();

	private ItemLongClickListener() {}

	public static AdapterView.OnItemLongClickListener getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		return CustomListView.performActionsClick(parent, view, position, id);
	}
}
