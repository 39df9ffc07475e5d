/*
 * Filters the names listed by the file picker; each accept call defers to
 * FilePickerDialogFragment.acceptEntry with the stored mode and ending.
 */
package com.braritec.sharedprefseditor.gui.dialogs;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters entries by directory mode and file name ending.
 */
final class ExtensionFileFilter implements FilenameFilter {

    /**
     * When true, only readable directories pass and the ending is ignored.
     */
    private final boolean directoriesOnly;
    /**
     * Checked against the lower-cased name, so "DATA.XML" matches "xml"; null lets every readable
     * entry through.
     */
    private final String extension;

    private ExtensionFileFilter(boolean directoriesOnly, String extension) {
        this.directoriesOnly = directoriesOnly;
        this.extension = extension;
    }

    public static FilenameFilter create(boolean directoriesOnly, String extension) {
        return new ExtensionFileFilter(directoriesOnly, extension);
    }

    @Override
    public boolean accept(File dir, String name) {
        return FilePickerDialogFragment.acceptEntry(directoriesOnly, extension, dir, name);
    }

}
