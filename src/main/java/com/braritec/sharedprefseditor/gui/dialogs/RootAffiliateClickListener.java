/*
 * Keeps one instance, made when the class loads and returned by getInstance; the private
 * constructor stops anyone making more.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

/**
 * Shared stateless listener that sends every click to NoRootDialogFragment.openRootAffiliate.
 */
final class RootAffiliateClickListener implements AlertDialogFragment.OnButtonClickListener {

	private static final RootAffiliateClickListener INSTANCE = new RootAffiliateClickListener();

	private RootAffiliateClickListener() {
	}

	public static AlertDialogFragment.OnButtonClickListener getInstance() {
		return INSTANCE;
	}

	@Override
	public void onClick(AlertDialogFragment alertDialog, int which) {
		// The clicked dialog and button value are passed on unchanged.
		NoRootDialogFragment.openRootAffiliate(alertDialog, which);
	}
}
