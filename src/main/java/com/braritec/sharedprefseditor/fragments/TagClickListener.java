package com.braritec.sharedprefseditor.fragments;

import android.view.View;

/**
 * Click handler bound to one tag; every click reloads the first page for that tag on the owning
 * fragment.
 */
final class TagClickListener implements View.OnClickListener {

	private final EditDatabaseFragment owner;
	private final String tag;

	private TagClickListener(EditDatabaseFragment fragment, String tag) {
		owner = fragment;
		this.tag = tag;
	}

	public static View.OnClickListener create(EditDatabaseFragment fragment, String tag) {
		return new TagClickListener(fragment, tag);
	}

	@Override
	public void onClick(View v) {
		owner.reloadFirstPage(tag, v);
	}
}
