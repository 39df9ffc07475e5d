/*
 * Adapts a dialog button click into a call on ShowFilesFragment. The constructor is private, so
 * instances come only from create, and every field is final, so one listener always reports the
 * same fragment, name and class.
 */
package com.braritec.sharedprefseditor.fragments;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Keeps the name and class chosen when the dialog was built and passes them, with the dialog and
 * pressed button, to killAppAndOpenEditor.
 */
final class KillAppDialogListener implements AlertDialogFragment.OnButtonClickListener {
    private final ShowFilesFragment fragment;
    private final String name;
    /**
     * A raw Class, passed on unchanged; which class it holds depends only on the caller of create.
     */
    private final Class clazz;

    private KillAppDialogListener(ShowFilesFragment fragment, String name, Class clazz) {
        this.fragment = fragment;
        this.name = name;
        this.clazz = clazz;
    }
    public static AlertDialogFragment.OnButtonClickListener create(ShowFilesFragment fragment, String name, Class clazz) {
        return new KillAppDialogListener(fragment, name, clazz);
    }

    @Override
    public void onClick(AlertDialogFragment dialog, int which) {
        fragment.killAppAndOpenEditor(name, clazz,dialog, which);
    }
}
