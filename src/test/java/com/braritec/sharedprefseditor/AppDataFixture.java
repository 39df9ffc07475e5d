/*
 * Base for Robolectric tests that need an installed app with data. Before each test it installs a
 * package in a temporary folder through AppListTest.install and fills its data directory;
 * subclasses then drive the app through the shared AppRule. showFiles goes from the licensed
 * launch to the file list, slowShell and saveWithoutAShell change the static root shell path, and
 * titles and action read or act on list rows.
 */
package com.braritec.sharedprefseditor;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.braritec.sharedprefseditor.fragments.ShowFilesFragment_;
import com.braritec.sharedprefseditor.gui.Rows;
import com.braritec.sharedprefseditor.pro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An installed app whose data folder holds a shared-preferences file, a database, a text file
 * under files/ and one under cache/.
 */
public abstract class AppDataFixture {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    final AppRule app = new AppRule();
    File dataDir;

    @Before
    public void installApp() throws Exception {
        // Installed with a data directory, so dataDir already exists before any file is written.
        AppListTest.install(data.getRoot(), "com.example.notes", "Notes", true);
        dataDir = new File(data.getRoot(), "com.example.notes");
        // A minimal preferences map with one string entry, in the layout shared-preferences files
        // use.
        write("shared_prefs/settings.xml", "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n    <string name=\"name\">Ann</string>\n</map>\n");
        new File(dataDir, "databases").mkdirs();
        // Creates a real SQLite file with one table and closes it, so no handle stays open.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "databases/app.db"), null);
        db.execSQL("CREATE TABLE t (a INTEGER)");
        db.close();
        write("files/notes.txt", "first line\nsecond line\n");
        write("cache/tmp.txt", "cached\n");
    }

    void write(String path, String text) throws Exception {
        File file = new File(dataDir, path);
        // Creates missing parent folders, so any nested relative path can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** The app's start behind the licence, then Show files on the app. */
    ListView showFiles() {
        ListView apps = app.launchLicensed();
        Rows.action(apps, "Notes", "Show files");
        return app.list(ShowFilesFragment_.class);
    }

    /** A root shell that answers later, as su on a phone does. */
    void slowShell() throws Exception {
        File shell = data.newFile("slow-shell");
        Files.write(shell.toPath(), "#!/bin/bash\nsleep 0.5\nexec /bin/bash \"$@\"\n".getBytes("UTF-8"));
        shell.setExecutable(true);
        // RootShell.shellPath is static, so this changes the shell for every later root call in
        // the test.
        com.stericson.RootShell.RootShell.shellPath = shell.getPath();
    }

    /** Saves through the editor's menu with a root shell that can't start, and waits for the error. */
    void saveWithoutAShell() {
        // Points at a file that is never created, so starting the root shell fails.
        com.stericson.RootShell.RootShell.shellPath = new File(dataDir, "no-shell").getPath();
        app.menu(R.id.action_save);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_error)));
        app.settle();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /** Runs a row action of a file that shows in the list. */
    void action(ListView list, String file, String action) {
        Rows.action(list, file, action);
        AppRule.idleUntil(() -> true);
    }

}
