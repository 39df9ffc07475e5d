/*
 * Checks the start-up licence check, which the stub checker always refuses, so every launch ends
 * in the unlicensed dialog. Each test then presses one of its three buttons: buy now opens the pro
 * store page and finishes, recheck shows a new dialog, and exit finishes.
 */
package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.braritec.sharedprefseditor.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the licence check at start ends in the unlicensed dialog. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own AppRule.
     */
    private final AppRule app = new AppRule();

    private AlertDialog startUnlicensed() {
        app.launch();
        AlertDialog dialog = app.dialog("noLicenceDialog");
        // The check has answered no by the time the dialog is up.
        assertFalse(BaseActivity.isLicensed());
        return dialog;
    }

    @Test
    public void startShowsUnlicensedDialog() {
        AlertDialog dialog = startUnlicensed();
        assertEquals(app.activity.getString(R.string.dialog_unlicensed_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.activity.getString(R.string.dialog_unlicensed_buyNow), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.activity.getString(R.string.dialog_unlicensed_recheck), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(app.activity.getString(R.string.action_exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The dialog cannot be dismissed by back or an outside tap, and no progress dialog is
        // still added.
        assertFalse(((android.support.v4.app.DialogFragment) app.fragment("noLicenceDialog")).isCancelable());
        assertFalse(app.fragment("progressDialogFragment") != null && app.fragment("progressDialogFragment").isAdded());
    }

    @Test
    public void buyNowOpensProStorePageAndFinishes() {
        AppRule.click(startUnlicensed(), DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().endsWith("id=" + app.activity.getString(R.string.app_StorePackageNamePro)));
        // Buying also finishes the activity, so the user leaves for the store.
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void recheckRunsTheCheckAgain() {
        AlertDialog first = startUnlicensed();
        AppRule.click(first, DialogInterface.BUTTON_NEUTRAL);
        // The recheck shows a new unlicensed dialog rather than reusing the first one, which
        // closes while the activity keeps running.
        app.next("noLicenceDialog", first);
        assertFalse(first.isShowing());
        assertFalse(app.activity.isFinishing());
    }

    @Test
    public void exitFinishes() {
        AppRule.click(startUnlicensed(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.activity.isFinishing());
    }
}
