package com.braritec.sharedprefseditor.general.intents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * View intent for a package's store page; it keeps the context so it can start itself.
 */
public class RateIntent extends Intent {

	private Context context;
	
	/**
	 * Creates an Intent for opening the apps page in Google Play to let the user write a review
	 * @param context Context
	 */
	public RateIntent(Context context) {
		this(context,null);
	}
	
	/**
	 * Creates an Intent for opening the apps page in Google Play to let the user write a review
	 * @param context Context
	 * @param appName Package name of the app; if null, the own package name is used
	 */
	public RateIntent(Context context, String appName) {
		super(android.content.Intent.ACTION_VIEW);
		String name = appName;
		if (name == null)
		{
			try {
				name = context.getPackageManager().getPackageInfo(context.getPackageName(),0).packageName;
			} catch (PackageManager.NameNotFoundException e) {
				// name stays null
			}
		}
		// Builds a web URL, so either the store app or a browser can open it.
		setData(Uri.parse("http://play.google.com/store/apps/details?id=" + name));
		this.context = context;
	}
	
	/**
	 * Opens the Google Play component (or browser) with the apps page being focused on
	 */
	public void openStore()
	{
		context.startActivity(this);
	}
}
