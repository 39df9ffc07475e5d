/*
 * Lists one package's shared preferences through FileAdapter and lets them be added, renamed,
 * deleted and searched. A context menu on customList offers rename, through a dialog handled by
 * RenamePrefListener, and delete, through DeletePrefTask. The action bar adds entries through
 * AddPrefListener and filters with a SearchView feeding PrefQueryListener. Each resume stops the
 * target package's background processes and reloads through LoadPrefsTask.
 */
package com.braritec.sharedprefseditor.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.braritec.sharedprefseditor.AppResources;
import com.braritec.sharedprefseditor.FileAdapter;
import com.braritec.sharedprefseditor.FileItem;
import com.braritec.sharedprefseditor.PrefEntry;
import com.braritec.sharedprefseditor.R;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EditSharedPrefsActivity extends SherlockActivity {

	FileAdapter adapter;
	Document xmlDocument;
	Node rootNode;
	String fileName;

	/**
	 * Kept so onKeyUp can open the search item; it stays null until onCreateOptionsMenu has run.
	 */
	private Menu optionsMenu;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.position indexes the adapter, so the pref and the dialog title come from the same
		// list item.
		PrefEntry current = (PrefEntry) (((FileItem) (adapter.getItem(info.position))))
				.getPref();
		int id = item.getItemId();
		// onCreateContextMenu uses the same AppResources values as both item id and title, which
		// is why they are matched here.
		if (id == AppResources.edit_name) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(((FileItem) (adapter.getItem(info.position)))
					.getName());
			View view = View.inflate(this, R.layout.dialog_input, null);
			EditText input = (EditText) view.findViewById(R.id.input);
			alert.setView(view);
			input.setText(current.getName());
			alert.setPositiveButton(AppResources.save,
					new RenamePrefListener(this, current, input, info));
			alert.setNegativeButton(AppResources.cancel,
					new CancelRenameListener(this));
			alert.show();
		} else if (id == AppResources.delete) {
			new DeletePrefTask(this, this, AppResources.please_wait, current,
					info).execute();
		}
		// Reports every context item as handled, including ids that match neither branch.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the preference list gets these entries: rename first, then delete.
		if (v.getId() == R.id.customList) {
			menu.add(0, AppResources.edit_name, 0, AppResources.edit_name);
			menu.add(0, AppResources.delete, 1, AppResources.delete);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_edit_prefs, menu);

		this.optionsMenu = menu;

		SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu
				.findItem(R.id.menu_search).getActionView();
		// The action view may be absent, so the search view is only configured when it exists.
		if (searchView != null) {
			searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
			searchView.setOnQueryTextListener(new PrefQueryListener(this));
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH :
				// Opens the search item only once the options menu exists and contains it.
				if (this.optionsMenu != null && this.optionsMenu.findItem(R.id.menu_search) != null) {
					this.optionsMenu.performIdentifierAction(R.id.menu_search, 0);
					return true;
				}
				// without a search item the key is handled like back
			case KeyEvent.KEYCODE_BACK :
				// A back key release goes through onBackPressed and is consumed.
				onBackPressed();
				return true;
			default :
				return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_add) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(AppResources.add_pref);
			View view = View.inflate(this,
					R.layout.dialog_add_preference, null);
			alert.setView(view);
			// The inflated view is passed to the listener so it can read the entered fields when
			// the user saves.
			alert.setPositiveButton(AppResources.save,
					new AddPrefListener(this, view));
			alert.setNegativeButton(AppResources.cancel,
					new CancelAddListener(this));
			alert.show();
			return true;
		} else if (id == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		((ActivityManager)getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses(getIntent().getExtras().getString("package"));
		// Reloads on every resume, so the list reflects the file as it is after the package's
		// processes are stopped.
		new LoadPrefsTask(this, this, AppResources.please_wait).execute();
	}
}
