/*
 * Lists the files in one app's data directory and lets the user open, export, import or delete
 * them. onCreate resolves the package and builds a FileListLoader, which onViewCreated runs. In
 * the background the loader sorts the paths and fills fileGroups with four groups, and its
 * handleResult binds them to the list. Tapping a file picks an editor from its path, first
 * offering to kill the app if its process is running, or falls back to an open-with dialog. The
 * third-party route copies the file into the external cache, records its name and MD5 in
 * thirdPartyInfo, launches a chooser, and on return compares hashes to offer importing the edited
 * copy back.
 */
package com.braritec.sharedprefseditor.fragments;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.braritec.sharedprefseditor.Logger;
import com.braritec.sharedprefseditor.gui.CustomListView;
import com.braritec.sharedprefseditor.gui.FileListAdapter;
import com.braritec.sharedprefseditor.gui.FileListAdapter.ContentItem;
import com.braritec.sharedprefseditor.gui.FileListAdapter.ItemGroup;
import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;
import com.braritec.sharedprefseditor.gui.dialogs.DeleteFileDialog;
import com.braritec.sharedprefseditor.gui.dialogs.ExportFileDialog;
import com.braritec.sharedprefseditor.gui.dialogs.FilePickerDialogFragment;
import com.braritec.sharedprefseditor.pro.R;
import com.braritec.sharedprefseditor.tasks.CopyFileTask;
import com.braritec.sharedprefseditor.tasks.ListFilesTask;
import com.braritec.sharedprefseditor.tasks.RootCommandTask.CommandCallback;
import com.braritec.sharedprefseditor.utils.FileUtils;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.parceler.Parcel;

public class ShowFilesFragment extends BaseListFragment {

    /**
     * Package whose files are listed; used to look up packageInfo, to check for and kill its
     * process, and for export.
     */
    String packageName;

    PackageInfo packageInfo;
    /**
     * Rows shown by the list; the loader clears and refills this list, and the same instance is
     * given to FileListAdapter the first time handleResult runs.
     */
    List<FileListAdapter.Row> fileGroups = new ArrayList<>();
    CustomListView fileList;
    FileListAdapter adapter;
    ListFilesTask fileLoader;
    /**
     * Directory that holds the temporary copy for third-party apps; getExternalCacheDir returns
     * null when external storage is unavailable, which the third-party code checks.
     */
    File cacheDir;
    /**
     * Shared state for the third-party round trip: openWithThirdPartyApp and
     * shareWithThirdPartyEditor fill it, while onActivityResult and onAdoptChangesConfirmed read
     * it.
     */
    ThirdPartyEditationInfo thirdPartyInfo = new ThirdPartyEditationInfo();

    /**
     * Supplies a primary color derived from the app icon.
     */
    @Override
    protected int getPrimaryColor() {
        // Only a bitmap icon can feed Palette; any other drawable type, or a missing packageInfo,
        // falls back to R.color.primary, which getDominantColor also uses when no swatch is found.
        if (packageInfo != null && packageInfo.applicationInfo.loadIcon(getContext().getPackageManager()) instanceof BitmapDrawable) {
            return Palette.from(((BitmapDrawable) packageInfo.applicationInfo.loadIcon(getContext().getPackageManager())).getBitmap()).generate().getDominantColor(
                ContextCompat.getColor(getContext(), R.color.primary));
        }
        return ContextCompat.getColor(getContext(), R.color.primary);
    }

    /**
     * Provides the fragment title
     */
    @Override
    protected String getTitle() {
        // Needs packageInfo, so it is only valid after onCreate has resolved the package; an app
        // that is gone shows its package name until the list is left.
        return packageInfo == null ? packageName : packageInfo.applicationInfo.loadLabel(getContext().getPackageManager()).toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            new Logger("getting list of files for " + packageName).log();
            // If the lookup fails, packageInfo stays null, no files are listed and the app list
            // shows again.
            packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getContext(), R.string.tasks_error, Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        }

