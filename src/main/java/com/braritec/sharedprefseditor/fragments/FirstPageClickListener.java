/*
 * Click handler bound to one fragment and one tag. Every click calls goToFirstPage on that
 * fragment with the tag and the clicked view.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;

/**
 * Click handler bound to one tag; every click reloads the first page for that tag on the owning
 * fragment.
 */
final class FirstPageClickListener implements View.OnClickListener {

	private final EditDatabaseFragment owner;
	private final String tag;

	private FirstPageClickListener(EditDatabaseFragment fragment, String tag) {
		owner = fragment;
		this.tag = tag;
	}

	public static View.OnClickListener create(EditDatabaseFragment fragment, String tag) {
		return new FirstPageClickListener(fragment, tag);
	}

	@Override
	public void onClick(View v) {
		owner.goToFirstPage(tag, v);
	}
}
