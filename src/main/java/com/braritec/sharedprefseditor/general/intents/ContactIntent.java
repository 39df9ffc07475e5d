package com.braritec.sharedprefseditor.general.intents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.braritec.sharedprefseditor.AppResources;

/**
 * Mail intent whose single recipient comes from a string resource; the context is kept so the
 * chooser can be started later.
 */
public class ContactIntent extends Intent  {
	private Context context;
	
	private static final int contactMailAddressRes = AppResources.contact_mail;
	private static final int contactChooserTitleRes = AppResources.contact;
	private static final int errorUnknownRes = AppResources.error_unknown;
	
	/**
	 * Creates a new Intent for writing a contact e-mail to the developer via third-party apps
	 * @param context Context
	 */
	public ContactIntent(Context context) {
		// Empty text and no debug info, so the subject is just the app name.
		this(context,"");
	}

	/**
	 * Creates a new Intent for writing a contact e-mail to the developer via third-party apps
	 * @param context Context
	 * @param text Text
	 */
	public ContactIntent(Context context, String text) {
		this(context, text ,null);
	}
	
	/**
	 * Creates a new Intent for writing a contact e-mail to the developer via third-party apps
	 * @param context Context
	 * @param text Text
	 * @param debugInfo Debug information (if not null or empty, the debug label is appended to the mail <i>Subject</i>)
	 */
	public ContactIntent(Context context, String text , String debugInfo) {
		super(ACTION_SEND);
		this.context = context;
		setType("text/plain");
		setType("message/rfc822");
		putExtra(EXTRA_EMAIL,new String[] {context.getResources().getString(contactMailAddressRes)});
		// The debug label is added to the subject only when debugInfo is non-empty; debugInfo
		// itself is never put into the mail.
		putExtra(EXTRA_SUBJECT,context.getResources().getString(AppResources.app_name)+(debugInfo!=null&&debugInfo.length()>0?" - "+context.getResources().getText(AppResources.debug):""));
		putExtra(EXTRA_TEXT,text);
	}
	
	/**
	 * Opens an Dialog for letting the user choose a Contact e-mail client.
	 */
	public void startChooser()	{
		try {
				// The chooser receives a copy of this intent with all extras already set.
				context.startActivity(Intent.createChooser((Intent)this.clone(),(String)context.getResources().getString(contactChooserTitleRes)));
		} catch (ActivityNotFoundException e) {
			// If no activity can handle the chooser, a short toast is shown instead of a crash.
			Toast.makeText(context,(String)context.getResources().getString(errorUnknownRes),Toast.LENGTH_SHORT).show();
		}
	}
}
