/*
 * Opens the popup menu of actions for one content row when its actions button is clicked, by
 * passing the menu to ContentItem.onActionsClick.
 */
package com.braritec.sharedprefseditor.gui;

import android.support.v7.widget.PopupMenu;
import android.view.View;

final class ActionsClickListener implements View.OnClickListener {
	private final PopupMenu actionMenu;

	private ActionsClickListener(PopupMenu actionMenu) {
		this.actionMenu = actionMenu;
	}

	public static View.OnClickListener create(PopupMenu actionMenu) {
		return new ActionsClickListener(actionMenu);
	}

	@Override
	public void onClick(View view) {
		FileListAdapter.ContentItem.onActionsClick(actionMenu, view);
	}
}
