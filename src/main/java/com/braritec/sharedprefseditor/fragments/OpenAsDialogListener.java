/*
 * Forwards a dialog button click to ShowFilesFragment.shareWithThirdPartyEditor together with the
 * name and timer captured through create. The fragment, not this listener, decides what each
 * button value means.
 */
package com.braritec.sharedprefseditor.fragments;

import android.os.CountDownTimer;

import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;

/**
 * Keeps the name and the CountDownTimer so the button handler receives both; the timer is passed
 * on as is and is not started or cancelled here.
 */
final class OpenAsDialogListener implements AlertDialogFragment.OnButtonClickListener {
    private final ShowFilesFragment fragment;
    private final String name;
    private final CountDownTimer timer;

    private OpenAsDialogListener(ShowFilesFragment fragment, String name, CountDownTimer timer) {
        this.fragment = fragment;
        this.name = name;
        this.timer = timer;
    }

    public static AlertDialogFragment.OnButtonClickListener create(ShowFilesFragment fragment, String name, CountDownTimer timer) {
        return new OpenAsDialogListener(fragment, name, timer);
    }

    @Override
    public void onClick(AlertDialogFragment dialog, int which) {
        // Arguments go as name, timer, dialog, button, which must line up with the fragment
        // method's parameters.
        fragment.shareWithThirdPartyEditor(name, timer,dialog, which);
    }
}
