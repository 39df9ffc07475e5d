/*
 * Runs the file-list screen for the fixture app's data through the real activity. Each test gets
 * the list from showFiles, acts through row taps, row actions, dialogs and the toolbar, and then
 * checks the shown rows and the files under dataDir. Every step waits through AppRule, because
 * listing, root commands and editors finish on other threads and post back to the main looper. All
 * dialogs share the tag "AlertDialogFragment", so consecutive dialogs are told apart with app.next
 * and the dialog before them. External storage, other apps and the root shell path are set per
 * test through Robolectric shadows and RootShell.shellPath.
 */
package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.braritec.sharedprefseditor.fragments.ShowFilesFragment_;
import com.braritec.sharedprefseditor.gui.Rows;
import com.braritec.sharedprefseditor.pro.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.braritec.sharedprefseditor.fragments.FileEditFragment_;
import com.braritec.sharedprefseditor.fragments.EditPreferencesFragment_;
import com.braritec.sharedprefseditor.fragments.EditDatabaseFragment_;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 4: an app's data files listed by the root shell, grouped, opened, exported, imported, deleted. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest extends AppDataFixture {

    /**
     * Group headers carry a count. Shared preferences and Databases start unfolded; Files and
     * Cache start folded. Tapping Files adds notes.txt, taking the list from 6 rows to 7. Tapping
     * Shared preferences then hides settings.xml, taking it back to 6.
     */
    @Test
    public void filesShowInFourGroupsThatFoldAndFilter() {
        ListView list = showFiles();
        assertEquals(List.of("Shared preferences (1)", "settings.xml", "Databases (1)", "app.db", "Files (1)", "Cache (1)"), titles(list));
        AppRule.tap(list, "Files");
        AppRule.idleUntil(() -> list.getCount() == 7);
        assertEquals("notes.txt", titles(list).get(5));
        AppRule.tap(list, "Shared preferences");
        AppRule.idleUntil(() -> list.getCount() == 6);
        assertEquals(List.of("Shared preferences (1)", "Databases (1)", "app.db", "Files (1)", "notes.txt", "Cache (1)"), titles(list));

        // The search box is the action view of the toolbar's search item. setQuery without
        // submitting still filters the list.
        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView)
                android.support.v4.view.MenuItemCompat.getActionView(app.toolbar().getMenu().findItem(R.id.action_search));
        search.setQuery("notes", false);
        // Only notes.txt matches, so the list is four headers, now counting matches, plus that one
        // file: 5 rows.
        AppRule.idleUntil(() -> list.getCount() == 5);
        assertEquals(List.of("Shared preferences (0)", "Databases (0)", "Files (1)", "notes.txt", "Cache (0)"), titles(list));
    }

    /** Opens the file by a tap, waits for its editor, goes back and returns the list. */
    ListView open(ListView list, String title, Class<?> editor) {
        AppRule.tap(list, title);
        AppRule.idleUntil(() -> editor.isInstance(app.current()));
        // Waits for the editor's loading dialog to close before leaving, so no task is still
        // running when the next step starts.
        app.settle();
        // Popping the back stack returns to the file list. list then waits until that fragment is
        // shown with rows again.
        app.activity.getSupportFragmentManager().popBackStack();
        return app.list(ShowFilesFragment_.class);
    }

    @Test
    public void aTapOpensTheEditorOfTheFileType() throws Exception {
        // A file type with no editor of its own. Tapping it at the end brings up the open-with
        // choice.
        write("files/photo.bin", "x");
        ListView list = showFiles();
        list = open(list, "settings.xml", com.braritec.sharedprefseditor.fragments.EditPreferencesFragment_.class);
        list = open(list, "app.db", com.braritec.sharedprefseditor.fragments.EditDatabaseFragment_.class);
        AppRule.tap(list, "Files");
        // An unchanging copy the lambda can capture, since list is reassigned.
        ListView files = list;
        // Files holds notes.txt and photo.bin, so unfolding it takes the list from 6 rows to 8.
        AppRule.idleUntil(() -> files.getCount() == 8);
        list = open(list, "notes.txt", com.braritec.sharedprefseditor.fragments.FileEditFragment_.class);
        AppRule.tap(list, "photo.bin");
        android.support.v7.app.AlertDialog openWith = app.dialog("AlertDialogFragment");
        // Four choices. Elsewhere, positions 0 to 2 open the text, preferences and database
        // editors, and position 3 leads to another app.
        assertEquals(4, openWith.getListView().getCount());
        assertTrue(app.current() instanceof ShowFilesFragment_);
    }

    @Test
    public void aRunningAppIsStoppedFirst() throws Exception {
        ListView list = showFiles();
        // exec -a renames the sleeping process so a lookup by the package name finds it. finally
        // destroys it so it never outlives the test.
        Process running = new ProcessBuilder("bash", "-c", "exec -a com.example.notes sleep 30").start();
        try {
            // Waits until the process is visible, so the tap cannot run before the process exists.
            AppRule.idleUntil(() -> com.stericson.RootTools.RootTools.isProcessRunning("com.example.notes"));
            AppRule.tap(list, "settings.xml");
            android.support.v7.app.AlertDialog dialog = app.dialog("AlertDialogFragment");
            // While the stop confirmation shows, the file list stays current. The editor opens
            // only after the positive button.
            assertTrue(app.current() instanceof ShowFilesFragment_);
            AppRule.click(dialog, android.content.DialogInterface.BUTTON_POSITIVE);
            AppRule.idleUntil(() -> app.current() instanceof com.braritec.sharedprefseditor.fragments.EditPreferencesFragment_);
        } finally {
            running.destroy();
        }
    }

    @Test
    public void openWithOpensTheThreeEditors() {
        ListView list = showFiles();
        // Here which is both the list position and the index of the expected editor: 0 text, 1
        // preferences, 2 database. The database editor gets app.db.
        for (int which = 0; which < 3; which++) {
            action(list, which == 2 ? "app.db" : "settings.xml", "Open with");
            app.dialog("AlertDialogFragment").getListView().performItemClick(null, which, which);
            Class<?> expected = new Class<?>[]{FileEditFragment_.class, EditPreferencesFragment_.class, EditDatabaseFragment_.class}[which];
            AppRule.idleUntil(() -> expected.isInstance(app.current()));
            app.settle();
            app.activity.getSupportFragmentManager().popBackStack();
            // The list is fetched again after each pop, because the file list's view may have been
            // rebuilt.
            list = app.list(ShowFilesFragment_.class);
        }
    }

    /**
     * Installs an app that takes text files for that action, then opens settings.xml with another
     * app as text and returns the chooser that was started.
     */
    Intent openInAnotherApp(String action) throws Exception {
        // Mounted external storage is needed on this path; without it, export stops at a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(app.packageManager()).addActivityIfNotPresent(other);
        // An activity whose filter takes the given action for any text type, so resolving
        // settings.xml as text finds it.
        IntentFilter filter = new IntentFilter(action);
        filter.addDataType("text/*");
        shadowOf(app.packageManager()).addIntentFilterForActivity(other, filter);
        action(showFiles(), "settings.xml", "Open with");
        // Position 3 of open-with opens a second list, and position 0 of that list opens the file
        // as text in another app.
        app.dialog("AlertDialogFragment").getListView().performItemClick(null, 3, 3);
        app.next("AlertDialogFragment", null).getListView().performItemClick(null, 0, 0);
        // The chooser is started for a result, which is how the return from the other app is
        // delivered back.
        AppRule.idleUntil(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        // The intent wrapped in the chooser names the registered activity, so the filter matched.
        assertEquals(other, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent());
        return chooser;
    }

    @Test
    public void withNoAppForTheTypeTheSystemChooserTellsSo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        action(showFiles(), "settings.xml", "Open with");
        app.dialog("AlertDialogFragment").getListView().performItemClick(null, 3, 3);
        // Even with no activity registered, position 2 still starts an ACTION_CHOOSER instead of
        // an error in the app.
        app.next("AlertDialogFragment", null).getListView().performItemClick(null, 2, 2);
        AppRule.idleUntil(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app.activity).getNextStartedActivityForResult().intent.getAction());
    }

    static File copy(Intent chooser) {
        // The wrapped intent's data points at the copy handed to the other app, so its path
        // locates that copy.
        return new File(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getPath());
    }

    @Test
    public void anotherAppsUnchangedCopyIsDropped() throws Exception {
        Intent chooser = openInAnotherApp(Intent.ACTION_EDIT);
        // The copy's second line is the opening map tag, so an unchanged copy of settings.xml was
        // handed out.
        assertEquals("<map>", Files.readAllLines(copy(chooser).toPath()).get(1));
        // An OK result with the copy unchanged deletes the copy and shows no dialog under the tag.
        shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_OK, null);
        AppRule.idleUntil(() -> !copy(chooser).exists());
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment"));
    }

    @Test
    public void anotherAppsChangedCopyIsCopiedOverTheOriginal() throws Exception {
        Intent chooser = openInAnotherApp(Intent.ACTION_VIEW);
        // Rewriting the copy makes it differ from the original, so the result leads to two
        // confirmations before it replaces settings.xml.
        Files.write(copy(chooser).toPath(), "<map />\n".getBytes("UTF-8"));
        shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_OK, null);
        AlertDialog adopt = app.dialog("AlertDialogFragment");
        AppRule.click(adopt, DialogInterface.BUTTON_POSITIVE);
        // next is needed because the second confirmation uses the same tag as the first.
        AppRule.click(app.next("AlertDialogFragment", adopt), DialogInterface.BUTTON_POSITIVE);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_importFile_success)));
        assertEquals(List.of("<map />"), Files.readAllLines(new File(dataDir, "shared_prefs/settings.xml").toPath()));
    }

    @Test
    public void exportCopiesTheFileToTheChosenFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File exports = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "backups");
        exports.mkdirs();
        ListView list = showFiles();
        action(list, "settings.xml", "Export");
        AlertDialog export = app.dialog("AlertDialogFragment");
        EditText folder = export.findViewById(R.id.btnChooseFolder);
        EditText name = export.findViewById(R.id.inpFileName);
        // The folder field starts at the app's external files directory, the parent of backups.
        assertEquals(exports.getParent(), folder.getText().toString());
        // The proposed name is the package name, then date and time fields (two digits each, and
        // four for the year), then the original file name, joined by underscores.
        assertTrue(name.getText().toString().matches("com\\.example\\.notes_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d_settings\\.xml"));

        folder.performClick();
        AlertDialog picker = app.next("AlertDialogFragment", export);
        // Entries are the parent entry first, then subfolders with a trailing slash, so position 1
        // below is backups/.
        assertEquals(List.of("..", "backups/"), items(picker));
        picker.getListView().performItemClick(null, 1, 1);
        AlertDialog sub = app.next("AlertDialogFragment", picker);
        // Confirming inside the subfolder puts its path into the export dialog's folder field.
        AppRule.click(sub, DialogInterface.BUTTON_POSITIVE);
        assertEquals(exports.getPath(), folder.getText().toString());

        name.setText("copy.xml");
        AppRule.click(export, DialogInterface.BUTTON_POSITIVE);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_exportFile_success)));
        // The exported copy reads back with the same lines as settings.xml.
        assertEquals(Files.readAllLines(new File(dataDir, "shared_prefs/settings.xml").toPath()), Files.readAllLines(new File(exports, "copy.xml").toPath()));
    }

    static List<String> items(AlertDialog dialog) {
        // Items are read with toString, the names the picker shows, including the trailing slash
        // on folders.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++)
            items.add(dialog.getListView().getItemAtPosition(i).toString());
        return items;
    }

    @Test
    public void importCopiesThePickedFileOverTheTarget() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The import picker lists the external files directory, so old.txt is among its entries.
        File exported = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "old.txt");
        Files.write(exported.toPath(), "old text\n".getBytes("UTF-8"));
        ListView list = showFiles();
        AppRule.tap(list, "Files");
        // Import is an action on notes.txt, so Files is unfolded first and the list is fetched
        // again.
        action(app.list(ShowFilesFragment_.class), "notes.txt", "Import");
        AlertDialog picker = app.dialog("AlertDialogFragment");
        assertTrue(items(picker).contains("old.txt"));
        // The position comes from the picker's own item order, so the test does not depend on
        // where old.txt sorts.
        picker.getListView().performItemClick(null, items(picker).indexOf("old.txt"), 0);
        AlertDialog confirm = app.next("AlertDialogFragment", picker);
        AppRule.click(confirm, DialogInterface.BUTTON_POSITIVE);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_importFile_success)));
        assertEquals(List.of("old text"), Files.readAllLines(new File(dataDir, "files/notes.txt").toPath()));
    }

    /** With a root shell that answers after the confirm dialog has closed, as su on a phone does. */
    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        ListView list = showFiles();
        // The slow shell is set after the list has loaded, so only the delete's root command
        // answers late.
        slowShell();
        action(list, "settings.xml", "Delete");
        AppRule.click(app.dialog("AlertDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        // The success toast can come after the dialog has closed, so the test waits for the toast
        // rather than for the dialog.
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_deleteFile_success)));
        assertFalse(new File(dataDir, "shared_prefs/settings.xml").exists());
        // Lets the progress dialog close before the list is read again. The header stays, with a
        // count of 0.
        app.settle();
        ListView after = app.list(ShowFilesFragment_.class);
        assertFalse(titles(after).contains("settings.xml"));
        assertEquals("Shared preferences (0)", titles(after).get(0));
        ((android.support.v7.widget.SearchView) android.support.v4.view.MenuItemCompat.getActionView(app.toolbar().getMenu().findItem(R.id.action_search)))
                .setQuery("settings", false);
        // Only the four group headers are left, 4 rows, so the deleted file is gone from the
        // list's data and not just hidden.
        AppRule.idleUntil(() -> after.getCount() == 4);
    }

    @Test
    public void aDeleteTheShellCannotRunIsReportedAndTheRowStays() {
        ListView list = showFiles();
        // A path this test never creates, so the delete command cannot start a shell.
        com.stericson.RootShell.RootShell.shellPath = new File(dataDir, "no-shell").getPath();
        action(list, "settings.xml", "Delete");
        AppRule.click(app.dialog("AlertDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_error)));
        app.settle();
        // settings.xml is still listed after the failure, so a row is removed only when its delete
        // succeeds.
        assertTrue(titles(app.list(ShowFilesFragment_.class)).contains("settings.xml"));
    }

    @Test
    public void anAppThatIsGoneIsReportedAndTheAppListStays() {
        ListView apps = app.launchLicensed();
        // Removing the package after the app list loaded makes its row stale. Show files then
        // fails with the generic error toast, and list confirms the app list is still current.
        shadowOf(app.packageManager()).removePackage("com.example.notes");
        Rows.action(apps, "Notes", "Show files");
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_error)));
        app.list(com.braritec.sharedprefseditor.fragments.ShowAppsFragment.class);
    }

    @Test
    public void recreationShowsTheGroupsAndFilesAgain() {
        List<String> before = titles(showFiles());
        app.recreate();
        // Titles include the group counts and which groups are unfolded, so an equal list means
        // both were restored.
        assertEquals(before, titles(app.list(ShowFilesFragment_.class)));
    }

    @Test
    public void withoutExternalStorageOrExportedFilesAToastTells() {
        ListView list = showFiles();
        // External storage is not mounted here, so Export stops at a toast without opening a
        // dialog.
        action(list, "settings.xml", "Export");
        assertEquals(app.activity.getString(R.string.showFiles_error_sdCardUnavailable), ShadowToast.getTextOfLatestToast());
        // With nothing exported, the menu item reports through the error string, filled in with
        // the no-exported-files message.
        app.menu(R.id.action_viewExportedFiles);
        assertEquals(app.activity.getString(R.string.tasks_error_, app.activity.getString(R.string.showFiles_exception_noExportedFiles)),
                ShadowToast.getTextOfLatestToast());
    }
}
