package com.braritec.sharedprefseditor.fragments;

import java.io.File;

import com.braritec.sharedprefseditor.gui.dialogs.FilePickerDialogFragment;

/**
 * Pairs the picked file with the name fixed when the picker was opened, then passes both to the
 * fragment's onImportFileSelected.
 */
final class FileSelectListener implements FilePickerDialogFragment.FileSelectedListener {

    private final ShowFilesFragment fragment;
    private final String name;

    private FileSelectListener(ShowFilesFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }
    public static FilePickerDialogFragment.FileSelectedListener create(ShowFilesFragment fragment, String name) {
        return new FileSelectListener(fragment, name);
    }

    @Override
    public void onFileSelected(File selectedFile) {
        fragment.onImportFileSelected(name, selectedFile);
    }
}
