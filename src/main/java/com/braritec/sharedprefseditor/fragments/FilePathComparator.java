/*
 * Provides one shared raw Comparator for path lists. It casts both arguments to String and defers
 * to FileListLoader.compareFilePaths, so sorting follows the loader's own path order.
 */
package com.braritec.sharedprefseditor.fragments;

import java.util.Comparator;

/**
 * Stateless shared comparator for path strings; any element that is not a String throws
 * ClassCastException.
 */
final class FilePathComparator implements Comparator {
        private static final FilePathComparator INSTANCE = new FilePathComparator();
        private FilePathComparator() {}

        public static Comparator getInstance() {
            return INSTANCE;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return ShowFilesFragment.FileListLoader.compareFilePaths((String) o1, (String) o2);
        }
    }
