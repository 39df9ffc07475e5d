package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.braritec.sharedprefseditor.fragments.ShowFilesEditFragment;
import com.braritec.sharedprefseditor.gui.Rows;
import com.braritec.sharedprefseditor.pro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 4: an app's data files listed by the root shell, grouped, opened, exported, imported, deleted. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    final AppRule app = new AppRule();
    File dataDir;

    @Before
    public void installApp() throws Exception {
        AppListTest.install(data.getRoot(), "com.example.notes", "Notes", true);
        dataDir = new File(data.getRoot(), "com.example.notes");
        write("shared_prefs/settings.xml", "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n    <string name=\"name\">Ann</string>\n</map>\n");
        new File(dataDir, "databases").mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "databases/app.db"), null);
        db.execSQL("CREATE TABLE t (a INTEGER)");
        db.close();
        write("files/notes.txt", "first line\nsecond line\n");
        write("cache/tmp.txt", "cached\n");
    }

    void write(String path, String text) throws Exception {
        File file = new File(dataDir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** The app's start behind the licence, then Show files on the app. */
    ListView showFiles() {
        ListView apps = app.launchLicensed();
        Rows.action(apps, "Notes", "Show files");
        return app.list(ShowFilesEditFragment.class);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        return titles;
    }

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

        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView)
                android.support.v4.view.MenuItemCompat.getActionView(app.toolbar().getMenu().findItem(R.id.action_search));
        search.setQuery("notes", false);
        AppRule.idleUntil(() -> list.getCount() == 5);
        assertEquals(List.of("Shared preferences (0)", "Databases (0)", "Files (1)", "notes.txt", "Cache (0)"), titles(list));
    }

    /** Opens the file by a tap, waits for its editor, goes back and returns the list. */
    ListView open(ListView list, String title, Class<?> editor) {
        AppRule.tap(list, title);
        AppRule.idleUntil(() -> editor.isInstance(app.current()));
        app.settle();
        app.activity.getSupportFragmentManager().popBackStack();
        return app.list(ShowFilesEditFragment.class);
    }

    @Test
    public void aTapOpensTheEditorOfTheFileType() throws Exception {
        write("files/photo.bin", "x");
        ListView list = showFiles();
        list = open(list, "settings.xml", com.braritec.sharedprefseditor.fragments.PreferencesFragment.class);
        list = open(list, "app.db", com.braritec.sharedprefseditor.fragments.TableFragment.class);
        AppRule.tap(list, "Files");
        ListView files = list;
        AppRule.idleUntil(() -> files.getCount() == 8);
        list = open(list, "notes.txt", com.braritec.sharedprefseditor.fragments.FileEditFragmentCompat.class);
        AppRule.tap(list, "photo.bin");
        android.support.v7.app.AlertDialog openWith = app.dialog("AlertDialogFragment");
        assertEquals(4, openWith.getListView().getCount());
        assertTrue(app.current() instanceof ShowFilesEditFragment);
    }

    @Test
    public void aRunningAppIsStoppedFirst() throws Exception {
        ListView list = showFiles();
        Process running = new ProcessBuilder("bash", "-c", "exec -a com.example.notes sleep 30").start();
        try {
            AppRule.idleUntil(() -> com.root.RootUtils.isProcessRunning("com.example.notes"));
            AppRule.tap(list, "settings.xml");
            android.support.v7.app.AlertDialog dialog = app.dialog("AlertDialogFragment");
            assertTrue(app.current() instanceof ShowFilesEditFragment);
            AppRule.click(dialog, android.content.DialogInterface.BUTTON_POSITIVE);
            AppRule.idleUntil(() -> app.current() instanceof com.braritec.sharedprefseditor.fragments.PreferencesFragment);
        } finally {
            running.destroy();
        }
    }
}
