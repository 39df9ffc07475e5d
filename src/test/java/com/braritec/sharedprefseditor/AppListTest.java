/*
 * Robolectric tests of the app's first screen. Each test starts with three packages installed in a
 * temporary folder, one of them with a launcher activity and one without a data folder, and drives
 * the activity through AppRule. They check which apps are listed and in what order, search
 * filtering, the no-root dialog, the row actions, the menu dialogs, the rate prompt, and that
 * recreation keeps the activity's checkers and flags. AppDataFixture also uses install, so the
 * file-list tests share its package layout.
 */
package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.braritec.sharedprefseditor.fragments.ShowFilesFragment_;
import com.braritec.sharedprefseditor.gui.Rows;
import com.braritec.sharedprefseditor.pro.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.stericson.RootShell.RootShell;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** Jobs 2 and 3: behind the licence, the root check, the app list, its actions and menu. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final AppRule app = new AppRule();

    /**
     * Registers a package with the shadow package manager whose data directory is
     * root/packageName; the directory is created only when withDataDir is true, but the path is
     * recorded either way.
     */
    static void install(File root, String packageName, String label, boolean withDataDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label that the rows display and that the tests match on.
        info.applicationInfo.nonLocalizedLabel = label;
        File dir = new File(root, packageName);
        if (withDataDir)
            dir.mkdirs();
        info.applicationInfo.dataDir = dir.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void installApps() {
        install(data.getRoot(), "com.example.zeta", "Zeta", true);
        install(data.getRoot(), "com.example.alpha", "alpha", true);
        // Gone has no data folder, which is why the list expects two rows, not three.
        install(data.getRoot(), "com.example.gone", "Gone", false);
        // Only Zeta gets a MAIN/LAUNCHER activity, so only its row can offer Launch app.
        ComponentName main = new ComponentName("com.example.zeta", "com.example.zeta.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static String text(ListView list, int position) {
        // Uses getChildAt, so position counts visible children, which matches the adapter position
        // only while the list is scrolled to the top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void withRootTheAppListShowsAppsWithADataFolderByLabel() {
        ListView list = app.launchLicensed();
        assertTrue(BaseActivity.isRootAccessGranted());
        assertEquals(2, list.getCount());
        // alpha comes first even though a case-sensitive comparison of the labels would put Zeta
        // ahead.
        assertEquals("alpha", text(list, 0));
        assertEquals("Zeta", text(list, 1));
        // The description joins "v", the version name and the package name.
        assertEquals("v1.0 - com.example.zeta", ((TextView) AppRule.row(list, "Zeta").findViewById(R.id.description)).getText().toString());
        // Passes whether the progress dialog was never added or has already been removed.
        assertFalse(app.fragment("progressDialogFragment") != null && app.fragment("progressDialogFragment").isAdded());
    }

    @Test
    public void searchFiltersTheRows() {
        ListView list = app.launchLicensed();
        SearchView search = (SearchView) MenuItemCompat.getActionView(app.toolbar().getMenu().findItem(R.id.action_search));
        // Submit is false, so filtering follows the text as it changes, not a submit action.
        search.setQuery("zet", false);
        // Filtering may finish later, so the test waits for the count instead of asserting at
        // once.
        AppRule.idleUntil(() -> list.getCount() == 1);
        assertEquals("Zeta", text(list, 0));
        search.setQuery("", false);
        AppRule.idleUntil(() -> list.getCount() == 2);
    }

    @Test
    public void withoutRootTheNoRootDialogShowsOnceAndOpensTheRootPage() {
        // The shell path is broken after launch but before the licence passes, so the later root
        // check finds no working shell.
        app.launch();
        RootShell.shellPath = "/nonexistent/shell";
        app.passLicence();
        ListView list = app.list(com.braritec.sharedprefseditor.fragments.ShowAppsFragment_.class);
        assertFalse(BaseActivity.isRootAccessGranted());
        AlertDialog dialog = app.dialog("AlertDialogFragment");
        assertEquals(app.activity.getString(R.string.dialog_noRoot_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Asking for the dialog again must not add a second one; the wait below counts fragments
        // tagged AlertDialogFragment.
        app.activity.showNoRootDialog();
        AppRule.idleUntil(() -> app.activity.getSupportFragmentManager().getFragments().stream().filter(f -> "AlertDialogFragment".equals(f.getTag())).count() == 1);
        // The positive button opens the root page, and the started intent's data must equal the
        // affiliate URL string resource.
        AppRule.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(app.activity.getString(R.string.app_rootAffiliateUrl_apk), started.getDataString());
        AppRule.idleUntil(() -> app.fragment("AlertDialogFragment") == null);

        // Without root, tapping an app brings the dialog back instead of opening its files.
        AppRule.tap(list, "Zeta");
        AppRule.idleUntil(() -> app.fragment("AlertDialogFragment") != null);
        assertFalse(app.current() instanceof ShowFilesFragment_);
    }

    @Test
    public void rowActionsOpenDetailsLaunchAndFiles() {
        ListView list = app.launchLicensed();
        // The lists are compared in order, so the order of the actions is checked too.
        assertEquals(Arrays.asList("App details", "Show files"), Rows.actions(list, "alpha"));

        Rows.action(list, "Zeta", "App details");
        Intent details = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details intent names the app as a package: URI.
        assertEquals("package:com.example.zeta", details.getDataString());

        Rows.action(list, "Zeta", "Launch app");
        assertEquals("com.example.zeta", shadowOf(app.activity).getNextStartedActivity().getComponent().getPackageName());

        Rows.action(list, "Zeta", "Show files");
        AppRule.idleUntil(() -> app.current() instanceof ShowFilesFragment_);
        // Show files is pushed onto the back stack, so navigating up pops it and the count returns
        // to zero.
        assertEquals(1, app.activity.getSupportFragmentManager().getBackStackEntryCount());
        app.activity.onSupportNavigateUp();
        app.list(com.braritec.sharedprefseditor.fragments.ShowAppsFragment_.class);
        assertEquals(0, app.activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void menuAboutPrivacyPolicyOptOutAndGoProHidden() {
        app.launchLicensed();
        // The menu has no Go Pro item at all in this build, not merely one that is invisible.
        assertNull(app.toolbar().getMenu().findItem(R.id.action_go_pro));
        app.menu(R.id.action_about);
        AlertDialog about = app.dialog("AlertDialogFragment");
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().startsWith("Version 2.3.3 (1702011429) Pro\n"));
        // The neutral button of About leads to the privacy policy dialog, which app.next waits for
        // in place of the old one.
        AppRule.click(about, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog policy = app.next("AlertDialogFragment", about);
        assertTrue(((TextView) policy.findViewById(android.R.id.message)).getText().toString().contains("opted in"));
        assertEquals("Opt out", policy.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Opting out must both store optedOut and turn off analytics collection.
        AppRule.click(policy, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Prefs.getBoolean("optedOut", false));
        assertFalse(FirebaseAnalytics.getInstance(app.activity).collectionEnabled);

        // Reopening after the dialog is gone shows that the message and button text follow the
        // stored choice.
        AppRule.idleUntil(() -> app.fragment("AlertDialogFragment") == null);
        app.menu(R.id.action_about);
        AlertDialog about2 = app.dialog("AlertDialogFragment");
        AppRule.click(about2, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog policy2 = app.next("AlertDialogFragment", about2);
        assertTrue(((TextView) policy2.findViewById(android.R.id.message)).getText().toString().contains("opted out"));
        assertEquals("Opt in", policy2.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void menuRateOpensThisAppsStorePage() {
        app.launchLicensed();
        app.menu(R.id.action_rate);
        // Only the end of the URI is checked, so the test fixes the id parameter and not the
        // store's address form.
        assertTrue(shadowOf(app.activity).getNextStartedActivity().getDataString().endsWith("id=" + app.activity.getPackageName()));
    }

    @Test
    public void ratePromptShowsWhenDueOnceALaunchAndOptsOut() {
        // Four days since the first launch and nine launches before this one; the launch below
        // makes ten, and the prompt is then expected.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("firstLaunchDate", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).putInt("launchCount", 9).commit();
        app.launchLicensed();
        AlertDialog rate = app.dialog("AlertDialogFragment");
        assertEquals(app.activity.getString(R.string.dialog_rate_message), ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens this app's store page and stores optOut as true.
        AppRule.click(rate, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(app.activity).getNextStartedActivity().getDataString().endsWith("id=" + app.activity.getPackageName()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity).getBoolean("optOut", false));

        // Recreation is not a new launch, so the count stays at ten.
        app.controller.recreate();
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("launchCount", 0));
    }

    @Test
    public void ratePromptNotNowRestartsOnlyItsOwnCounts() {
        android.content.SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // theme is an unrelated default preference that must survive.
        defaults.edit().putLong("firstLaunchDate", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).putInt("launchCount", 9).putString("theme", "dark").commit();
        app.launchLicensed();
        // Not now resets launchCount to zero and leaves other preferences in the same file
        // untouched.
        AppRule.click(app.dialog("AlertDialogFragment"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, defaults.getInt("launchCount", 0));
        assertEquals("dark", defaults.getString("theme", null));
    }

    @Test
    public void ratePromptIsNotDueOnAFreshInstall() {
        // With no stored history this launch is the first, so launchCount becomes 1 and no dialog
        // appears.
        app.launchLicensed();
        // Lets pending work finish before checking that no dialog was added.
        AppRule.idleUntil(() -> true);
        assertNull(app.fragment("AlertDialogFragment"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("launchCount", 0));
    }

    @Test
    public void recreationKeepsCheckersFlagsAndList() {
        app.launchLicensed();
        // Captured before recreation so assertSame can prove the new activity reuses the same
        // objects.
        RootAccessChecker rootChecker = app.activity.rootChecker;
        Object licenseChecker = app.activity.licenseChecker;
        app.recreate();
        assertSame(rootChecker, app.activity.rootChecker);
        assertSame(licenseChecker, app.activity.licenseChecker);
        // All three done flags must still be set on the new activity.
        assertTrue(app.activity.checkedForRoot && app.activity.checkedForLicence && app.activity.rateDialogShown);
        ListView list = app.list(com.braritec.sharedprefseditor.fragments.ShowAppsFragment_.class);
        // No licence dialog is added again after recreation.
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("noLicenceDialog"));
        assertEquals(2, list.getCount());
    }
}
