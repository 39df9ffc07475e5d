/*
 * Shows a database as a list of its tables, then page by page as the rows of one chosen table,
 * drawn into the customList TableLayout. viewState decides what back does: in STATE_ROWS it
 * returns to the table list, otherwise pending changes (hasChanges) ask for confirmation before
 * leaving. fillRows clears the table and adds rows, and every clear and add is queued onto the UI
 * thread in call order. Loading runs in LoadTablesTask and LoadPageTask, and the page size comes
 * from the dbEntryLimit setting, default 30. Each resume refreshes DatabaseHelper and reloads the
 * table list.
 */
package com.braritec.sharedprefseditor.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.braritec.sharedprefseditor.AppResources;
import com.braritec.sharedprefseditor.DatabaseHelper;
import com.braritec.sharedprefseditor.R;
import com.braritec.sharedprefseditor.general.ProStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class EditDatabaseActivity extends SherlockActivity {

	TableLayout customList;

	String currentTable;

	/**
	 * Screen states; in this code viewState is only compared against STATE_ROWS.
	 */
	final private int STATE_NONE = 0, STATE_TABLES = 1, STATE_ROWS = 2;

	int viewState = STATE_NONE;
	
	boolean hasChanges = false;

	/**
	 * One map per displayed row; a LinkedHashMap keeps key insertion order, so the key order
	 * becomes the column order.
	 */
	ArrayList rows = new ArrayList();

	/**
	 * Rounds to the nearest pixel, e.g. 10dp at density 1.5 gives 10*1.5+0.5 = 15.5, which
	 * truncates to 15.
	 */
	final int dpToPixels(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Cleared first so that a reload does not append a second copy of the list; numbering in the
	 * "#" column starts at 1.
	 */
	final void loadTableList() {
		rows.clear();
		int i = 1;
		for (String currentName : (ArrayList<String>) DatabaseHelper.getTableNames()) {
			LinkedHashMap<String, String> currentEntry = new LinkedHashMap<String, String>();
			currentEntry.put("#", i + "");
			currentEntry.put("Name", currentName);
			currentEntry.put("#(Rows)", DatabaseHelper.getRowCount(currentName)
					+ "");
			currentEntry.put("Columns", TextUtils.join(", ",
					DatabaseHelper.getColumns(currentName)));
			rows.add(currentEntry);
			i++;
		}
	}

	/**
	 * Page size is re-read on each call, so a limit saved in the dialog applies to the next page
	 * load.
	 */
	final void loadTable(String tableName, int pageNo) {
		getSupportActionBar().setSubtitle(tableName);
		
		new LoadPageTask(this, this, AppResources.please_wait, tableName, pageNo, ProStatus.getIntValue("dbEntryLimit", 30)).execute();
	}

	/**
	 * level is the page count, and children 0 to 4 are first, previous, page label, next and last.
	 * All four buttons are enabled and then selectively disabled, e.g. page 1 of 1 disables all
	 * four and shows "1/1".
	 */
	private void updatePageNavigation(final String tableName, int level, int page) {
		findViewById(R.id.pageNavigation).setVisibility(View.VISIBLE);
		((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(0).setEnabled(true);
		((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(1).setEnabled(true);
		((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(3).setEnabled(true);
		((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(4).setEnabled(true);
		((Button)((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(2)).setText(page + "/" + level);
		if (page == 1) {
			((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(0).setEnabled(false);
			((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(1).setEnabled(false);
		}
		if (page == level) {
			((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(3).setEnabled(false);
			((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(4).setEnabled(false);
		}
		((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(0)
				.setOnClickListener(new FirstPageListener(this, tableName));
		((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(1)
			.setOnClickListener(new PreviousPageListener(this, tableName, page));
		((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(3)
			.setOnClickListener(new NextPageListener(this, tableName, page));
		((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(4)
			.setOnClickListener(new LastPageListener(this, tableName, level));
		((ViewGroup) findViewById(R.id.pageNavigation)).getChildAt(2)
			.setOnClickListener(new PageNumberListener(this, page, level, tableName));
	}

	/**
	 * The header comes from the first entry's key set only, so every entry must have the same keys
	 * in the same order. An empty list only clears the table. Data rows alternate starting with
	 * false.
	 */
	private void fillRows (ArrayList rows, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		clearRows();
		boolean isAlternate = false;
		boolean addedHeader = false;
		for (Object o : rows) {
			HashMap<String, Object> currentEntry = (HashMap)o;
			if (!addedHeader) {
				Collection s = currentEntry.keySet();
				this.addRow(s, true, null, null, null, false);
				addedHeader = true;
			}
			this.addRow(currentEntry.values(), false, clickListener, longClickListener, currentEntry, isAlternate);
			if (isAlternate) {
				isAlternate = false;
			} else {
				isAlternate = true;
			}
		}
	}
	
	/**
	 * Posting to the UI thread lets background tasks call this, and rows appear in the order they
	 * were queued.
	 */
	final void addRow(Collection headers, boolean headerRow, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, Object entry, boolean isAlternate) {
		runOnUiThread(new AddRowRunnable(this, headerRow, headers, entry, isAlternate, clickListener, longClickListener));
	}
	
	final void clearRows() {
		// Queued like addRow, so a clear runs before any rows queued after it.
		runOnUiThread(new ClearRowsRunnable(this));
	}

	private void hidePageNavigation() {
		findViewById(R.id.pageNavigation).setVisibility(View.GONE);
		// Besides hiding navigation, this reloads the table list, so back and "show tables" both
		// return to it.
		new LoadTablesTask(this, this, AppResources.please_wait).execute();
	}
	
	@Override
	public void onBackPressed() {
		// In the row view, back returns to the table list instead of leaving the activity.
		if (viewState == STATE_ROWS) {
			hidePageNavigation();
		} else if (hasChanges) {
			new AlertDialog.Builder(this)
					.setTitle(AppResources.dismiss_changes)
					.setMessage(AppResources.dismiss_changes_are_you_sure)
					.setPositiveButton(AppResources.yes,
							new DismissChangesListener(this))
					.setNegativeButton(AppResources.cancel,
							new CancelDismissListener(this)).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_database);
		if (!ProStatus.isPro) {
			com.startapp.android.publish.k.a(this);
		}
		customList = (TableLayout) findViewById(R.id.customList);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_edit_database, menu);
		// ApplyMenuRunnable is posted so it runs after menu creation has returned.
		if (hasChanges) {
			Handler mHandler = new Handler();
			mHandler.post(new ApplyMenuRunnable(this, menu));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_accept) {
			new AlertDialog.Builder(this)
					.setTitle(AppResources.confirm_changes)
					.setMessage(AppResources.confirm_changes_are_you_sure)
					.setPositiveButton(AppResources.yes,
							new AcceptChangesListener(this))
					.setNegativeButton(AppResources.cancel,
							new CancelAcceptListener(this)).show();
		} else if (id == R.id.menu_show_tables) {
			hidePageNavigation();
		} else if (id == R.id.menu_limit) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			View view = View.inflate(this, R.layout.dialog_input, null);
			EditText input = (EditText) view.findViewById(R.id.input);
			// The dialog is prefilled with the current limit, and input is restricted to the
			// digits 0 to 9.
			input.setText((ProStatus.getIntValue("dbEntryLimit", 30)) + "");
			input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			alert.setTitle(AppResources.limit);
			alert.setView(view);
			alert.setPositiveButton(AppResources.save, new SaveLimitListener(this, input));
			alert.setNegativeButton(AppResources.cancel, new CancelLimitListener(this));
			alert.show();
		}
		
		// No branch returns early, so every item also reaches the superclass handler.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((ActivityManager)getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses(getIntent().getExtras().getString("package"));
		// Refresh comes before hidePageNavigation so that the table list is built from refreshed
		// data.
		DatabaseHelper.refresh();
		hidePageNavigation();
	}
}
