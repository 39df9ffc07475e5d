/*
 * Runs the app under Robolectric with native graphics as a start command rather than a check, and
 * asserts nothing. It launches, waits until the unlicensed dialog is up, then prints the title,
 * the visible message and the visible buttons of every dialog shown so far. It also writes PNG
 * pictures of the dialog that is still open and of the activity.
 */
package com.braritec.sharedprefseditor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the app as the launcher does, runs it until the licence
 * check has answered, prints each dialog the screen showed and saves pictures to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        AppRule app = new AppRule();
        app.launch();
        // Waiting for this dialog first means the loop below sees every dialog shown up to the
        // licence answer.
        app.dialog("noLicenceDialog");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog (" + (dialog.isShowing() ? "showing" : "closed") + ")");
            print("  title:   ", dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle));
            print("  message: ", shownMessage(dialog.getWindow().getDecorView()));
            // The buttons are checked in the order positive, neutral, negative, and hidden ones
            // are skipped, since an AlertDialog keeps all three in its layout.
            for (int id : new int[]{android.R.id.button1, android.R.id.button3, android.R.id.button2}) {
                Button button = dialog.findViewById(id);
                if (button != null && button.getVisibility() == View.VISIBLE)
                    System.out.println("  button:  " + button.getText());
            }
            if (dialog.isShowing()) {
                // The answer covers every added DialogFragment, not just this dialog: it is false
                // as soon as any of them is not cancelable.
                System.out.println("  cancelable: " + !app.activity.getSupportFragmentManager().getFragments().stream()
                        .anyMatch(f -> f instanceof android.support.v4.app.DialogFragment && !((android.support.v4.app.DialogFragment) f).isCancelable()));
                // Only a showing dialog is saved, and each one overwrites the same file, so the
                // last showing dialog wins.
                save(dialog.getWindow().getDecorView(), "target/screen-dialog.png");
            }
        }
        save(app.activity.getWindow().getDecorView(), "target/screen-activity.png");
    }

    /** The message view that shows: a progress dialog has its own beside the alert's hidden one. */
    private static TextView shownMessage(View view) {
        // Any subtree that is not visible is skipped whole, so the alert's hidden message is
        // passed over and the progress dialog's own message is found.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view.getId() == android.R.id.message)
            return (TextView) view;
        // The instanceof test sits in the loop condition, so a leaf view runs no iterations and
        // falls through to null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TextView found = shownMessage(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private static void print(String label, TextView view) {
        if (view != null)
            System.out.println(label + view.getText());
    }

    private static void save(View view, String path) throws Exception {
        // Each side is at least 1 because createBitmap throws on a zero size, which a view that
        // has not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
