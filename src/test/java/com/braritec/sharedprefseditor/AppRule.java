/*
 * Drives the app's main activity through Robolectric for the tests. launch clears static state the
 * app keeps between tests and builds the activity from a launcher intent. Every later wait goes
 * through idleUntil, which idles the main looper over and over until a condition holds or 20 s
 * pass. The fields controller and activity are shared by all the helpers, so launch must run
 * before any other instance method. recreate swaps in the new activity, so later lookups by
 * container id or by tag use its fragment manager.
 */
package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braritec.sharedprefseditor.fragments.ShowAppsFragment;
import com.braritec.sharedprefseditor.pro.MainActivity_;
import com.braritec.sharedprefseditor.pro.R;
import com.stericson.RootShell.RootShell;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does and waits for the work it hands to other threads.
 */
public class AppRule {

    /**
     * Set by launch. recreate reuses it, so a test must launch before it recreates.
     */
    public ActivityController<MainActivity_> controller;
    /**
     * Reassigned by launch and recreate. Every fragment, menu and dialog lookup reads it, so the
     * lookups follow the current instance.
     */
    public MainActivity_ activity;

    public MainActivity_ launch() {
        // the app's static state of an earlier test in this sandbox
        BaseActivity.licensed = false;
        BaseActivity.hasRootAccess = false;
        // Points the RootShell library at a plain bash on the test machine, so root commands run
        // locally. Some tests overwrite it with a missing path after launch.
        RootShell.shellPath = "/bin/bash";
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, resume and visible, so the first fragment is attached when
        // it returns. Background work it started is still pending; list or dialog waits for it.
        controller = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Recreates the activity, as a rotation does, and follows it to the new one. */
    public void recreate() {
        // Saves the instance state, then destroys and rebuilds the activity. controller.get then
        // returns the new instance.
        controller.recreate();
        activity = controller.get();
    }

    /** Starts the app, then passes the licence check as a test may, and waits for the app list. */
    public ListView launchLicensed() {
        launch();
        passLicence();
        return list(ShowAppsFragment.class);
    }

    /** Waits for the licence check's answer, then takes the place of a licensed one. */
    public void passLicence() {
        // Returns only once the no-licence dialog is resumed, which means the licence check has
        // answered. Dismissing earlier would find no fragment.
        dialog("noLicenceDialog");
        ((android.support.v4.app.DialogFragment) fragment("noLicenceDialog")).dismiss();
        // Calls the activity's licence callback directly with a positive result, passing null as
        // the first argument.
        activity.onLicenseResult(null, true);
    }

    /** Waits until a fragment of that class shows in the container and its list is filled. */
    public ListView list(Class<? extends Fragment> type) {
        // Each clause guards the next: the fragment must be of the given type and have a view, and
        // the list must have an adapter and at least one laid-out child. A list that stays empty
        // keeps the loop waiting until the timeout.
        idleUntil(() -> type.isInstance(current()) && current().getView() != null && listView() != null && listView().getAdapter() != null
                && listView().getChildCount() > 0);
        return listView();
    }

    public Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListView listView() {
        View view = current().getView();
        // A fragment whose root view is itself a ListView returns that view. Otherwise the
        // fragment must hold preferencesListView; if it does not, the result is null and list
        // keeps waiting.
        return view instanceof ListView ? (ListView) view : view.findViewById(R.id.preferencesListView);
    }

    /** The row of the list whose title starts with that text, scrolled into view. */
    public static View row(ListView list, String title) {
        // Builds each row from the adapter instead of reading the list's children, because rows
        // off screen have no child view yet. The first match wins, so titles that share a prefix
        // pick the earliest row.
        for (int i = 0; i < list.getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (text.getText().toString().startsWith(title)) {
                int position = i;
                list.setSelection(position);
                // setSelection only takes effect on a later layout pass, so the looper is idled
                // until the row lies between the first and last visible positions.
                idleUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
                // Children are counted from the first visible row. With first visible 10 and
                // position 12, the child is index 2.
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + title);
    }

    public static void tap(ListView list, String title) {
        View row = row(list, title);
        int position = list.getPositionForView(row);
        // Hands the list's item click listener the same view, position and id that a real tap
        // would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The toolbar's options menu item, once the menu is built. */
    public android.view.MenuItem item(int id) {
        // The item exists only once the options menu has been built, which may happen on a later
        // looper pass.
        idleUntil(() -> toolbar().getMenu().findItem(id) != null);
        return toolbar().getMenu().findItem(id);
    }

    /** Clicks the menu item of the toolbar's options menu. */
    public void menu(int id) {
        // Goes through onMenuItemSelected with the options panel feature, the same route a toolbar
        // click takes.
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item(id));
        // A condition that is already true still idles the looper once, which runs whatever the
        // selection posted.
        idleUntil(() -> true);
    }

    public Toolbar toolbar() {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    /** Waits until no task's progress dialog shows. */
    public void settle() {
        // A progress fragment that was removed and one that was never added both count as settled.
        idleUntil(() -> fragment("progressDialogFragment") == null || !fragment("progressDialogFragment").isAdded());
    }

    /** Clicks a dialog's button and runs what the click posted. */
    public static void click(android.app.Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idles once so the click's posted work, such as dismissing the dialog, has run before the
        // caller goes on.
        idleUntil(() -> true);
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is checked only after the condition fails, so a condition that is true on
        // the first idle never times out.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task queued on the main looper. Background threads post their results
            // there in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to post back instead of spinning.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public android.content.pm.PackageManager packageManager() {
        // Robolectric shadows this package manager, so tests can add or remove packages and
        // activities on it.
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
    }

    public Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until a dialog other than that one shows under the tag, and returns it. */
    public AlertDialog next(String tag, android.app.Dialog previous) {
        // Compares dialogs by identity, so a new fragment or a new dialog under the same tag both
        // pass. With previous null, it waits until the fragment has any dialog.
        idleUntil(() -> fragment(tag) != null && ((android.support.v4.app.DialogFragment) fragment(tag)).getDialog() != previous);
        return dialog(tag);
    }

    /** Waits until the dialog fragment with this tag shows, and returns its dialog. */
    public AlertDialog dialog(String tag) {
        // isResumed means the fragment's dialog has been created and shown. The cast below assumes
        // the tag belongs to an AlertDialog.
        idleUntil(() -> fragment(tag) != null && fragment(tag).isResumed());
        return (AlertDialog) ((android.support.v4.app.DialogFragment) fragment(tag)).getDialog();
    }
}
