/*
 * Activity that, on every resume, stops the background processes of the package named in the
 * intent's "package" extra and then starts LoadFileTask. The home button closes it.
 */
package com.braritec.sharedprefseditor.activities;

import android.app.ActivityManager;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.braritec.sharedprefseditor.AppResources;

public class EditFileActivity extends SherlockActivity {
	
	String filePath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((ActivityManager)getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses(getIntent().getExtras().getString("package"));
		new LoadFileTask(this, this, AppResources.please_wait).execute();
	}
}
