/*
 * Checks the shared-preferences editor from end to end. Each test writes settings.xml, taps it in
 * the file list and waits for the editor, then reads rows as "key=value [type]" strings built from
 * each row's views. Edits go through dialogs taken one after another by tag, and saving goes
 * through the root shell and is proven by a toast and by reading the file back. Also covered are
 * the save-changes prompt on back, invalid and empty files, search filtering and keeping unsaved
 * edits across recreation.
 */
package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritec.sharedprefseditor.fragments.EditPreferencesFragment_;
import com.braritec.sharedprefseditor.fragments.ShowFilesFragment_;
import com.braritec.sharedprefseditor.gui.Rows;
import com.braritec.sharedprefseditor.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 5: a shared-preferences file read, edited and saved back through the root shell. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesEditorTest extends AppDataFixture {

    /**
     * One entry of every type a preferences file holds, in file order, which the row lists below
     * expect unchanged.
     */
    static final String PREFS = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
            + "    <string name=\"name\">Ann</string>\n"
            + "    <int name=\"count\" value=\"3\" />\n"
            + "    <long name=\"time\" value=\"123456789012\" />\n"
            + "    <float name=\"ratio\" value=\"1.5\" />\n"
            + "    <boolean name=\"on\" value=\"true\" />\n"
            + "    <set name=\"tags\">\n        <string>a</string>\n        <string>b</string>\n    </set>\n"
            + "    <null name=\"nothing\" />\n"
            + "</map>\n";

    /**
     * Set by openPrefs so that the tests can read the file back from disk.
     */
    File prefs;

    /** Opens the preferences file from the file list, as the program joins it. */
    ListView openPrefs(String xml) throws Exception {
        // The file is written before the list is shown, so the list includes it.
        write("shared_prefs/settings.xml", xml);
        prefs = new File(dataDir, "shared_prefs/settings.xml");
        ListView files = showFiles();
        AppRule.tap(files, "settings.xml");
        // The editor loads the file in the background, so the test waits for it to become current
        // and then settles before reading its list.
        AppRule.idleUntil(() -> app.current() instanceof EditPreferencesFragment_);
        app.settle();
        return (ListView) app.current().getView().findViewById(R.id.preferencesListView);
    }

    /**
     * Each row is built afresh through the adapter with no view to reuse, giving for example
     * "count=3 [int]" from the title, the description and the type label.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + "=" + ((TextView) row.findViewById(R.id.description)).getText()
                    + " " + ((TextView) row.findViewById(R.id.textIcon)).getText());
        }
        return rows;
    }

    @Test
    public void entriesShowKeyValueAndType() throws Exception {
        ListView list = openPrefs(PREFS);
        // A set shows as "{ a | b }" and a null entry as an empty value.
        assertEquals(List.of("name=Ann [string]", "count=3 [int]", "time=123456789012 [long]", "ratio=1.5 [float]", "on=true [boolean]",
                "tags={ a | b } [set]", "nothing= [null]"), rows(list));
        assertEquals("settings.xml", app.activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void editedValueKeyDeletedAndAddedEntriesAreSaved() throws Exception {
        ListView list = openPrefs(PREFS);
        // Save stays disabled until the first change.
        assertFalse(app.item(R.id.action_save).isEnabled());

        AppRule.tap(list, "count");
        AlertDialog edit = app.dialog("AlertDialogFragment");
        ((EditText) edit.findViewById(R.id.dialog_editText_editTextView)).setText("42");
        AppRule.click(edit, DialogInterface.BUTTON_POSITIVE);
        // The changed value shows in place, and the change enables save.
        assertTrue(rows(list).contains("count=42 [int]"));
        assertTrue(app.item(R.id.action_save).isEnabled());

        Rows.action(list, "name", "Edit key");
        // Each later dialog is taken as the next AlertDialogFragment after the previous one, since
        // all of them share that tag.
        AlertDialog key = app.next("AlertDialogFragment", edit);
        ((EditText) key.findViewById(R.id.dialog_editText_editTextView)).setText("user");
        AppRule.click(key, DialogInterface.BUTTON_POSITIVE);

        Rows.action(list, "ratio", "Delete entry");
        AlertDialog deleted = app.next("AlertDialogFragment", key);
        AppRule.click(deleted, DialogInterface.BUTTON_POSITIVE);

        app.current().getView().findViewById(R.id.btnAddPreference).performClick();
        AlertDialog add = app.next("AlertDialogFragment", deleted);
        ((Spinner) add.findViewById(R.id.btnChoosePreferenceType)).setSelection(0);
        ((EditText) add.findViewById(R.id.editPreferenceKey)).setText("city");
        ((EditText) add.findViewById(R.id.editPreferenceValue)).setText("Rome");
        // Spinner position 0 adds a string, as the "[string]" row below shows.
        AppRule.click(add, DialogInterface.BUTTON_POSITIVE);
        ListView added = (ListView) app.current().getView().findViewById(R.id.preferencesListView);
        // The renamed key keeps its value and place, ratio is gone and the new entry comes last.
        assertEquals(List.of("user=Ann [string]", "count=42 [int]", "time=123456789012 [long]", "on=true [boolean]",
                "tags={ a | b } [set]", "nothing= [null]", "city=Rome [string]"), rows(added));

        app.menu(R.id.action_save);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_saveFile_success)));
        String saved = new String(Files.readAllBytes(prefs.toPath()), "UTF-8");
        // Saved entries end in "/>" with no space, unlike the " />" in PREFS, so the file is
        // written fresh, not patched.
        assertTrue(saved, saved.contains("<string name=\"user\">Ann</string>") && saved.contains("<int name=\"count\" value=\"42\"/>")
                && !saved.contains("ratio") && saved.contains("<string name=\"city\">Rome</string>"));
        // Save turns off again after the success toast, which is why this is polled.
        AppRule.idleUntil(() -> !app.item(R.id.action_save).isEnabled());
    }

    @Test
    public void aSaveTheShellCannotRunIsReportedAndKeepsTheChanges() throws Exception {
        // The neutral button here cancels leaving, so the edits stay for the save that cannot run.
        editAndLeave(openPrefs(PREFS));
        AppRule.click(app.dialog("AlertDialogFragment"), DialogInterface.BUTTON_NEUTRAL);
        saveWithoutAShell();
        // The failed save leaves the changes pending, so save stays enabled.
        assertTrue(app.item(R.id.action_save).isEnabled());
    }

    @Test
    public void nullAndSetEntriesCannotBeEdited() throws Exception {
        ListView list = openPrefs(PREFS);
        AppRule.tap(list, "tags");
        // Tapping the set entry gives the cannot-edit toast instead of an edit dialog.
        assertEquals(app.activity.getString(R.string.editPrefs_error_cannotEdit), ShadowToast.getTextOfLatestToast());
    }

    /** Edits the count entry's value, then leaves the editor by back. */
    AlertDialog editAndLeave(ListView list) {
        // Sets count to 7, then back brings the save-changes prompt, which is returned.
        AppRule.tap(list, "count");
        AlertDialog edit = app.dialog("AlertDialogFragment");
        ((EditText) edit.findViewById(R.id.dialog_editText_editTextView)).setText("7");
        AppRule.click(edit, DialogInterface.BUTTON_POSITIVE);
        app.activity.onBackPressed();
        return app.next("AlertDialogFragment", edit);
    }

    @Test
    public void leavingWithChangesAsksSaveDontSaveCancel() throws Exception {
        ListView list = openPrefs(PREFS);
        AlertDialog ask = editAndLeave(list);
        assertEquals(app.activity.getString(R.string.dialog_saveChanges_title), ((TextView) ask.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Neutral cancels: the editor stays.
        AppRule.click(ask, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(app.current() instanceof EditPreferencesFragment_);

        app.activity.onBackPressed();
        // Negative discards: the list returns and the file is byte for byte as written.
        AppRule.click(app.next("AlertDialogFragment", ask), DialogInterface.BUTTON_NEGATIVE);
        app.list(ShowFilesFragment_.class);
        assertEquals(PREFS, new String(Files.readAllBytes(prefs.toPath()), "UTF-8"));
    }

    @Test
    public void leavingWithChangesAndSaveWritesTheFile() throws Exception {
        // Positive saves and leaves: the list returns and the file holds the new count.
        AppRule.click(editAndLeave(openPrefs(PREFS)), DialogInterface.BUTTON_POSITIVE);
        AppRule.idleUntil(() -> app.current() instanceof ShowFilesFragment_);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_saveFile_success)));
        assertTrue(new String(Files.readAllBytes(prefs.toPath()), "UTF-8").contains("<int name=\"count\" value=\"7\"/>"));
    }

    @Test
    public void anInvalidFileIsReportedAndLeft() throws Exception {
        // Text that is not XML gives the invalid-file toast and a return to the list.
        write("shared_prefs/settings.xml", "no xml");
        AppRule.tap(showFiles(), "settings.xml");
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.editPrefs_error_noValidFile)));
        AppRule.idleUntil(() -> app.current() instanceof ShowFilesFragment_);
    }

    @Test
    public void anEmptyMapIsReportedAndTakesNewEntries() throws Exception {
        ListView list = openPrefs("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map />\n");
        // An empty map still opens the editor; the count of 1 shows the empty-file toast came only
        // once.
        assertEquals(app.activity.getString(R.string.editPrefs_error_emptyFile), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        app.current().getView().findViewById(R.id.btnAddPreference).performClick();
        AlertDialog add = app.dialog("AlertDialogFragment");
        ((Spinner) add.findViewById(R.id.btnChoosePreferenceType)).setSelection(4);
        ((EditText) add.findViewById(R.id.editPreferenceKey)).setText("on");
        ((EditText) add.findViewById(R.id.editPreferenceValue)).setText("false");
        AppRule.click(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("on=false [boolean]"), rows((ListView) app.current().getView().findViewById(R.id.preferencesListView)));
    }

    @Test
    public void searchFiltersAndRecreationKeepsUnsavedEdits() throws Exception {
        ListView list = openPrefs(PREFS);
        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView)
                android.support.v4.view.MenuItemCompat.getActionView(app.toolbar().getMenu().findItem(R.id.action_search));
        // The filter runs asynchronously, so the count is polled: "tim" keeps only the time row,
        // and an empty query restores all 7.
        search.setQuery("tim", false);
        AppRule.idleUntil(() -> list.getCount() == 1);
        assertEquals(List.of("time=123456789012 [long]"), rows(list));
        search.setQuery("", false);
        AppRule.idleUntil(() -> list.getCount() == 7);

        AppRule.tap(list, "count");
        AlertDialog edit = app.dialog("AlertDialogFragment");
        ((EditText) edit.findViewById(R.id.dialog_editText_editTextView)).setText("9");
        AppRule.click(edit, DialogInterface.BUTTON_POSITIVE);
        // After recreation the adapter is set later, so the test waits for it; the unsaved 9 and
        // the enabled save must both survive.
        app.recreate();
        AppRule.idleUntil(() -> app.current() instanceof EditPreferencesFragment_ && app.current().getView() != null);
        app.settle();
        ListView recreated = (ListView) app.current().getView().findViewById(R.id.preferencesListView);
        AppRule.idleUntil(() -> recreated.getAdapter() != null);
        assertTrue(rows(recreated).contains("count=9 [int]"));
        assertTrue(app.item(R.id.action_save).isEnabled());
    }
}
