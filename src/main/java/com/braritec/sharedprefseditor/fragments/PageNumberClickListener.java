/*
 * Forwards a click to EditDatabaseFragment.showGoToPageDialog with the stored values and the
 * clicked view; create is the only entry point.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;

/**
 * Click handler that keeps position, index and tag from creation time and opens the go-to-page
 * dialog with them; the constructor takes position before index.
 */
final class PageNumberClickListener implements View.OnClickListener {

	private final EditDatabaseFragment owner;
	private final int index;
	private final int position;
	private final String tag;

	private PageNumberClickListener(EditDatabaseFragment fragment, int position, int index, String tag) {
		owner = fragment;
		this.position = position;
		this.index = index;
		this.tag = tag;
	}

	/**
	 * Keeps position, then index, then tag, unlike the next, previous and last page listeners,
	 * which take the tag before the index.
	 */
	public static View.OnClickListener create(EditDatabaseFragment fragment, int position, int index, String tag) {
		return new PageNumberClickListener(fragment, position, index, tag);
	}

	@Override
	public void onClick(View v) {
		owner.showGoToPageDialog(position, index, tag, v);
	}
}
