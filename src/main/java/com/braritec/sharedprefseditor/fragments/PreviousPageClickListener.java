/*
 * Maps a click to EditDatabaseFragment.goToPreviousPage, passing the tag and index fixed through
 * create and then the clicked view.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;

/**
 * Click handler bound to a tag and index; a click asks the owning fragment for the previous page
 * of them.
 */
final class PreviousPageClickListener implements View.OnClickListener {

	private final EditDatabaseFragment owner;
	private final int index;
	private final String tag;

	/**
	 * The fields are declared in a different order from the parameters, but each value goes to its
	 * own name; only create calls this constructor.
	 */
	private PreviousPageClickListener(EditDatabaseFragment fragment, String tag, int index) {
		owner = fragment;
		this.tag = tag;
		this.index = index;
	}

	public static View.OnClickListener create(EditDatabaseFragment fragment, String tag, int index) {
		return new PreviousPageClickListener(fragment, tag, index);
	}

	@Override
	public void onClick(View v) {
		owner.goToPreviousPage(tag, index, v);
	}
}
