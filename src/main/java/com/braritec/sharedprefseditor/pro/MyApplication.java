/*
 * Application subclass whose onCreate sets the shared ProStatus.isPro flag, then calls Prefs.init
 * with this Application, before the base onCreate.
 */
package com.braritec.sharedprefseditor.pro;

import android.app.Application;

import com.braritec.sharedprefseditor.Prefs;
import com.braritec.sharedprefseditor.general.ProStatus;

public class MyApplication extends Application {

	 @Override
	  public void onCreate() {
	    ProStatus.isPro = true;
	    Prefs.init(this);
	    super.onCreate();
	  }
}
