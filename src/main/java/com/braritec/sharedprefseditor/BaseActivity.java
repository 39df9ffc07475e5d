/*
 * Hosts the app's screens and runs the startup root check. onCreate sets up the layout and
 * toolbar, then onStartupChecks shows a progress dialog and asks rootChecker to check. The checker
 * calls back onRootResult, which stores the answer in a static field, dismisses the dialog, puts
 * ShowAppsFragment_ into an empty container and may offer the rate prompt. Later screens are
 * pushed with showFragment onto the back stack, and the up arrow shows whenever that stack is not
 * empty. Up and back both go through onBackPressed, which lets a BaseListFragment in the container
 * consume the press first.
 */
package com.braritec.sharedprefseditor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.braritec.sharedprefseditor.fragments.BaseListFragment;
import com.braritec.sharedprefseditor.fragments.ShowAppsFragment_;
import com.braritec.sharedprefseditor.general.intents.RateIntent;
import com.braritec.sharedprefseditor.gui.dialogs.ConditionalOptOutDialog;
import com.braritec.sharedprefseditor.gui.dialogs.NoRootDialogFragment;
import com.braritec.sharedprefseditor.pro.R;
import com.braritec.sharedprefseditor.tasks.BackgroundTask;

/**
 * The main activity's base: runs the startup checks, then shows the app list. Fragments are shown
 * in the container below the toolbar; back and up ask the current fragment first.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one value is shared by every instance of the activity and read through isLicensed
     * without an activity reference.
     */
    protected static boolean licensed;
    /**
     * Set only in onRootResult; being static, it stays readable through isRootAccessGranted after
     * the activity that ran the check is gone.
     */
    protected static boolean hasRootAccess;

    protected RootAccessChecker rootChecker;
    protected boolean checkedForRoot;
    protected boolean checkedForLicence;
    protected boolean showedStartupAd;
    protected boolean showedNoRootDialog;
    protected boolean rateDialogShown;

    private BackgroundTask.ProgressDialogFragment progressDialogFragment;

    public static boolean isRootAccessGranted() {
        return hasRootAccess;
    }

    public static boolean isLicensed() {
        return licensed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The listener keeps the up arrow in step with later back stack changes, and the direct
        // call sets it for the starting state, since the listener fires only on changes.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateUpButton);
        updateUpButton();
        // A recreated activity keeps the results of the checks that already ran.
        if (!checkedForRoot && !checkedForLicence)
            onStartupChecks(savedInstanceState);
    }

    protected void onStartupChecks(Bundle savedInstanceState) {
        startRootCheck(savedInstanceState);
    }

    protected void startRootCheck(Bundle savedInstanceState) {
        // A dialog restored by the fragment manager under the same tag counts as added, so it is
        // not shown a second time.
        if (!getProgressDialogFragment().isAdded())
            getProgressDialogFragment().show(getSupportFragmentManager(), "progressDialogFragment");
        rootChecker.checkRoot(savedInstanceState);
    }

    /**
     * Gets called with the result of the root check: the app list shows, and the rate prompt is
     * asked once a launch.
     */
    void onRootResult(Bundle savedInstanceState, boolean hasRoot) {
        hasRootAccess = hasRoot;
        checkedForRoot = true;
        // The result can arrive after the activity is destroyed, when fragment transactions would
        // fail, so only the fields are updated then.
        if (getSupportFragmentManager().isDestroyed())
            return;
        getProgressDialogFragment().dismissSafely();
        // Only an empty container is filled, so a fragment restored after recreation stays in
        // place.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ShowAppsFragment_()).commit();
        // Asks at most once per activity instance; createIfDue still decides whether the dialog
        // actually appears.
        if (!rateDialogShown) {
            rateDialogShown = true;
            new ConditionalOptOutDialog().withActivity(this).withTitle(R.string.dialog_rate_title).withMessage(R.string.dialog_rate_message)
                    .withPositiveButton(R.string.action_rate, (dialog, which) -> new RateIntent(dialog.getContext()).openStore()).createIfDue();
        }
    }

    public BackgroundTask.ProgressDialogFragment getProgressDialogFragment() {
        // The shown dialog is found by its tag; until then the one made here is kept.
        Fragment shown = getSupportFragmentManager().findFragmentByTag("progressDialogFragment");
        if (shown != null)
            progressDialogFragment = (BackgroundTask.ProgressDialogFragment) shown;
        else if (progressDialogFragment == null)
            progressDialogFragment = new BackgroundTask.ProgressDialogFragment();
        return progressDialogFragment;
    }

    public void showFragment(BaseListFragment fragment) {
        // The back stack entry makes back return to the previous screen and, through the listener
        // from onCreate, turns on the up arrow.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * Shows the no-root dialog once, when there is no root access.
     */
    public void showNoRootDialog() {
        if (!hasRootAccess && !showedNoRootDialog) {
            showedNoRootDialog = true;
            new NoRootDialogFragment().buildNoRootDialog(this).showDialog();
        }
    }

    public void setShowedStartupAd(boolean showedStartupAd) {
        this.showedStartupAd = showedStartupAd;
    }

    private void updateUpButton() {
        // Example: with only the app list the count is 0 and no arrow shows; after one
        // showFragment it is 1 and the arrow appears.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back, so both let the current fragment handle the press first.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // true: the fragment handled it (a table closed, a save prompt shown, editing ended)
        if (current instanceof BaseListFragment && ((BaseListFragment) current).shouldShowUpButton())
            return;
        super.onBackPressed();
    }
}
