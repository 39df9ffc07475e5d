/*
 * Maps a click to EditDatabaseFragment.goToNextPage with a tag and index fixed through create,
 * plus the clicked view; nothing here changes after construction.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;

/**
 * Click handler bound to a tag and index; a click asks the owning fragment for the next page of
 * them.
 */
final class NextPageClickListener implements View.OnClickListener {

	private final EditDatabaseFragment owner;
	private final String tag;
	private final int index;

	private NextPageClickListener(EditDatabaseFragment fragment, String tag, int index) {
		owner = fragment;
		this.tag = tag;
		this.index = index;
	}

	public static View.OnClickListener create(EditDatabaseFragment fragment, String tag, int index) {
		return new NextPageClickListener(fragment, tag, index);
	}

	@Override
	public void onClick(View v) {
		// The view passed on is the one clicked, not one stored here.
		owner.goToNextPage(tag, index, v);
	}
}
