/*
 * Edits a SQLite database file through a working copy kept at "tmp" in the app's data directory.
 * LoadDatabaseTask copies the source there with shell commands, opens it through DbConnection and
 * draws a list of its tables; tapping a table's row runs LoadTableTask, which shows that table 30
 * rows per page with pager controls. Tapping a cell opens an edit dialog whose confirmation runs
 * UpdateCellTask, and a long press asks to delete the row through DeleteRowTask; both write to the
 * copy by rowid and set dbEdited. Every listener and task reads cell values and column keys from
 * the shared grid in rows, which renderTable sets, so it must match the table on screen. The save
 * action copies the working copy back over the source.
 */
package com.braritec.sharedprefseditor.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.braritec.sharedprefseditor.Logger;
import com.braritec.sharedprefseditor.tasks.BackgroundTask;
import com.braritec.sharedprefseditor.tasks.CopyFileTask;
import com.braritec.sharedprefseditor.tasks.RootCommandTask;
import com.braritec.sharedprefseditor.utils.CursorUtils;
import com.braritec.sharedprefseditor.utils.DisplayUtils;
import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;
import com.braritec.sharedprefseditor.gui.dialogs.EditTextDialog;
import com.braritec.sharedprefseditor.gui.dialogs.SaveChangesDialogFragment;
import com.braritec.sharedprefseditor.pro.R;
import com.google.common.collect.Maps;
import com.google.common.collect.TreeBasedTable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EditDatabaseFragment extends BaseListFragment {
	/**
	 * Built once in onCreate and run again from shouldShowUpButton; after its first run it only
	 * redraws the table list it already holds.
	 */
	LoadDatabaseTask loadDatabaseTask;
	LoadTableTask loadTableTask;
	/**
	 * Connection to the working copy, not the source file; set by the copy callback in
	 * LoadDatabaseTask or reopened in onViewCreated.
	 */
	DbConnection database;
	/**
	 * Grid currently on screen, keyed by zero-based row index and ColumnKey; renderTable replaces
	 * it, and the cell tags set in addRow index into it.
	 */
	TreeBasedTable<Integer, ColumnKey, String> rows = TreeBasedTable.create();

	LinearLayout pageControls;
	/**
	 * Null while the table list is showing; set by LoadTableTask once a table page is drawn.
	 */
	String currentTable;
	/**
	 * One-based page of currentTable; 0 only before any table page has been shown.
	 */
	int currentPage = 0;
	/**
	 * True once the working copy differs from the source file; it enables the save item and makes
	 * going up ask to save.
	 */
	boolean dbEdited = false;
	TableLayout tableLayout;

	/**
	 * Path of the working copy, set in onCreate to "tmp" inside the app's data directory.
	 */
	String dbCopyPath;
	/**
	 * Source database file from the "filePath" argument; the save action copies the working copy
	 * back here.
	 */
	String filePath;

	/**
	 * Colors this screen with the database editor's own primary color resource.
	 */
	@Override
	protected int getPrimaryColor() {
		return ContextCompat.getColor(getContext(), R.color.editDatabase_primary);
	}

	/**
	 * The title is the source file's bare name; table pages append " > " and the table name in
	 * LoadTableTask.applyResult.
	 */
	@Override
	protected String getTitle() {
		return new File(filePath).getName();
	}

	/**
	 * Reads the source path and prepares the load task without running it, so that onViewCreated
	 * can decide whether the file is copied or the existing copy is reused.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.filePath = getArguments().getString("filePath");
		this.dbCopyPath = getContext().getApplicationInfo().dataDir + File.separator + "tmp";
		loadDatabaseTask = new LoadDatabaseTask(EditDatabaseFragment.this, this.filePath, this.dbCopyPath);

		new Logger("dbFilePath=" + this.filePath + ", currentTable=" + this.currentTable).log();
	}

	/**
	 * Nothing of this fragment's own is written to the bundle; its fields keep their values only
	 * as long as this instance does.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_database, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A table was showing when the view was recreated, or the working copy holds unsaved
		// edits, so that table and page or the table list are reopened from the working copy.
		// The source file is not copied again; otherwise the copy is made anew.
		if (this.currentTable != null || this.dbEdited) {
			this.database = new DbConnection(dbCopyPath);

			this.loadDatabaseTask.setForceReload(true);
		}
		if (this.currentTable != null) {
			// Reopens the table at the page that was showing, with 30 rows per page as in
			// loadPage.
			this.loadTableTask = new LoadTableTask(this, this.currentTable, this.currentPage, 30);
			if (this.dbEdited) {
				this.loadTableTask.executeForceReload();
			} else {
				this.loadTableTask.execute();
			}
		} else {
			this.loadDatabaseTask.execute();
		}
	}

	/**
	 * Steps back according to state: a table page falls back to the table list, an edited table
	 * list opens the save-changes dialog for the working copy and source path, and only an
	 * unedited list defers to the base class. The first two cases return true.
	 */
	@Override
	public boolean shouldShowUpButton() {
		boolean shouldShow = true;

		new Logger("currentTable=" + this.currentTable + ", dbWasEdited=" + this.dbEdited).log();

		if (this.currentTable != null) {
			this.currentTable = null;
			this.currentPage = 0;
			// Reruns the load task; its rows are already built, so doInBackground does nothing and
			// handleResult redraws the table list because currentTable is now null.
			this.loadDatabaseTask.execute();
		} else if (this.dbEdited) {
			new SaveChangesDialogFragment()
				.withFile(getActivity(), new File(this.dbCopyPath), this.filePath)
				.showDialog();
		} else {
			shouldShow = super.shouldShowUpButton();
		}

		return shouldShow;
	}

	@Override
	public void onDestroy() {
		// The connection is closed only when it opened; after a failed open its SQLiteDatabase is
		// null.
		if (this.database != null && !this.database.hasOpenError())	{
			this.database.getDatabase().close();
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reuses the preferences editor's menu; save is enabled only while there are unsaved
		// edits, and setDbEdited rebuilds the menu when that changes.
		inflater.inflate(R.menu.menu_edit_preferences, menu);
		menu.findItem(R.id.action_save).setEnabled(this.dbEdited);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;

		if (item.getItemId() == R.id.action_save) {
			// Copies in the opposite direction from loading: the working copy is the source and
			// the original file the destination.
			new CopyFileTask(this, this.dbCopyPath, this.filePath) {
				@Override
				protected void handleResult(List<String> result) {
					// Once the copy is written back, the save item is disabled and up no longer
					// asks to save; a failed copy keeps both.
					setDbEdited(getActivity(), failed);
					super.handleResult(result);
				}
			}
				.setSuccessMessage(R.string.tasks_saveFile_success)
				.executeForceReload();
		} else {
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}

	/**
	 * Runs a fresh LoadTableTask for each page with 30 rows per page; a page of 0 becomes 1 in its
	 * constructor, which is how PageLinkClickListener opens the first page.
	 */
	private void loadPage(String table, int page) {
		this.loadTableTask = new LoadTableTask(this, table, page, 30);
		this.loadTableTask.executeForceReload();
	}

	/**
	 * Invalidating the options menu makes onCreateOptionsMenu run again, so the save item follows
	 * the new flag.
	 */
	private void setDbEdited(FragmentActivity activity, boolean edited) {
		this.dbEdited = edited;
		activity.supportInvalidateOptionsMenu();
	}

	// wraps a path in single quotes so the shell takes it literally
	private static String quoteShellArg(String arg) {
		// For example, a'b becomes 'a'\''b': the quote closes, an escaped quote follows, and a new
		// quote opens.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	// wraps a table name in double quotes so SQL takes names with spaces or keywords as names
	private static String quoteSqlName(String name) {
		// For example, my"tbl becomes "my""tbl", where a doubled quote stands for one quote inside
		// the name.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Wraps one read-write connection to a database file; an open failure is logged and remembered
	 * instead of thrown, so callers check hasOpenError before using the database.
	 */
	class DbConnection {
		private SQLiteDatabase db;
		private String dbPath;
		private boolean openFailed;

		public DbConnection(String dbFilePath) {
			this.dbPath = dbFilePath;
			try {
				this.db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {
				new Logger("error opening db with dbFilePath = " + dbFilePath)
					.setLevel(Logger.LogLevel.ERROR)
					.setThrowable(e)
					.log();
				// db stays null here, so getDatabase and rawQuery must not be relied on after
				// this.
				this.openFailed = true;
			}
		}
		public boolean hasOpenError() {
			return this.openFailed;
		}
		/**
		 * Returns the names of all sqlite_master entries of type 'table', sorted by name; an empty
		 * database gives an empty list because the loop is entered only when moveToFirst lands on
		 * a row.
		 */
		public ArrayList<String> listTables() {
			ArrayList<String> tables = new ArrayList<>();
			Cursor cursor = this.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				do {
					tables.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
			return tables;
		}
		public long countRows(String table) {
			// COUNT(*) always yields exactly one row, so the first row is read without checking.
			Cursor cursor = this.rawQuery("SELECT COUNT(*) FROM "+quoteSqlName(table));
			cursor.moveToFirst();
			long rowCount = cursor.getLong(0);
			cursor.close();
			return rowCount;
		}
		public String[] getColumnNames(String table) {
			// LIMIT 0 returns no rows, but the cursor still reports the table's column names.
			Cursor cursor = this.rawQuery("SELECT * FROM "+quoteSqlName(table)+" LIMIT 0");
			String[] columns = cursor.getColumnNames();
			cursor.close();
			return columns;
		}
		/**
		 * Reads one page of a table into a grid keyed by zero-based row index within the page and
		 * by ColumnKey, whose name is the cell's type prefix joined to the column name, such as
		 * "int:age".
		 */
		public TreeBasedTable<Integer, ColumnKey, String> readRows(String table, int page, int pageSize) {
			TreeBasedTable<Integer, ColumnKey, String> rows = TreeBasedTable.create();

			// Pages are one-based: page 3 with 30 rows per page gives LIMIT 60,30, that is rows 61
			// to 90. rowid is selected first so that column 0 holds the key that UpdateCellTask,
			// DeleteRowTask and the delete dialog read.
			String sql = "SELECT rowid,* FROM "
				+ quoteSqlName(table)
				+ " LIMIT " + ((page - 1) * pageSize) + "," + pageSize;
			Cursor cur = rawQuery(sql);
			String[] columnNames = cur.getColumnNames();
			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				int rowIndex = 0;
				do {
					LinkedHashMap<String, String> resultRow = new LinkedHashMap<>();
					int columnIndex = 0;
					for (String column : columnNames) {
						String prefix;
						String value = null;
						// The prefix comes from each cell's own stored type, and UpdateCellTask
						// later reads it back to choose how to convert edited text.
						switch (CursorUtils.getType(cur, cur.getColumnIndex(column))) {
							case Cursor.FIELD_TYPE_BLOB:
								prefix = "byte:";
								try {
									// ISO-8859-1 maps each byte to one character, so
									// UpdateCellTask can turn the text back into the same bytes.
									value = new String(cur.getBlob(cur.getColumnIndex(column)), "ISO-8859-1");
								} catch (UnsupportedEncodingException e) {}
								break;
							case Cursor.FIELD_TYPE_FLOAT:
								prefix = "float:";
								value = cur.getDouble(cur.getColumnIndex(column)) + "";
								break;
							case Cursor.FIELD_TYPE_INTEGER:
								prefix = "int:";
								value = cur.getLong(cur.getColumnIndex(column)) + "";
								break;
							case Cursor.FIELD_TYPE_STRING:
								prefix = "string:";
								value = cur.getString(cur.getColumnIndex(column));
								break;
							default:
								// NULL and any other type get an empty prefix, giving names like
								// ":note", and the value stays null.
								prefix = ":";
								break;
						}
						// NULL values and blobs that could not be decoded are shown and stored as
						// empty strings.
						if (value == null) {
							value = "";
						} // end if
						// Column identity rests on the index alone, since ColumnKey compares only
						// indexes, so a column is one key even when its cells have different types
						// in different rows.
						rows.put(rowIndex, new ColumnKey(columnIndex, prefix + column), value);
						columnIndex++;
					} // end for
					rowIndex++;
				} while (cur.moveToNext());
			} // end if
			cur.close();
			return rows;
		}
		/**
		 * Runs SQL with no bound arguments after logging it; callers quote table names with
		 * quoteSqlName.
		 */
		public Cursor rawQuery(String sql) {
			new Logger("performing rawQuery: "+sql).log();
			return this.db.rawQuery(sql, null);
		}
		public SQLiteDatabase getDatabase() {
			return this.db;
		}
	}
	/**
	 * Display options for one table row; -1 in a color or size field means unset, and addRow then
	 * leaves that attribute at the TextView default.
	 */
	class CellStyle {
		public int backgroundColor = -1;
		public int textColor = -1;
		public int textSize = -1;
		boolean bold = false;
		boolean underline = false;
		public View.OnClickListener clickListener = null;
		public View.OnLongClickListener longClickListener = null;
	}

	/**
	 * Column key ordered and matched only by its position; the name carries the type prefix and
	 * column name or, in the table list, a header label. TreeBasedTable finds keys by this
	 * ordering, so any key with the same index reaches the same column.
	 */
	class ColumnKey implements Comparable {
		public String name;
		public int index;

		public ColumnKey(int index, String name) {
			this.index = index;
			this.name = name;
		}

		@Override
		public int compareTo(Object o) {
			// Anything that is not a ColumnKey compares as equal.
			return (o instanceof ColumnKey)
				? Integer.compare(this.index, ((ColumnKey) o).index)
				: 0;
		}
	}

	/**
	 * Loads one page of a table on a background thread and draws it on the main thread; TableData
	 * carries the table name, page, page size, total row count and the page's rows between the
	 * two.
	 */
	class LoadTableTask extends BackgroundTask<Void, LoadTableTask.TableData> {
		private TableData result = new TableData();

		public LoadTableTask(Fragment fragment, String table, int page, int pageSize) {
			super(fragment);

			this.result.tableName = table;
			// Pages below 1 are raised to 1, so loadPage(table, 0) opens the first page.
			this.result.page = page > 0 ? page : 1;
			this.result.pageSize = pageSize;

			showMessage(getString(R.string.editDb_tasks_loadingTable));
		} // end constructor

		/**
		 * Uses the fragment's shared connection, so the working copy must already be open when
		 * this task runs; it pauses 150 ms before returning.
		 */
		@Override
		protected TableData doInBackground(Void... params) {
			this.result.rowCount = database.countRows(this.result.tableName);
			this.result.rows = database.readRows(this.result.tableName, this.result.page, this.result.pageSize);
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {}
			return this.result;
		} // end doInBackground

		@Override
		protected void handleResult(final TableData result) {
			this.result = result;
			// Drawing happens in a runnable posted to the main looper, built from this task and
			// the result.
			new Handler(getContext().getMainLooper()).post(ApplyResultRunnable.create(this, result));
		} // end handleResult

		/**
		 * Replaces the shared grid and records the table and page, so cell listeners and later
		 * tasks act on this page.
		 */
		void applyResult(TableData result) {
			renderTable(this.result.rows, new CellClickListener(), new RowLongClickListener());
			currentTable = this.result.tableName;
			currentPage = this.result.page;
			if (this.result.rowCount > this.result.pageSize) {
				// Ceiling division: 61 rows at 30 per page gives (61 + 29) / 30 = 3 pages. The
				// pager is shown only when the rows do not fit on one page.
				int pages = (int) ((this.result.rowCount + this.result.pageSize - 1) / this.result.pageSize);
				updatePager(this.result.tableName, pages, this.result.page);
			} else {
				hidePager();
			} // end if
			getActionBar().setTitle(getTitle() + " > " + currentTable);
			// The base class's result handling is deferred to a runnable posted on the table view,
			// after this drawing is queued.
			tableLayout.post(FinishLoadRunnable.create(this, result));
		} // end applyResult

		/**
		 * Completes the task through BackgroundTask's own handleResult, bypassing this class's
		 * override.
		 */
		void finishLoad(TableData result) {
			super.handleResult(result);
		} // end finishLoad

		protected class TableData {
			private String tableName;
			private int page;
			private int pageSize;
			private long rowCount;
			TreeBasedTable<Integer, ColumnKey, String> rows = TreeBasedTable.create();
		} // end inner class TableData
	} // end class LoadTableTask

	/**
	 * Copies the source file to the working copy with shell commands, opens the copy and builds
	 * the table list; with forceReload set it instead rebuilds the list from the already open
	 * connection without copying.
	 */
	private class LoadDatabaseTask extends RootCommandTask {
		private String sourcePath;
		private String destPath;
		private boolean forceReload = false;
		/**
		 * Table-list grid; null until the first run, which marks whether this task has loaded yet.
		 * Once drawn, this same grid becomes the fragment's rows.
		 */
		TreeBasedTable<Integer, ColumnKey, String> rows = null;

		public LoadDatabaseTask(Fragment fragment, String sourcePath, String destPath) {
			super(fragment);
			this.sourcePath = sourcePath;
			this.destPath = destPath;

			showMessage(getString(R.string.editDb_tasks_loadingDatabase));
		}

		@Override
		protected List<String> doInBackground(CommandCallback... callbacks) {
			List<String> result = null;

			// The list is built only on this task's first run. Later runs leave rows as they are,
			// and handleResult just draws them again.
			if (rows == null) {
				rows = TreeBasedTable.create();

				// Set by onViewCreated after it reopened the working copy, so the copy on disk is
				// kept as it is, edits included.
				if (forceReload) {
					buildTableList();
				} else {
					// The callbacks are passed in order: remove the old copy, create an empty
					// database file at the path, then copy the source bytes over it and open the
					// result.
					result = super.doInBackground(
						new CommandCallback("rm -f " + quoteShellArg(this.destPath)) {
							@Override
							public void commandCompleted(int id, int exitCode) {
								// create an empty database file at the copy path
								SQLiteDatabase
									.openOrCreateDatabase(LoadDatabaseTask.this.destPath, null).close();
								super.commandCompleted(id, exitCode);
							}
						},
						new CommandCallback("cat " + quoteShellArg(this.sourcePath) + " > " + quoteShellArg(this.destPath)) {
							@Override
							public void commandCompleted(int id, int exitCode) {
								// Replaces the fragment's connection; the table list is built only
								// if the copy opened.
								database = new DbConnection(LoadDatabaseTask.this.destPath);
								if (!database.hasOpenError()) {
									buildTableList();
								}
								super.commandCompleted(id, exitCode);
							}
						}
					);
				}
			}

			return result;
		}

		/**
		 * One row per table with four columns: its number counted from 0, its name, its row count
		 * and its column names joined with ", ". PageLinkClickListener reads the name from column
		 * 1.
		 */
		private void buildTableList() {
			int rowIndex = 0;
			for (String table : database.listTables()) {
				rows.put(rowIndex, new ColumnKey(0, getContext().getString(R.string.editDb_rowNumber)), rowIndex + "");
				rows.put(rowIndex, new ColumnKey(1, getContext().getString(R.string.editDb_tableName)), table);
				rows.put(rowIndex, new ColumnKey(2, getContext().getString(R.string.editDb_tableRowCount)), database.countRows(table) + "");
				rows.put(rowIndex,
					new ColumnKey(3, getContext().getString(R.string.editDb_tableColumns)),
					TextUtils.join(", ", database.getColumnNames(table)));
				rowIndex++;
			} // end foreach
		} // end buildTableList

		@Override
		protected void handleResult(List<String> result) {
			// A failed open shows an error and leaves the screen through a back press, and the
			// task is marked to be destroyed once complete.
			if (database.hasOpenError()) {
				Toast.makeText(getContext(),
					R.string.editDb_tasks_loadingDatabase_error,
					Toast.LENGTH_SHORT).show();
				setDestroyAfterComplete(true);
				getMainActivity().onBackPressed();
			} else if (currentTable == null) {
				hidePager();
				renderTable(rows, new PageLinkClickListener(), null);
				tableLayout.invalidate();
				getActionBar().setTitle(getTitle());
			} // end if

			super.handleResult(result);
		} // end handleResult

		/**
		 * Returns this task so calls can be chained.
		 */
		public LoadDatabaseTask setForceReload(boolean reload) {
			this.forceReload = reload;
			return this;
		}
	} // end class LoadDatabaseTask

	/**
	 * Opens the first page of the table whose row was tapped.
	 */
	private class PageLinkClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// get the table name from the "tableName" column
			ColumnKey key = getColumnKey(1);
			// The row tag set in addRow is the row's index in the list grid.
			String tableName = rows.get(v.getTag(R.id.editDb_entryRow), key);

			loadPage(tableName, 0);
		} // end onClick
	} // end class PageLinkClickListener

	class CellClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// Both tags are set in addRow; the row tag equals the row's key in rows and the column
			// tag the cell's position.
			int rowIndex = (int) v.getTag(R.id.editDb_entryRow);
			int columnIndex = (int) v.getTag(R.id.editDb_entryColumn);
			final ColumnKey key = getColumnKey(columnIndex);
			String currentValue = rows.get(rowIndex, key);
			EditTextDialog dialog = new EditTextDialog()
				.initialize(getActivity());

			// if int/float, use number keypad and digits as accepted keys
			if (key.name.startsWith("int:") || key.name.startsWith("float:")) {
				dialog.setRawInputType(EditorInfo.TYPE_CLASS_NUMBER);
				// Negative numbers are allowed, and a decimal point only for float columns.
				dialog.setAcceptedKeys("-0123456789" + (key.name.startsWith("float") ? "." : ""));
			}

			dialog
					.setText(currentValue)
					.withTitle(key.name)
					.withPositiveButton(R.string.action_save,
							EditCellDialogListener.create(this, v, key, rowIndex)
					).withNegativeButton(R.string.action_cancel,
							null
					).showDialog();
		} // end onClick

		/**
		 * Runs the update with the dialog's text and the tapped TextView, which the task rewrites
		 * once the write succeeds.
		 */
		final void onEditConfirmed(View v, ColumnKey key, int rowIndex, AlertDialogFragment dialog, int which) {
			new UpdateCellTask(getActivity(), (TextView) v, key, rowIndex,  ((EditTextDialog) dialog).getInputText())
				.executeForceReload();
		} // end onEditConfirmed
	} // end class CellClickListener

	/**
	 * Writes one edited cell into the working copy, finding the row by the rowid in column 0 and
	 * converting the text by the column's type prefix. Example: a cell under "int:age" with text
	 * "42" writes the long 42 to age; text "4x" fails to parse, sets errorFlag to 1 and writes
	 * nothing.
	 */
	private class UpdateCellTask extends BackgroundTask<Void, Void> {
		private TextView cellView;
		private String newValue;
		private ColumnKey column;
		private int rowIndex;
		private int errorFlag;

		public UpdateCellTask(FragmentActivity context, TextView cellView, ColumnKey column, int rowIndex, String newValue) {
			super(context);
			this.cellView = cellView;
			this.newValue = newValue;
			this.column = column;
			this.rowIndex = rowIndex;

			showMessage(getString(R.string.editDb_tasks_updatingTable));
			setDestroyAfterComplete(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// get primary key value of row
			ColumnKey pk = getColumnKey(0);
			// Names look like "int:rowid"; splitting at the first colon only keeps any colons
			// inside the column name.
			String pkName = pk.name.split(":", 2)[1];
			String pkValue = rows.get(this.rowIndex, pk);

			String[] columnAttrs = this.column.name.split(":", 2);
			ContentValues values = new ContentValues();

			// different data types
			switch (columnAttrs[0]) {
				// a column whose type could not be told (NULL) takes the text as typed
				case "":
				case "string":
					values.put(columnAttrs[1], this.newValue);
					break;

				case "float":
					try {
						// Text such as "1.5" is parsed to a double and stored as a REAL.
						values.put(columnAttrs[1], Double.parseDouble(this.newValue));
					} catch (NumberFormatException e) {
						errorFlag = 1;
					}
					break;

				case "byte":
					try {
						// Reverses the ISO-8859-1 decoding done in readRows, one byte per
						// character.
						values.put(columnAttrs[1], this.newValue.getBytes("ISO-8859-1"));
					} catch (UnsupportedEncodingException e) {}
					break;

				case "int":
					try {
						values.put(columnAttrs[1], Long.parseLong(this.newValue));
					} catch (NumberFormatException e) {
						errorFlag = 1;
					}
					break;
			} // end switch

			// A failed number parse leaves values empty, so nothing is written. handleResult then
			// shows the number-expected toast and keeps the old cell text.
			if (values.size() > 0) {
				database.getDatabase().update(
					quoteSqlName(currentTable),
					values,
					pkName + "=?",
					new String[] {pkValue}
				);
			}

			return null;
		}

		@Override
		protected void handleResult(Void result) {
			// errorFlag 1 means a number could not be parsed; any other value shows the new text
			// in the cell and marks the database edited.
			switch (errorFlag) {
				case 1:
					Toast.makeText(
						getContext(),
						R.string.editDb_error_numberExpected,
						Toast.LENGTH_SHORT
					).show();
					break;

				default:
					this.cellView.setText(this.newValue);
					setDbEdited(getActivity(), true);
					break;
			}

			super.handleResult(result);
		}
	}

	/**
	 * Asks before deleting the long-pressed row, naming it by its rowid, for example "rowid=7".
	 */
	class RowLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			int rowIndex = (int) v.getTag(R.id.editDb_entryRow);
			// get primary key value of row
			ColumnKey pk = getColumnKey(0);
			String pkName = pk.name.split(":", 2)[1];
			String pkValue = rows.get(rowIndex, pk);

			new AlertDialogFragment()
				.withActivity(getActivity())
				.withTitle(getString(R.string.editDb_dialog_deleteEntry_title, pkName + "=" + pkValue))
				.withMessage(R.string.editDb_dialog_deleteEntry_message)
				.withPositiveButton(R.string.action_delete, DeleteRowDialogListener.create(this, rowIndex))
				.withNegativeButton(R.string.action_cancel, null)
				.showDialog();
			// Returning true consumes the long press so the cell's click listener does not also
			// fire.
			return true;
		}

		/**
		 * Deletes by the row index captured when the dialog opened.
		 */
		final void onDeleteConfirmed(int rowIndex, AlertDialogFragment dialog, int which) {
			new DeleteRowTask(getActivity(), rowIndex).executeForceReload();
		}
	}

	private class DeleteRowTask extends BackgroundTask<Void, Void> {
		private int rowIndex;

		public DeleteRowTask(FragmentActivity context, int rowIndex) {
			super(context);
			this.rowIndex = rowIndex;
			// as UpdateCellTask: a result that is handed over again would remove another row
			setDestroyAfterComplete(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// get primary key value of row
			ColumnKey pk = getColumnKey(0);
			// Same key lookup as UpdateCellTask: column 0 is the rowid from readRows, and its
			// value is bound to the placeholder.
			String pkName = pk.name.split(":", 2)[1];
			String pkValue = rows.get(this.rowIndex, pk);

			// delete the row
			database.getDatabase().delete(quoteSqlName(currentTable), pkName + "=?", new String[] {pkValue});

			return null;
		}

		@Override
		protected void handleResult(Void result) {
			// The header row, always child 0, is skipped. The row to remove is the one whose cells
			// carry this row index, as rows removed before it moved it up.
			for (int i = 1; i < tableLayout.getChildCount(); i++) {
				// The tag is an Integer, so equals compares it with the boxed row index.
				if (((TableRow) tableLayout.getChildAt(i)).getChildAt(0).getTag(R.id.editDb_entryRow).equals(this.rowIndex)) {
					tableLayout.removeViewAt(i);
				}
			}
			setDbEdited(getActivity(), true);
			super.handleResult(result);
		}
	}

	/* === PAGER EVENT LISTENERS =================================================================*/
	private void updatePager(String table, int pages, int currentPage) {
		// Expects five children in pageControls: first, previous, the page number button, next and
		// last. All are enabled first, then those leading past the first or last page are
		// disabled.
		pageControls.setVisibility(LinearLayout.VISIBLE);
		pageControls.getChildAt(0).setEnabled(true);
		pageControls.getChildAt(1).setEnabled(true);
		pageControls.getChildAt(3).setEnabled(true);
		pageControls.getChildAt(4).setEnabled(true);
		((Button) pageControls.getChildAt(2)).setText(currentPage+"/"+pages);
		// With 3 pages, page 1 disables first and previous and page 3 disables next and last; the
		// pager is only shown for at least two pages, so one page cannot be both first and last.
		if (currentPage == 1) {
			pageControls.getChildAt(0).setEnabled(false);
			pageControls.getChildAt(1).setEnabled(false);
		} else if (currentPage == pages) {
			pageControls.getChildAt(3).setEnabled(false);
			pageControls.getChildAt(4).setEnabled(false);
		} // end if
		// Each listener is rebuilt per load so it holds this page's table, page number and page
		// count.
		pageControls.getChildAt(0).setOnClickListener(FirstPageClickListener.create(this, table));
		pageControls.getChildAt(1).setOnClickListener(PreviousPageClickListener.create(this, table, currentPage));
		pageControls.getChildAt(3).setOnClickListener(NextPageClickListener.create(this, table, currentPage));
		pageControls.getChildAt(4).setOnClickListener(LastPageClickListener.create(this, table, pages));
		pageControls.getChildAt(2).setOnClickListener(PageNumberClickListener.create(this, currentPage, pages, table));
	} // end updatePager

	/**
	 * Each navigation method hands a one-based target page to loadPage.
	 */
	void goToFirstPage(String table, View view) {
		loadPage(table, 1);
	}

	/**
	 * Previous from page 1 would ask for page 0, which LoadTableTask raises to 1.
	 */
	final void goToPreviousPage(String table, int currentPage, View view) {
		loadPage(table, currentPage - 1);
	}

	final void goToNextPage(String table, int currentPage, View view) {
		loadPage(table, currentPage + 1);
	}

	void goToLastPage(String table, int pages, View view) {
		loadPage(table, pages);
	}

	/**
	 * Only digits are accepted, so the entry cannot be negative; the title shows the current page
	 * and page count.
	 */
	void showGoToPageDialog(int currentPage, int pages, String table, View v) {
		new EditTextDialog()
			.initialize(getActivity())
				.setText(currentPage+"")
				.setRawInputType(EditorInfo.TYPE_CLASS_NUMBER)
				.setAcceptedKeys("0123456789")
			.withTitle(currentPage+"/"+pages)
			.withPositiveButton(R.string.action_go, GoToPageDialogListener.create(this, table, pages))
			.withNegativeButton(R.string.action_cancel, null)
		.showDialog();
	} // end showGoToPageDialog

	void onGoToPageConfirmed(String table, int pages, AlertDialogFragment dialog, int which) {
		int currentPage;
		try {
			// Input that is not a number, such as empty text or a value too large for an int,
			// leaves the page unchanged.
			currentPage = Integer.parseInt(((EditTextDialog) dialog).getInputText());
		} catch (NumberFormatException e) {
			return;
		}
		// Out-of-range pages are clamped: with 5 pages, 9 becomes 5 and 0 becomes 1.
		if (currentPage < 1) {
			currentPage = 1;
		} else if (currentPage > pages) {
			currentPage = pages;
		} // end if
		loadPage(table, currentPage);
	} // end onGoToPageConfirmed

	/* === TABLE RENDERING HELPERS ===============================================================*/
	private void hidePager() {
		// GONE rather than hidden, so the pager takes no space.
		this.pageControls.setVisibility(LinearLayout.GONE);
	} // end hidePager

	/**
	 * Rebuilds the whole table view from a grid: a header row from the column keys, then one row
	 * per row key with alternating backgrounds. Row keys must run from 0 without gaps, as readRows
	 * and buildTableList produce them, because rows are fetched by counting up.
	 */
	private void renderTable(
		TreeBasedTable<Integer, ColumnKey, String> rows,
		View.OnClickListener clickListener,
		View.OnLongClickListener longClickListener
	) {
		this.tableLayout.removeAllViews();

		// From here on every listener and task reads this grid, so it is set before the rows get
		// their listeners.
		this.rows = rows;

		Collection<Map.Entry<ColumnKey, String>> headerCells = new LinkedList<>();
		int index = 0;
		// Header cells use the key names, so type prefixes such as "int:" show in the header.
		for (ColumnKey key : rows.columnKeySet()) {
			headerCells.add(
				Maps.immutableEntry(new ColumnKey(index, key.name), key.name)
			);
			index++;
		} // end foreach row columns
		CellStyle headerStyle = new CellStyle();
		headerStyle.bold = true;
		headerStyle.underline = true;
		headerStyle.textColor = ContextCompat.getColor(getContext(), R.color.textColorPrimary);
		headerStyle.backgroundColor = ContextCompat.getColor(getContext(), R.color.editDatabase_table_headerBg);
		// The header row is added first and gets no click listeners, as its style leaves them
		// null.
		addRow(headerCells, headerStyle);

		for (int rowIndex = 0; rowIndex < rows.rowKeySet().size(); rowIndex++) {
			CellStyle rowStyle = new CellStyle();
			rowStyle.backgroundColor = rowIndex % 2 == 0
				? ContextCompat.getColor(getContext(), R.color.editDatabase_table_rowBg1)
				: ContextCompat.getColor(getContext(), R.color.editDatabase_table_rowBg2);
			rowStyle.clickListener = clickListener;
			rowStyle.longClickListener = longClickListener;
			addRow(rows.row(rowIndex).entrySet(), rowStyle);
		}
	} // end renderTable

	/**
	 * Returns the column key at a position in sort order, that is the key with that index; the key
	 * set is copied into a list on each call.
	 */
	private ColumnKey getColumnKey(int column) {
		return new LinkedList<>(rows.columnKeySet()).get(column);
	}

	/**
	 * Turns one row of cells into a TableRow appended to tableLayout, styled by the given
	 * CellStyle.
	 */
	private void addRow(Collection<Map.Entry<ColumnKey, String>> cells, CellStyle style) {
		TableRow tr = new TableRow(getContext());
		tr.setLayoutParams(new TableRow.LayoutParams(
			TableRow.LayoutParams.MATCH_PARENT,
			TableRow.LayoutParams.WRAP_CONTENT
		));

		int columnIndex = 0;
		for (Map.Entry<ColumnKey, String> cellData : cells) {
			TextView tv = new TextView(getContext());
			tv.setText(cellData.getValue());
			// Taken before the row is added: the header gets -1 and the data row added as child k
			// + 1 gets k, matching its key in rows; DeleteRowTask relies on these tags staying
			// fixed after removals.
			tv.setTag(R.id.editDb_entryRow, tableLayout.getChildCount() - 1);
			tv.setTag(R.id.editDb_entryColumn, columnIndex);
			// The cell's entry is also stored as the view's untagged tag.
			tv.setTag(cellData);
			tv.setPadding(
				DisplayUtils.dpToPx(getContext(), 4),
				DisplayUtils.dpToPx(getContext(), 4),
				DisplayUtils.dpToPx(getContext(), 4),
				DisplayUtils.dpToPx(getContext(), 4)
			);
			// Long values are cut at four lines and 300 dp wide, ending with an ellipsis.
			tv.setMaxLines(4);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setMaxWidth(DisplayUtils.dpToPx(getContext(), 300));
			tv.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.MATCH_PARENT
			));

			if (style.bold) {
				tv.setTypeface(null, Typeface.BOLD);
			}
			if (style.underline) {
				tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}

			if (style.textSize > 0) {
				tv.setTextSize(style.textSize);
			}
			if (style.textColor != -1) {
				tv.setTextColor(style.textColor);
			}

			if (style.backgroundColor != -1) {
				tv.setBackgroundColor(style.backgroundColor);
			}

			// Null listeners, as in the header, leave the cell without a handler.
			tv.setOnClickListener(style.clickListener);
			tv.setOnLongClickListener(style.longClickListener);

			tr.addView(tv);
			columnIndex++;
		} // end for

		tableLayout.addView(
			tr,
			new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT
			)
		);
	} // end addRow
} // end class EditDatabaseFragment
