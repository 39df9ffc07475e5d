package com.braritec.sharedprefseditor.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.braritec.sharedprefseditor.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog, to select files or directories from an directory tree.
 */
public class FilePickerDialogFragment extends AlertDialogFragment {

    /**
     * Listener, for file selected actions.
     */
    public interface FileSelectedListener {
        /**
         * Gets called, if a file is selected.
         *
         * @param file
         *         The selected file.
         */
        public void onFileSelected(File file);
    }

    /**
     * Listener, for directory selected actions.
     */
    public interface DirectorySelectedListener {
        /**
         * Gets called, if a dirctory is selected.
         *
         * @param file
         *         The selected directory.
         */
        public void onDirectorySelected(File file);
    }

    /**
     * The path of the directory thats displayed by the file picker.
     */
    private static File currentDirectory = null;

    /**
     * The entries to be displayed by the file picker.
     */
    private static String[] entryNames = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public AlertDialogFragment withActivity(FragmentActivity activity) {
        // Delegates to initialize, so every picker made through the base entry point starts with
        // both listeners wrapped around null, which the click handlers skip.
        return initialize(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create and configure the dialog builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // resolve the current directory, the external storage path is the default
        currentDirectory = Environment.getExternalStorageDirectory();
        // An explicit initialPath overrides the external storage default. Sub-dialogs rely on this
        // to open the clicked directory instead of starting over at storage.
        if (getArguments().containsKey("initialPath"))
            currentDirectory = new File(getArguments().getString("initialPath"));
        builder.setTitle(currentDirectory.getPath());

        // remove the positive button, if no directory picking was configured
        if (!getArguments().getBoolean("pickDirectory", false))
            getArguments().remove("positiveButtonText");

        // list the entries of the current directory and set the items callback
        entryNames = listEntries(currentDirectory);
        // entryNames and currentDirectory are static, so they always describe the picker whose
        // dialog was created last. onEntryClick resolves the clicked index against these same
        // fields.
        builder.setItems(entryNames, FilePickerClickListener.create(this));

        // let the base class configure the builder and create the dialog
        return configureBuilder(builder).create();
    }

    /**
     * The argument key must match the one written in setOnFileSelectedListener, or item clicks
     * find no listener to dispatch to.
     */
    void onItemClick(DialogInterface dialogInterface, int which) {
        dispatchClick("onFileSelectedListener", which);
    }

    /**
     * Initializes the dialog and returns <code>this</code>.<br>
     * It is shown via {@link #showDialog()}.
     *
     * @param activity
     *         The {@link android.app.Activity} to be used.
     *
     * @return <code>this</code>.
     */
    public FilePickerDialogFragment initialize(FragmentActivity activity) {
        super.withActivity(activity);
        // Both listeners start as adapters around null, so a picker with no listeners set still
        // opens directories but ignores file clicks and the select directory button.
        setOnFileSelectedListener(null);
        setOnDirectorySelectedListener(null);
        return this;
    }

    /**
     * Creates a sub-dialog from a given parent dialog
     *
     * @param parentDialog
     *         The parent dialog to create the sub-dialog from.
     *
     * @return The sub-dialog.
     */
    private FilePickerDialogFragment createSubDialog(FragmentActivity parentActivity, FilePickerDialogFragment parentDialog) {
        FilePickerDialogFragment result = new FilePickerDialogFragment().initialize(parentActivity);
        // Bundle.clone copies the map but not its values, so the sub-dialog shares the parent's
        // listener parcelables and keeps its filter and pick mode.
        result.arguments = (Bundle)parentDialog.getArguments().clone();
        return result;
    }

    /**
     * Sets the initial path of this file picker.<br>
     * If not set, the external storage path is used.
     *
     * @param path
     *         The initial path for this file picker.
     *
     * @return <code>this</code> (for chaining).
     */
    public FilePickerDialogFragment setInitialPath(File path) {
        // Stores the absolute path, so a relative File resolves the same after the arguments are
        // copied to a sub-dialog. path must be non-null.
        arguments.putString("initialPath", path.getAbsolutePath());
        return this;
    }

    /**
     * Sets a listener, thats to be called when a file was selected.
     *
     * @param listener
     *         The listener.
     *
     * @return <code>this</code> (for chaining).
     */
    public FilePickerDialogFragment setOnFileSelectedListener(FileSelectedListener listener) {
        // The listener is wrapped together with this picker so item clicks reach onEntryClick. A
        // null listener still yields an adapter, and onEntryClick then only navigates.
        arguments.putParcelable("onFileSelectedListener", toParcelable(FileSelectedAdapter.create(this, listener)));
        return this;
    }

    /**
     * which indexes entryNames, so it must come from the list built for the current directory; an
     * index past the end throws. The trailing '/' on directory names is dropped when File
     * normalizes the path. '..' resolves to the parent, which is a directory and so opens a new
     * level.
     */
    final void onEntryClick(FileSelectedListener listener, AlertDialogFragment fragment, int which) {
        // get the clicked file
        String entryName = entryNames[which];
        File file = resolveEntry(currentDirectory, entryName);

        // if the clicked entry is a directory, show the directory content
        if (file.isDirectory()) {
            setInitialPath(file);
            // Each directory level opens as its own dialog, built from this picker's arguments and
            // pointed at the clicked directory.
            new FilePickerDialogFragment().createSubDialog(fragment.getActivity(), this).setInitialPath(file)
                    .showDialog();
        }
        // else return the clicked file
        else if (listener != null)
            listener.onFileSelected(file);
    }

    /**
     * Sets a listener, thats to be called when the current directory was selected via the positive button.
     *
     * @param listener
     *         The listener.
     *
     * @return <code>this</code> (for chaining).
     */
    public FilePickerDialogFragment setOnDirectorySelectedListener(DirectorySelectedListener listener) {
        // set the directory picking button
        withPositiveButton(R.string.dialog_filePicker_selectDirectory, DirectorySelectedAdapter.create(listener));
        return this;
    }

    /**
     * The button index is ignored. The reported directory is the static currentDirectory, i.e. the
     * one shown by the most recently created picker dialog.
     */
    static void onDirectoryClick(DirectorySelectedListener listener, AlertDialogFragment fragment, int which) {
        if (listener != null)
            listener.onDirectorySelected(FilePickerDialogFragment.currentDirectory);
    }

    /**
     * Configures the file picker to pick directories.<br>
     * Then only directories are listed and the select directory button is kept.
     *
     * @param shouldPickDirectory
     *         <code>true</code>, if the file picker should pick directories, otherwise <code>false</code> (default).
     *
     * @return <code>this</code> (for chaining).
     */
    public FilePickerDialogFragment setPickDirectory(boolean shouldPickDirectory) {
        // Read by onCreateDialog to keep or drop the positive button and by listEntries to hide
        // files.
        arguments.putBoolean("pickDirectory", shouldPickDirectory);
        return this;
    }

    /**
     * Lists the entries in the given directory to an {@link String} array.
     *
     * @param path
     *         The path to list the entries from.
     *
     * @return The entries of the given path as {@link String} array.
     */
    private String[] listEntries(File path) {
        // create the entry list
        List<String> entries = new ArrayList<String>();
        // resolve the filter criteria
        boolean directoriesOnly = getArguments().getBoolean("pickDirectory", false);
        // null means no name filter. When set, it is compared with the lower-cased name, so only a
        // lower-case ending can ever match.
        String fileEndsWith = getArguments().getString("fileEndsWith");

        // list the entries of the path
        if (path.exists()) {
            // add a ".." entry, if the current path is not the root path
            if (path.getParentFile() != null)
                entries.add("..");

            // filter and add the entries of the current path, a directory that can't be listed has no entries
            String[] names = path.list(ExtensionFileFilter.create(directoriesOnly, fileEndsWith));
            // path.list returns null on an I/O error or when path is not a directory, leaving only
            // '..'. A path that does not exist gives an empty list.
            if (names != null) {
                // File.list guarantees no order and the names are not sorted here, so the
                // displayed order follows the file system.
                for (String name : names) {
                    // mark directory entries, by adding a trailing '/' char
                    if (new File(path + "/" + name).isDirectory())
                        name += "/";
                    // Positions in this list are the click indices used by onEntryClick, with '..'
                    // at index 0 when present.
                    entries.add(name);
                }
            }
        }

        // return the entry list
        return entries.toArray(new String[entries.size()]);
    }

    /**
     * Unreadable entries are always rejected. In directory mode only directories pass. Otherwise
     * directories always pass so the user can keep navigating, and a file passes when its
     * lower-cased name ends with fileEndsWith. Example: "Data.XML" passes for ".xml", but no file
     * passes for ".XML".
     */
    static boolean acceptEntry(boolean directoriesOnly, String fileEndsWith, File dir, String name) {
        // get the entry
        File file = new File(dir, name);

        // accept or not accept the entry
        if (file.canRead()) {
            if (directoriesOnly)
                return file.isDirectory();
            else {
                if (fileEndsWith == null || name.toLowerCase(Locale.US).endsWith(fileEndsWith) || file.isDirectory())
                    return true;
            }
        }

        // return, if the entry was accepted
        return false;
    }

    /**
     * '..' maps to the parent. listEntries adds '..' only when a parent exists, so listed entries
     * never resolve to null here.
     */
    private File resolveEntry(File currentDirectory, String entryName) {
        // return the selection path
        if (entryName.equals(".."))
            return currentDirectory.getParentFile();
        else
            return new File(currentDirectory, entryName);
    }

}