        // May be null; openWithThirdPartyApp and onActivityResult guard against that.
        cacheDir = getContext().getExternalCacheDir();
        // The task is created here but run in onViewCreated, so fileList exists by the time
        // handleResult sets the adapter.
        fileLoader = packageInfo == null ? null : new FileListLoader(this, packageInfo.applicationInfo.dataDir);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fileList = (CustomListView) inflater.inflate(R.layout.fragment_show_files, container, false);
        fileList.setOnCustomListItemClickListener(FileItemClickListener.create(this));
        setListView(fileList);

        return fileList;
    }

    /**
     * The cast expects the item's value to be the full path string, which is the fourth argument
     * given to ContentItem in buildFileGroups.
     */
    void onItemClicked(AdapterView<?> adapterView, View view, FileListAdapter.ContentItem groupItem) {
        openFile((String)groupItem.value);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fileLoader is null when the package lookup failed, so no listing runs.
        if (fileLoader != null) fileLoader.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // Consumed here without further action; the search view set up in
                // onCreateOptionsMenu does the filtering.
                return true;

            case R.id.action_viewExportedFiles:
                try {
                    Intent intent = new Intent();
                    File exportedFiles = getContext().getExternalFilesDir(null);

                    // A missing or empty export folder becomes an exception so that its message
                    // reaches the toast in the catch below.
                    if (exportedFiles == null || !exportedFiles.exists() || exportedFiles.list().length == 0) {
                        throw new Exception(getString(R.string.showFiles_exception_noExportedFiles));
                    }

                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(exportedFiles), "resource/folder");

                    // resolveActivityInfo returns null when no installed app handles a folder
                    // view, which becomes the no-file-explorer message.
                    if (intent.resolveActivityInfo(getContext().getPackageManager(), 0) != null) {
                        startActivity(intent);

                    } else {
                        throw new Exception(getString(R.string.showFiles_exception_noFileExplorer));
                    }

                } catch (Exception ex) {
                    Toast.makeText(getActivity(), getString(R.string.tasks_error_, ex.getMessage()), Toast.LENGTH_SHORT).show();
                }
                // After the break the item still goes to the base class, unlike the search case,
                // which returns early.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_show_files, menu);
        setupSearchView(menu, fileList, R.id.action_search);
    }

    /**
     * Pairs a tinted icon with the editor fragment class for a path; a null editorClass means no
     * built-in editor matches.
     */
    class FileTypeInfo {
        private Drawable icon;
        private Class editorClass;

        public FileTypeInfo(Drawable icon, Class editorClass) {
            this.icon = icon;
            this.editorClass = editorClass;
        }

        public Drawable getIcon() {
            return icon;
        }

        public Class getEditorClass() {
            return editorClass;
        }
    }

    /**
     * Checks run in priority order: a path containing "shared_prefs/" wins, then a ".db" suffix,
     * then a text MIME type. For example, ".../shared_prefs/a.db" gets the preferences editor, and
     * anything else gets the generic icon with a null editor.
     */
    private FileTypeInfo getFileTypeInfo(String filePath) {
        int icon = R.drawable.ic_file;
        int color = R.color.showFiles_unknownFileType;
        Class editorFragmentClass = null;

        if (filePath.contains("shared_prefs/")) {
            icon = R.drawable.ic_settings;
            color = R.color.editPreferences_primary;
            editorFragmentClass = EditPreferencesFragment_.class;
        } else if (filePath.endsWith(".db")) {
            icon = R.drawable.ic_database;
            color = R.color.editDatabase_primary;
            editorFragmentClass = EditDatabaseFragment_.class;
        }else if(FileUtils.getMimeType(filePath).contains("text/")) {
            icon = R.drawable.ic_text_file;
            color = R.color.editFile_primary;
            editorFragmentClass = FileEditFragment_.class;
        }

        Drawable drawable = ContextCompat.getDrawable(getContext(), icon);
        // Wrapping lets DrawableCompat.setTint apply the colour across API levels.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), color));

        return new FileTypeInfo(drawable, editorFragmentClass);
    }

    @Parcel
    static class ThirdPartyEditationInfo {
        public String originalMd5;
        public String fileToBeReplaced;
        public String tmpFileName;

        @Override
        public String toString() {
            return "ThirdPartyEditationInfo{" +
                "originalMd5='" + originalMd5 + '\'' +
                ", fileToBeReplaced='" + fileToBeReplaced + '\'' +
                ", tmpFileName='" + tmpFileName + '\'' +
                '}';
        }
    }

    /**
     * Inner class, so the background work can reach the fragment's fileGroups, packageInfo and
     * string resources.
     */
    class FileListLoader extends ListFilesTask {

        public FileListLoader(Fragment holder, String rootDir) {
            super(holder, rootDir);
        }

        @Override
        protected List<String> doInBackground(CommandCallback... commandCallbacks) {
            List<String> filePaths = super.doInBackground(commandCallbacks);
            // Sorting before grouping keeps each group's children in this order, because
            // buildFileGroups adds them in list order.
            Collections.sort(filePaths, FilePathComparator.getInstance());

            //BuildFileGroups
            buildFileGroups(filePaths);

            return filePaths;
        }

        // Shared prefs first, then databases, then files, cache last; otherwise alphabetically
        static int compareFilePaths(String filePath1, String filePath2) {
            // Both paths are lowercased, then each category is tested in turn; the first category
            // that exactly one path matches decides. For example, "x/databases/a" against
            // "x/files/b" gives -1 at the databases check. The cache tests return the opposite
            // sign, so cache paths sort after the rest. The regex also matches suffixes such as
            // ".db-journal".
            filePath1 = filePath1.toLowerCase(Locale.US);
            filePath2 = filePath2.toLowerCase(Locale.US);

            if (filePath1.contains("shared_prefs/") && !filePath2.contains("shared_prefs/")) {
                return -1;
            }else if (!filePath1.contains("shared_prefs/") && filePath2.contains("shared_prefs/")) {
                return 1;
            }else if (filePath1.contains("databases/") && !filePath2.contains("databases/")) {
                return -1;
            }else if (!filePath1.contains("databases/") && filePath2.contains("databases/")) {
                return 1;
            }else if (filePath1.matches("^.*\\.db(-[a-zA-Z]+)?$") && !filePath2.matches("^.*\\.db(-[a-zA-Z]+)?$")) {
                return -1;
            }else if (!filePath1.matches("^.*\\.db(-[a-zA-Z]+)?$") && filePath2.matches("^.*\\.db(-[a-zA-Z]+)?$")) {
                return 1;
            }else if (filePath1.contains("files/") && !filePath2.contains("files/")) {
                return -1;
            }else if (!filePath1.contains("files/") && filePath2.contains("files/")) {
                return 1;
            }else if (filePath1.contains("cache/") && !filePath2.contains("cache/")) {
                return 1;
            }else if (!filePath1.contains("cache/") && filePath2.contains("cache/")) {
                return -1;
            }

            return filePath1.compareTo(filePath2);
        }

        private void buildFileGroups(List<String> filePaths) {
            // Clearing first stops a reload from duplicating rows; after a cancel the list stays
            // empty, because the groups are only added at the end.
            fileGroups.clear();

            if (isCanceled()) {
                return;
            }

            // Creating row items
            ItemGroup sharedPrefsItemGroup = new ItemGroup(getString(R.string.showFiles_sharedPrefsGroup));
            sharedPrefsItemGroup.setDescription(getString(R.string.showFiles_sharedPrefsGroup_description));

            ItemGroup databaseItemGroup = new ItemGroup(getString(R.string.showFiles_dbFilesGroup));
            databaseItemGroup.setDescription(getString(R.string.showFiles_dbFilesGroup_description));

            ItemGroup filesItemGroup = new ItemGroup(getString(R.string.showFiles_uncategorizedFilesGroup), true);
            filesItemGroup.setDescription(getString(R.string.showFiles_uncategorizedFilesGroup_description));

            ItemGroup cacheItemGroup = new ItemGroup(getString(R.string.showFiles_cacheFilesGroup), true);
            // getText keeps any styling in the description resource, unlike getString.
            cacheItemGroup.setDescription(getText(R.string.showFiles_cacheFilesGroup_description));

            for (String filePath : filePaths) {
                if (isCanceled()) {
                    return;
                }
                // Each row shows the file name, the path relative to dataDir
                // (".../shared_prefs/p.xml" becomes "shared_prefs/p.xml"), the type icon and the
                // full path, plus four actions that capture that path.
                ContentItem contentItem = new ContentItem<>(new File(filePath).getName(),
                    filePath.replace(packageInfo.applicationInfo.dataDir + "/", ""), getFileTypeInfo(filePath).getIcon(),
                    filePath).addAction(
                    getString(R.string.showFiles_openWith), OpenWithClickListener.create(this, filePath)).addAction(
                    getString(R.string.showFiles_export), ExportFileClickListener.create(this, filePath)).addAction(
                    getString(R.string.showFiles_import), ImportFileClickListener.create(this, filePath)).addAction(
                    getString(R.string.showFiles_delete), DeleteFileClickListener.create(this, filePath));

                // The grouping order differs from the sort: databases are tested before cache, so
                // "cache/a.db" lands in the database group, and the ".db" regex runs on the path's
                // original case.
                if (filePath.toLowerCase().contains("shared_prefs/")) {
                    sharedPrefsItemGroup.addChild(contentItem);
                }else if (filePath.toLowerCase().contains("databases/") || filePath.matches("^.*\\.db(-[a-zA-Z]+)?$")) {
                    databaseItemGroup.addChild(contentItem);
                }else if (filePath.toLowerCase().contains("cache/")) {
                    cacheItemGroup.addChild(contentItem);
                }else {
                    filesItemGroup.addChild(contentItem);
                }
            }

            // All four groups are added even when empty, always in this order.
            fileGroups.add(sharedPrefsItemGroup);
            fileGroups.add(databaseItemGroup);
            fileGroups.add(filesItemGroup);
            fileGroups.add(cacheItemGroup);
        }

        /**
         * Row action callbacks, created by the listener factories in buildFileGroups, pass the
         * captured path on to the fragment.
         */
        final void onOpenWithClicked(String filePath, View view, FileListAdapter.ContentItem row) {
            showOpenWithDialog(filePath);
        }

        void onExportClicked(String filePath, View view, ContentItem row) {
            exportFile(filePath);
        }

        void onImportClicked(String filePath, View view, ContentItem row) {
            importFile(filePath);
        }

        void onDeleteClicked(String filePath, View view, ContentItem row) {
            deleteFile(filePath, row);
        }

        @Override
        protected void handleResult(List<String> result) {
            // The adapter is created once and reused; refreshFilter makes any active search apply
            // to the reloaded rows.
            if (adapter == null) {
                adapter = new FileListAdapter(ShowFilesFragment.this.getActivity(), fileGroups);
            }

            fileList.setAdapter(adapter);
            adapter.refreshFilter();
            super.handleResult(result);
        }
    }

    private void openFile(String filePath) {
        openFileWithEditor(filePath, null);
    }

    /**
     * A null class means the editor is taken from the file type; when none matches, the open-with
     * dialog is shown instead.
     */
    private void openFileWithEditor(String filePath, Class editorFragmentClass) {
        if (editorFragmentClass == null) {
            editorFragmentClass = getFileTypeInfo(filePath).getEditorClass();
            if (editorFragmentClass == null) {
                showOpenWithDialog(filePath);
                return;
            }
        }

        // If the app's process is running, a dialog offers to kill it before the editor opens;
        // cancelling opens nothing.
        if (RootTools.isProcessRunning(packageName)) {
            // The effectively final copy is needed for capture in the listener.
            final Class editorClass = editorFragmentClass;
            new AlertDialogFragment().withActivity(getActivity()).withTitle(R.string.showFiles_dialog_appRunning_title).withMessage(
                getString(R.string.showFiles_dialog_appRunning_message, getTitle())).withPositiveButton(R.string.action_continue,
                KillAppDialogListener.create(this, filePath, editorClass)).withNegativeButton(
                R.string.action_cancel, null).showDialog();
        }else {
            openEditor(filePath, editorFragmentClass);
        }
    }

    /**
     * The result of killAppProcesses is ignored, so the editor opens whether or not the kill
     * succeeded.
     */
    void killAppAndOpenEditor(String filePath, Class editorFragmentClass, AlertDialogFragment dialog,
        int which) {
        killAppProcesses();
        openEditor(filePath, editorFragmentClass);
    }

    /**
     * Returns the pid of the first running process whose name equals the package, ignoring case,
     * or -1 when none is listed or the manager is missing.
     */
    @Deprecated
    private int getRunningProcessId() {

        ActivityManager manager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.processName.equalsIgnoreCase(packageName) && info.pid != -1) {
                    return info.pid;
                }
            }
        }

        return -1;
    }

    private boolean isAppRunning() {
        return getRunningProcessId() != -1;
    }

    /**
     * Success is reported only when the manager exists and no process for the package is listed
     * after the kill request.
     */
    private boolean killAppProcesses() {
        boolean success = false;
        ActivityManager manager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            manager.killBackgroundProcesses(packageName);
            success = !isAppRunning();
        }

        return success;
    }

    private void openEditor(String filePath, Class editorFragmentClass) {
        try {
            new Logger("creating " + editorFragmentClass.getName() + "  with filePath = " + filePath).log();
            // newInstance needs a public no-argument constructor and a class that extends
            // BaseListFragment; the editor receives the path under the "filePath" key.
            BaseListFragment fragment = (BaseListFragment)editorFragmentClass.newInstance();
            Bundle arguments = new Bundle();
            arguments.putString("filePath", filePath);
            fragment.setArguments(arguments);

            showFragment(fragment);
        } catch (Exception e) {
        }
    }

    private boolean isSdCardMounted() {
        // Shows a toast itself, so callers just return when it is false.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), R.string.showFiles_error_sdCardUnavailable, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The item order must match the indexes 0 to 3 handled in onOpenWithOptionSelected.
     */
    private void showOpenWithDialog(String filePath) {
        new AlertDialogFragment().withActivity(getActivity()).withTitle(R.string.showFiles_openWith).withItems(
            new String[] { getString(R.string.showFiles_openWith_plainTextEditor),
                getString(R.string.showFiles_openWith_sharedPrefsEditor), getString(
                R.string.showFiles_openWith_sqliteEditor), getString(R.string.showFiles_openWith_thirdPartyApps) },

            OpenWithDialogListener.create(this, filePath)).showDialog();
    }

    /**
     * An explicit editor class skips type detection but still goes through the running-app check.
     */
    void onOpenWithOptionSelected(String filePath, AlertDialogFragment dialog, int which) {
        switch (which) {
            case 0:
                openFileWithEditor(filePath, FileEditFragment_.class);
                break;
            case 1:
                openFileWithEditor(filePath, EditPreferencesFragment_.class);
                break;
            case 2:
                openFileWithEditor(filePath, EditDatabaseFragment_.class);
                break;
            case 3:
                openWithThirdPartyApp(filePath);
                break;
        }
    }

    private void openWithThirdPartyApp(String filePath) {
        if (!isSdCardMounted()) {
            return;
        } else if (cacheDir == null) {
            Toast.makeText(getActivity(), R.string.tasks_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The cache is emptied so that the new copy is normally its only file, which
        // onActivityResult relies on when locating the copy.
        cacheDir.mkdirs();
        FileUtils.deleteContents(cacheDir);

        // create thirdPartyEditationInfo
        thirdPartyInfo.fileToBeReplaced = filePath;

        final Toast toast = Toast.makeText(getActivity(), R.string.showFiles_openWith_thirdPartyApps_hint, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.BOTTOM, 0, 0);

        // keeps the hint visible while the user picks an app
        final CountDownTimer timer = new CountDownTimer(7500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        };

        timer.start();

        // The index of the chosen item reaches shareWithThirdPartyEditor as which and selects the
        // MIME type.
        String[] items = new String[] { getString(R.string.showFiles_openAs_text), getString(
            R.string.showFiles_openAs_image), getString(R.string.showFiles_openAs_audio), getString(
            R.string.showFiles_openAs_package), getString(R.string.showFiles_openAs_undefined) };
        new AlertDialogFragment().withActivity(getActivity()).withTitle(R.string.showFiles_openAs).withItems(
            items, OpenAsDialogListener.create(this, filePath, timer)).showDialog();
    }

    void shareWithThirdPartyEditor(final String filePath, final CountDownTimer timer,
        AlertDialogFragment dialog, final int which) {

        // Produces a name such as "tmp_<millis>_prefs.xml", unique per call, that is later looked
        // up in the cache.
        thirdPartyInfo.tmpFileName = "tmp_" + new Date().getTime() + "_" + new File(filePath).getName();

        final File tmpFile = new File(cacheDir, thirdPartyInfo.tmpFileName);
        // Only the copy's destination string is rewritten from /storage/emulated/ to
        // /mnt/shell/emulated/; tmpFile keeps its original path for the hash and the Uri.
        CopyFileTask copyTask = new CopyFileTask(this, filePath, tmpFile.getPath().replace("/storage/emulated/", "/mnt/shell/emulated/")) {

            @Override
            protected void handleResult(List<String> result) {
                super.handleResult(result);
                // The MD5 of the fresh copy is the baseline that onActivityResult compares against
                // to detect edits.
                thirdPartyInfo.originalMd5 = FileUtils.getMd5Hash(tmpFile.getPath());
                new Logger("originalMd5 = " + thirdPartyInfo.originalMd5).log();

                String mimeType;
                switch (which) {
                    case 0:
                        mimeType = "text/*";
                        break;
                    case 1:
                        mimeType = "image/*";
                        break;
                    case 2:
                        mimeType = "audio/*";
                        break;
                    case 3:
                        mimeType = "video/*";
                        break;
                    case 4:
                        mimeType = "application/*";
                        break;
                    default:
                        mimeType = "*/*";
                        break;
                }

                final Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
                viewFileIntent.setDataAndType(Uri.fromFile(tmpFile), mimeType);
                Intent editFileIntent = new Intent(Intent.ACTION_EDIT);
                editFileIntent.setDataAndType(Uri.fromFile(tmpFile), mimeType);

                // Keys combine label and package, so the map keeps entries in alphabetical order.
                // An app found by both queries keeps both entries because the editor and viewer
                // suffixes differ.
                TreeMap<String, LabeledIntent> intentMap = new TreeMap<>();
                Spannable editLabel = new SpannableString(" " + getString(R.string.showFiles_openAs__editor));
                editLabel.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(ShowFilesFragment.this.getContext(), R.color.textColorSecondaryInverted)),
                    0, editLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable viewLabel = new SpannableString(" " + getString(R.string.showFiles_openAs__viewer));
                viewLabel.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(ShowFilesFragment.this.getContext(), R.color.textColorSecondaryInverted)),
                    0, viewLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                PackageManager packageManager = ShowFilesFragment.this.getContext().getPackageManager();
                List<ResolveInfo> editApps = packageManager.queryIntentActivities(editFileIntent, 0);
                // appCount marks where the view results begin after addAll, so entries from index
                // appCount onwards get the viewer label.
                int appCount = editApps.size();
                List<ResolveInfo> viewApps = packageManager.queryIntentActivities(viewFileIntent, 0);
                editApps.addAll(viewApps);

                for (int i = 0; i < editApps.size(); i++) {
                    ResolveInfo resInfo = editApps.get(i);
                    String packageName = resInfo.activityInfo.packageName;

                    Intent pkgIntent = new Intent();
                    pkgIntent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    // Each entry launches with ACTION_EDIT on the copy, including those found by
                    // the view query.
                    pkgIntent.setAction(Intent.ACTION_EDIT);
                    pkgIntent.setDataAndType(Uri.fromFile(tmpFile), mimeType);

                    CharSequence label = TextUtils.concat(resInfo.loadLabel(packageManager), i >= appCount ? viewLabel : editLabel);

                    intentMap.put(label.toString() + packageName,
                        new LabeledIntent(pkgIntent, packageName, label, resInfo.icon));
                }

                // The alphabetically last entry becomes the chooser's main intent; the rest are
                // passed as initial intents. With no app for the type, the chooser gets the view
                // intent and tells the user that no app can open it.
                Intent chooser = Intent.createChooser(intentMap.isEmpty() ? viewFileIntent : intentMap.remove(intentMap.lastKey()),
                    getString(R.string.showFiles_openWith));
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentMap.values().toArray(new Parcelable[] {}));

                // Request code 0 is the one onActivityResult handles.
                startActivityForResult(chooser, 0);

                timer.cancel();
            }
        };
        copyTask.setDestroyAfterComplete(true);
        copyTask.executeForceReload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; the copy is located by listing the cache directory instead.
        if (requestCode == 0) {
            String[] filenames = cacheDir != null ? cacheDir.list() : null;
            if (filenames != null && filenames.length != 0) {
                // we know now that at least 1 file is there
                if (filenames.length == 1 || filenames.length >= 3) {
                    boolean tmpFileListed = false;
                    for (String name : filenames) {
                        if (name.equals(thirdPartyInfo.tmpFileName)) {
                            tmpFileListed = true;
                        }
                    }
                    if (!tmpFileListed) {
                        thirdPartyInfo.tmpFileName = filenames[0];
                    }
                } else if (filenames.length == 2) {
                    thirdPartyInfo.tmpFileName = filenames[0];
                    if (!filenames[1].equals(thirdPartyInfo.tmpFileName)) {
                        thirdPartyInfo.tmpFileName = filenames[1];
                    }
                }

                // A changed hash means the other app altered the copy, so the user is asked to
                // adopt it; an unchanged hash just clears the cache.
                String md5 = FileUtils.getMd5Hash(cacheDir + "/" + thirdPartyInfo.tmpFileName);
                if (!md5.equals(thirdPartyInfo.originalMd5)) {
                    new AlertDialogFragment().withActivity(getActivity()).withTitle(
                        R.string.dialog_adoptChanges_title).withMessage(R.string.dialog_adoptChanges_message).withPositiveButton(
                        R.string.action_yes, AdoptChangesDialogListener.create(this)).withNegativeButton(
                        R.string.action_cancel, null).showDialog();
                } else {
                    FileUtils.deleteContents(cacheDir);
                }
            } else {
                // Reached when the cache is missing or empty after the chooser returns.
                Toast.makeText(getActivity(), R.string.tasks_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    void onAdoptChangesConfirmed(AlertDialogFragment dialog, int which) {
        // The source path gets the same /mnt/shell/emulated/ rewrite that was applied when the
        // copy was made.
        confirmImport(thirdPartyInfo.fileToBeReplaced,
            (cacheDir + "/" + thirdPartyInfo.tmpFileName).replace("/storage/emulated/", "/mnt/shell/emulated/"));
    }

    private void importFile(String filePath) {
        if (!isSdCardMounted()) {
            return;
        }
        FilePickerDialogFragment filePicker = new FilePickerDialogFragment();
        // The picker starts in the app's external files directory, and the chosen file reaches
        // onImportFileSelected together with the target path.
        filePicker.initialize(getActivity()).setInitialPath(getContext().getExternalFilesDir(null)).setOnFileSelectedListener(
            FileSelectListener.create(this, filePath)).showDialog();
    }

    void onImportFileSelected(String targetPath, File sourceFile) {
        confirmImport(targetPath, sourceFile.getAbsolutePath());
    }

    private void confirmImport(String targetPath, String sourcePath) {
        // Html.fromHtml renders markup in the message string, which shows both paths.
        new AlertDialogFragment().withActivity(getActivity()).withTitle(R.string.dialog_importFile_areYouSure_title).withMessage(
            Html.fromHtml(getString(R.string.dialog_importFile_areYouSure_message, targetPath, sourcePath))).withPositiveButton(
            R.string.action_yes, ImportDialogListener.create(this, sourcePath, targetPath)).withNegativeButton(
            R.string.action_cancel, null).showDialog();

    }

    void performImport(String source, String destination, AlertDialogFragment dialog, int which) {
        // Copies source over destination; the parameter order matches
        // ImportDialogListener.create(this, sourcePath, targetPath).
        new CopyFileTask(this, source, destination).setSuccessMessage(R.string.tasks_importFile_success).executeForceReload();
    }

    private void exportFile(String filePath) {
        if (!isSdCardMounted()) {
            return;
        }
        // The package name goes with the path into the export dialog.
        new ExportFileDialog().initWithFile(getActivity(), filePath).setAppPackageName(packageName).showDialog();
    }

    private void deleteFile(String filePath, ContentItem item) {
        // The row goes to the confirm listener, so only that item is removed from the list, not
        // the whole list reloaded.
        new DeleteFileDialog().initWithFile(getActivity(), filePath).setDeleteCallback(
            ItemConfirmListener.create(this, item)).showDialog();
    }

    void removeItem(ContentItem item) {
        // removed from the rows a later filter pass shows too
        fileList.getAdapter().removeItem(item);
    }
}
