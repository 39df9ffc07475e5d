package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braritec.sharedprefseditor.fragments.ShowFilesFragment_;
import com.braritec.sharedprefseditor.fragments.EditDatabaseFragment_;
import com.braritec.sharedprefseditor.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 6: tables and rows of an app's SQLite database browsed, edited and saved back. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseEditorTest extends AppDataFixture {

    File db;

    /** Opens the database from the file list, as the program joins it, and waits for the table list. */
    TableLayout openDatabase() {
        db = new File(dataDir, "databases/app.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        database.execSQL("CREATE TABLE items (n INTEGER, price REAL, name TEXT, data BLOB, note TEXT)");
        for (int i = 1; i <= 65; i++)
            database.execSQL("INSERT INTO items VALUES (?, ?, ?, ?, NULL)", new Object[]{i, i * 1.5, "item" + i, new byte[]{1, (byte) i}});
        database.close();
        AppRule.tap(showFiles(), "app.db");
        AppRule.idleUntil(() -> app.current() instanceof EditDatabaseFragment_);
        return table();
    }

    TableLayout table() {
        app.settle();
        AppRule.idleUntil(() -> app.current().getView() != null && ((TableLayout) app.current().getView().findViewById(R.id.tableView)).getChildCount() > 0);
        return app.current().getView().findViewById(R.id.tableView);
    }

    static List<String> row(TableLayout table, int index) {
        List<String> cells = new ArrayList<>();
        TableRow row = (TableRow) table.getChildAt(index);
        for (int i = 0; i < row.getChildCount(); i++)
            cells.add(((TextView) row.getChildAt(i)).getText().toString());
        return cells;
    }

    LinearLayout pager() {
        return app.current().getView().findViewById(R.id.navigationView);
    }

    /** The first data cell of a table, then the pager's page text after a click on one of its buttons. */
    String page(int button) {
        pager().getChildAt(button).performClick();
        TableLayout table = table();
        AppRule.idleUntil(() -> !row(table, 1).isEmpty());
        return row(table, 1).get(1) + " " + ((TextView) pager().getChildAt(2)).getText();
    }

    /** Types the page into the go-to dialog and confirms it. */
    AlertDialog goTo(String page, AlertDialog previous) {
        pager().getChildAt(2).performClick();
        AlertDialog goTo = app.next("AlertDialogFragment", previous);
        ((EditText) goTo.findViewById(R.id.dialog_editText_editTextView)).setText(page);
        AppRule.click(goTo, DialogInterface.BUTTON_POSITIVE);
        table();
        return goTo;
    }

    @Test
    public void tableListAndPages() {
        TableLayout tables = openDatabase();
        assertEquals("app.db", app.activity.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("#", "Table", "Rows", "Columns"), row(tables, 0));
        assertEquals(List.of("1", "items", "65", "n, price, name, data, note"), row(tables, 2));
        assertEquals(List.of("2", "t", "0", "a"), row(tables, 3));

        tables.getChildAt(2).performClick();
        ((TableRow) tables.getChildAt(2)).getChildAt(1).performClick();
        TableLayout items = table();
        AppRule.idleUntil(() -> app.activity.getSupportActionBar().getTitle().toString().equals("app.db > items"));
        assertEquals(List.of("int:rowid", "int:n", "float:price", "string:name", "byte:data", ":note"), row(items, 0));
        assertEquals(31, items.getChildCount());
        assertEquals(List.of("1", "1", "1.5", "item1", "\u0001\u0001", ""), row(items, 1));
        assertEquals(View.VISIBLE, pager().getVisibility());
        assertEquals("1/3", ((TextView) pager().getChildAt(2)).getText().toString());
        assertFalse(pager().getChildAt(0).isEnabled() || pager().getChildAt(1).isEnabled());
        assertTrue(pager().getChildAt(3).isEnabled() && pager().getChildAt(4).isEnabled());

        assertEquals("31 2/3", page(3));
        assertEquals("61 3/3", page(3));
        assertFalse(pager().getChildAt(3).isEnabled() || pager().getChildAt(4).isEnabled());
        assertEquals(6, table().getChildCount());
        assertEquals("31 2/3", page(1));
        assertEquals("1 1/3", page(0));
        assertEquals("61 3/3", page(4));

        AlertDialog goTo = goTo("0", null);
        assertEquals("1 1/3", row(table(), 1).get(1) + " " + ((TextView) pager().getChildAt(2)).getText());
        goTo = goTo("99", goTo);
        AppRule.idleUntil(() -> ((TextView) pager().getChildAt(2)).getText().toString().equals("3/3"));
        goTo("x", goTo);
        assertEquals("61 3/3", row(table(), 1).get(1) + " " + ((TextView) pager().getChildAt(2)).getText());
    }

    /** Opens the items table from the table list. */
    TableLayout openItems() {
        TableLayout tables = openDatabase();
        ((TableRow) tables.getChildAt(2)).getChildAt(1).performClick();
        AppRule.idleUntil(() -> app.activity.getSupportActionBar().getTitle().toString().equals("app.db > items"));
        return table();
    }

    /** Taps a cell, types the value and saves the dialog. */
    void editCell(TableLayout table, int row, int column, String value) {
        ((TableRow) table.getChildAt(row)).getChildAt(column).performClick();
        AlertDialog edit = app.dialog("AlertDialogFragment");
        ((EditText) edit.findViewById(R.id.dialog_editText_editTextView)).setText(value);
        AppRule.click(edit, DialogInterface.BUTTON_POSITIVE);
        app.settle();
        AppRule.idleUntil(() -> app.fragment("AlertDialogFragment") == null);
    }

    static String[] read(File file, String sql) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery(sql, null);
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext())
            values.add(cursor.getString(0));
        cursor.close();
        database.close();
        return values.toArray(new String[0]);
    }

    File workingCopy() {
        return new File(app.activity.getApplicationInfo().dataDir, "tmp");
    }

    @Test
    public void cellsAreEditedAndRowsDeletedInTheWorkingCopyThenSaved() {
        TableLayout items = openItems();
        assertFalse(app.item(R.id.action_save).isEnabled());
        editCell(items, 1, 3, "first");
        assertEquals("first", row(items, 1).get(3));
        editCell(items, 2, 1, "abc");
        assertEquals(app.activity.getString(R.string.editDb_error_numberExpected), ShadowToast.getTextOfLatestToast());
        assertEquals("2", row(items, 2).get(1));
        editCell(items, 2, 2, "2.25");
        editCell(items, 1, 5, "memo");
        assertArrayEquals(new String[]{"first", "2.25", "memo"}, new String[]{read(workingCopy(), "SELECT name FROM items WHERE rowid = 1")[0],
                read(workingCopy(), "SELECT price FROM items WHERE rowid = 2")[0], read(workingCopy(), "SELECT note FROM items WHERE rowid = 1")[0]});

        ((TableRow) items.getChildAt(3)).getChildAt(0).performLongClick();
        AppRule.click(app.dialog("AlertDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        AppRule.idleUntil(() -> items.getChildCount() == 30);
        assertEquals("4", row(items, 3).get(0));
        assertEquals(0, read(workingCopy(), "SELECT n FROM items WHERE rowid = 3").length);
        ((TableRow) items.getChildAt(4)).getChildAt(0).performLongClick();
        AppRule.click(app.dialog("AlertDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        AppRule.idleUntil(() -> items.getChildCount() == 29);
        assertEquals(List.of("4", "6"), List.of(row(items, 3).get(0), row(items, 4).get(0)));
        assertEquals("item1", read(db, "SELECT name FROM items WHERE rowid = 1")[0]);

        assertTrue(app.item(R.id.action_save).isEnabled());
        app.menu(R.id.action_save);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_saveFile_success)));
        assertEquals("first", read(db, "SELECT name FROM items WHERE rowid = 1")[0]);
        assertEquals("63", read(db, "SELECT COUNT(*) FROM items")[0]);
        AppRule.idleUntil(() -> !app.item(R.id.action_save).isEnabled());
    }

    @Test
    public void aSaveTheShellCannotRunIsReportedAndKeepsTheEdits() {
        editCell(openItems(), 1, 3, "changed");
        saveWithoutAShell();
        assertTrue(app.item(R.id.action_save).isEnabled());
    }

    @Test
    public void upFromATableReturnsToTheListAndLeavingAsksToSave() {
        TableLayout items = openItems();
        editCell(items, 1, 3, "changed");
        app.activity.onSupportNavigateUp();
        TableLayout tables = table();
        AppRule.idleUntil(() -> app.activity.getSupportActionBar().getTitle().toString().equals("app.db"));
        assertEquals(List.of("#", "Table", "Rows", "Columns"), row(tables, 0));
        assertEquals(View.GONE, pager().getVisibility());

        app.activity.onSupportNavigateUp();
        AlertDialog ask = app.dialog("AlertDialogFragment");
        AppRule.click(ask, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(app.current() instanceof EditDatabaseFragment_);
        app.activity.onSupportNavigateUp();
        AppRule.click(app.next("AlertDialogFragment", ask), DialogInterface.BUTTON_POSITIVE);
        AppRule.idleUntil(() -> app.current() instanceof ShowFilesFragment_);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_saveFile_success)));
        assertEquals("changed", read(db, "SELECT name FROM items WHERE rowid = 1")[0]);
    }

    @Test
    public void recreationOnTheTableListKeepsTheUnsavedEdits() {
        editCell(openItems(), 1, 3, "changed");
        app.activity.onSupportNavigateUp();
        table();
        app.recreate();
        AppRule.idleUntil(() -> app.current() instanceof EditDatabaseFragment_);
        assertEquals(List.of("1", "items", "65", "n, price, name, data, note"), row(table(), 2));
        app.activity.onSupportNavigateUp();
        AppRule.click(app.dialog("AlertDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_saveFile_success)));
        assertEquals("changed", read(db, "SELECT name FROM items WHERE rowid = 1")[0]);
    }

    @Test
    public void leavingWithoutSavingKeepsTheOriginal() {
        editCell(openItems(), 1, 3, "changed");
        app.activity.onSupportNavigateUp();
        table();
        app.activity.onSupportNavigateUp();
        AppRule.click(app.dialog("AlertDialogFragment"), DialogInterface.BUTTON_NEGATIVE);
        AppRule.idleUntil(() -> app.current() instanceof ShowFilesFragment_);
        assertEquals("item1", read(db, "SELECT name FROM items WHERE rowid = 1")[0]);
    }

    @Test
    public void recreationWhileTheCopyIsMadeShowsTheTables() throws Exception {
        android.widget.ListView files = showFiles();
        slowShell();
        AppRule.tap(files, "app.db");
        AppRule.idleUntil(() -> app.current() instanceof EditDatabaseFragment_);
        app.recreate();
        AppRule.idleUntil(() -> app.current() instanceof EditDatabaseFragment_);
        assertEquals(List.of("1", "t", "0", "a"), row(table(), 2));
    }

    @Test
    public void aFileThatIsNoDatabaseIsReportedAndLeft() throws Exception {
        write("databases/broken.db", "no database");
        AppRule.tap(showFiles(), "broken.db");
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.editDb_tasks_loadingDatabase_error)));
        AppRule.idleUntil(() -> app.current() instanceof ShowFilesFragment_);
    }
}
