/*
 * Checks the text editor on files/notes.txt, reached through the Files row of the file list. The
 * text opens read-only, the edit action makes it editable and shows save, and save writes through
 * the root shell and turns it read-only again. Going up with changes asks whether to save: cancel
 * keeps editing, don't save restores the text, and save writes the file and stays in the editor. A
 * save the shell cannot run keeps edit mode.
 */
package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.braritec.sharedprefseditor.fragments.FileEditFragment_;
import com.braritec.sharedprefseditor.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 7: a text file shown read-only, edited and saved back through the root shell. */
@RunWith(RobolectricTestRunner.class)
public class TextEditorTest extends AppDataFixture {

    final File notes() {
        return new File(dataDir, "files/notes.txt");
    }

    /** Opens notes.txt from the file list, as the program joins it. */
    EditText openText() {
        // The Files row opens the files folder, where notes.txt is listed.
        AppRule.tap(showFiles(), "Files");
        AppRule.tap(app.list(com.braritec.sharedprefseditor.fragments.ShowFilesFragment_.class), "notes.txt");
        AppRule.idleUntil(() -> app.current() instanceof FileEditFragment_);
        app.settle();
        EditText content = app.current().getView().findViewById(R.id.contentView);
        // The text arrives after the fragment shows, so the test waits for it before returning.
        AppRule.idleUntil(() -> content.getText().length() > 0);
        return content;
    }

    String file() throws Exception {
        return new String(Files.readAllBytes(notes().toPath()), "UTF-8");
    }

    @Test
    public void editAndSaveTheText() throws Exception {
        EditText content = openText();
        assertEquals("first line\nsecond line\n", content.getText().toString());
        // Read-only means the text takes no touch focus and save is hidden.
        assertFalse(content.isFocusableInTouchMode());
        assertFalse(app.item(R.id.action_save).isVisible());

        app.menu(R.id.action_edit);
        // In edit mode save shows but stays disabled until the text changes.
        assertTrue(content.isFocusableInTouchMode() && app.item(R.id.action_save).isVisible() && !app.item(R.id.action_save).isEnabled());
        content.setText("new text\n");
        AppRule.idleUntil(() -> app.item(R.id.action_save).isEnabled());
        app.menu(R.id.action_save);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_saveFile_success)));
        assertEquals("new text\n", file());
        // After the save, save hides again and the text is read-only once more.
        AppRule.idleUntil(() -> !app.item(R.id.action_save).isVisible());
        assertFalse(content.isFocusableInTouchMode());
    }

    @Test
    public void wrapLinesToggles() {
        openText();
        // The title names the toggle's next action: "don't wrap" while wrapping is on, then "wrap"
        // after the toggle.
        assertEquals(app.activity.getString(R.string.editFile_action_dontWrapLines), app.item(R.id.action_toggleWrapLines).getTitle().toString());
        app.menu(R.id.action_toggleWrapLines);
        AppRule.idleUntil(() -> app.item(R.id.action_toggleWrapLines).getTitle().toString().equals(app.activity.getString(R.string.editFile_action_wrapLines)));
    }

    /** Edits the text, then goes up, which asks whether to save. */
    AlertDialog editAndGoUp(EditText content) {
        app.menu(R.id.action_edit);
        content.setText("changed\n");
        // Up with changed text brings the save prompt rather than leaving.
        app.activity.onSupportNavigateUp();
        return app.dialog("AlertDialogFragment");
    }

    @Test
    public void upWithChangesAsksToSave() throws Exception {
        EditText content = openText();
        AlertDialog ask = editAndGoUp(content);
        AppRule.click(ask, DialogInterface.BUTTON_NEUTRAL);
        // Neutral cancels and keeps edit mode.
        assertTrue(content.isFocusableInTouchMode());

        app.activity.onSupportNavigateUp();
        AlertDialog again = app.next("AlertDialogFragment", ask);
        AppRule.click(again, DialogInterface.BUTTON_NEGATIVE);
        // Negative discards: the view goes back to the file's text, and the file is untouched.
        assertEquals("first line\nsecond line\n", content.getText().toString());
        assertFalse(content.isFocusableInTouchMode());
        assertEquals("first line\nsecond line\n", file());

        AppRule.click(editAndGoUp(content), DialogInterface.BUTTON_POSITIVE);
        AppRule.idleUntil(() -> ShadowToast.showedToast(app.activity.getString(R.string.tasks_saveFile_success)));
        assertEquals("changed\n", file());
        // Unlike leaving the preferences editor, saving on up stays in the text editor.
        assertTrue(app.current() instanceof FileEditFragment_);
    }

    @Test
    public void upWhileEditingWithoutChangesEndsEditing() {
        EditText content = openText();
        app.menu(R.id.action_edit);
        app.activity.onSupportNavigateUp();
        AppRule.idleUntil(() -> true);
        assertFalse(content.isFocusableInTouchMode());
        assertTrue(app.current() instanceof FileEditFragment_);
        // Without changes, up just ends editing, with no prompt.
        assertNull(app.fragment("AlertDialogFragment"));
    }

    @Test
    public void aSaveTheShellCannotRunIsReportedAndKeepsEditing() {
        EditText content = openText();
        app.menu(R.id.action_edit);
        content.setText("changed\n");
        saveWithoutAShell();
        // A save the shell cannot run leaves edit mode on.
        assertTrue(content.isFocusableInTouchMode());
    }
}
