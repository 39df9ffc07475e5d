package com.braritec.sharedprefseditor.general.intents;

import android.content.Context;
import android.content.Intent;

import com.braritec.sharedprefseditor.AppResources;

/**
 * Plain-text intent recommending the app, with the app name as subject.
 */
public class ShareIntent extends Intent {
	private Context context;
	
	private final int appNameRes = AppResources.app_name;
	private final int shareTitleRes = AppResources.share;
	private final int recommendationTextRes = AppResources.recommendation_text;
	private final int marketLinkRes = AppResources.market_link;
	private final int marketLinkWebRes = AppResources.market_link_web;
	
	/**
	 * Creates a new intent for sharing the app with other users
	 * @param context Context
	 */
	public ShareIntent(Context context) {
		super(ACTION_SEND);
		
		this.context = context;
		
		setType("text/plain");
		putExtra(EXTRA_SUBJECT, this.context.getResources().getString(appNameRes));
		// Body layout: recommendation text, a blank line, then both market links joined by " / ".
		putExtra(EXTRA_TEXT, this.context.getResources().getString(recommendationTextRes)+"\n\n"+this.context.getResources().getString(marketLinkRes)+" / "+this.context.getResources().getString(marketLinkWebRes));
	}
	
	/**
	 * Opens an Dialog for letting the user share the app with other users
	 */
	public void shareApp()	{
		this.context.startActivity(Intent.createChooser((Intent)this.clone(),this.context.getResources().getString(shareTitleRes)));
	}
}
