/*
 * Turns a view click into a call on EditDatabaseFragment.goToLastPage with the tag and index fixed
 * at creation, plus the clicked view; create is the only way to build one.
 */
package com.braritec.sharedprefseditor.fragments;

import android.view.View;

/**
 * Click handler bound to a tag and index; a click reloads that same page on the owning fragment
 * instead of moving.
 */
final class LastPageClickListener implements View.OnClickListener {

	private final EditDatabaseFragment owner;
	private final int index;
	private final String tag;

	/**
	 * Takes the tag before the index, matching create.
	 */
	private LastPageClickListener(EditDatabaseFragment fragment, String tag, int index) {
		owner = fragment;
		this.tag = tag;
		this.index = index;
	}

	public static View.OnClickListener create(EditDatabaseFragment fragment, String tag, int index) {
		return new LastPageClickListener(fragment, tag, index);
	}

	@Override
	public void onClick(View v) {
		owner.goToLastPage(tag, index, v);
	}
}
