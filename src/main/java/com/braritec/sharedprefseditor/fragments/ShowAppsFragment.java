/*
 * Lists the installed packages that have a data directory and gives each row actions for details,
 * launching and file browsing. It also serves the main options menu: about, FAQ, disclaimer,
 * privacy and upgrade dialogs. The inner AppLoadTask is built in onCreate and started in
 * onViewCreated, after onCreateView has set appList, because its result becomes that list's
 * adapter. While loading it may run a timed run of interstitial ads, then builds and sorts the
 * rows and prepends an optional native ad header. Clicks come back through AppItemClickListener,
 * and the static privacy helpers are reached through PrivacyPolicyCallback and OptOutCallback.
 */
package com.braritec.sharedprefseditor.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.braritec.sharedprefseditor.BaseActivity;
import com.braritec.sharedprefseditor.Logger;
import com.braritec.sharedprefseditor.Prefs;
import com.braritec.sharedprefseditor.tasks.BackgroundTask;
import com.braritec.sharedprefseditor.utils.HtmlFormat;
import com.braritec.sharedprefseditor.general.intents.RateIntent;
import com.braritec.sharedprefseditor.gui.CustomListView;
import com.braritec.sharedprefseditor.gui.FileListAdapter;
import com.braritec.sharedprefseditor.gui.FileListAdapter.ContentItem;
import com.braritec.sharedprefseditor.gui.FileListAdapter.Row;
import com.braritec.sharedprefseditor.gui.ads.Ads;
import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;
import com.braritec.sharedprefseditor.gui.dialogs.NoRootDialogFragment;
import com.braritec.sharedprefseditor.gui.dialogs.ProUpgradeDialogFragment;
import com.braritec.sharedprefseditor.pro.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowAppsFragment extends BaseListFragment {

    /**
     * Inflated root view, also handed to BaseListFragment as its listView so its state survives
     * pause.
     */
    CustomListView appList;
    ShowAppsFragment.AppLoadTask loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppLoadTask is an inner class, so it gets this fragment both as its enclosing instance
        // and as the constructor argument.
        loader = new ShowAppsFragment.AppLoadTask(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appList = (CustomListView) inflater.inflate(R.layout.fragment_show_apps, container, false);
        appList.setOnCustomListItemClickListener(AppItemClickListener.create(this));
        appList.setSaveEnabled(true);
        setListView(appList);
        return appList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so appList exists by the time handleResult sets its adapter.
        loader.execute();
    }

    void onAppItemClick(AdapterView parent, View view, ContentItem item) {
        // App rows carry their package name as a String value, and the other rows must carry an
        // Integer tag. For example, tag 1 opens the root link, and an Integer matching neither
        // case does nothing.
        if (!(item.value instanceof String)) {
            switch ((Integer) item.value) {
                case AppLoadTask.ITEM_TAG_GET_PRO:
                    new RateIntent(getContext(), getString(R.string.app_StorePackageNamePro)).openStore();
                    break;
                case AppLoadTask.ITEM_TAG_GET_ROOT:
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.app_rootAffiliateUrl_apk))));
            }
        } else {
            showFilesFor((String) item.value);
        }
    }

    private void showFilesFor(String packageName) {
        // Browsing files needs root; without it only the no-root dialog appears and no fragment is
        // shown.
        if (!BaseActivity.isRootAccessGranted()) {
            new NoRootDialogFragment().buildNoRootDialog(getActivity()).showDialog();
        } else {
            new Logger("creating ShowFilesFragment with packageName = " + packageName).log();
            showFragment(
                    ShowFilesFragment_.builder()
                            .packageName(packageName)
                            .build()
            );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_show_apps, menu);
        // Licensed users do not get the upgrade entry.
        if (BaseActivity.isLicensed()) {
            menu.removeItem(R.id.action_go_pro);
        }
        // appList must already be inflated here, since the search view filters it.
        setupSearchView(menu, appList, R.id.action_search);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the menu class named MenuBuilder is expected to have setOptionalIconsVisible, which
        // is not public. Calling it by reflection shows icons in the overflow menu, and any
        // reflection failure is swallowed, leaving the icons hidden.
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception ignore) {}
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // do nothing
        } else if (id == R.id.action_about) {
            // The version line fills the resource's placeholders with the literal values, and the
            // neutral button opens the privacy policy dialog.
            new AlertDialogFragment().withActivity(getActivity())
                    .withTitle(R.string.dialog_about_title)
                    .withMessage(TextUtils.concat(
                            getString(R.string.dialog_about_version,
                                    "2.3.3",
                                    1702011429,
                                    getString(R.string.dialog_about_version_suffix)),
                            getText(R.string.dialog_about_message)))
                    .withNeutralButton(R.string.dialog_privacyPolicy_title, PrivacyPolicyCallback.get())
                    .withNegativeButton(R.string.action_close, null)
                    .showDialog();
        } else if (id == R.id.action_faq) {
            new AlertDialogFragment().withActivity(getActivity())
                    .withTitle(R.string.dialog_faq_title)
                    .withMessage(getText(R.string.dialog_faq_message))
                    .withNegativeButton(R.string.action_close, null)
                    .showDialog();
        } else if (id == R.id.action_disclaimer) {
            new AlertDialogFragment().withActivity(getActivity())
                    .withTitle(R.string.dialog_disclaimer_title)
                    .withMessage(getText(R.string.dialog_disclaimer_message))
                    .withNegativeButton(R.string.action_close, null)
                    .showDialog();
        } else if (id == R.id.action_rate) {
            new RateIntent(getContext()).openStore();
        } else if (id == R.id.action_go_pro) {
            new ProUpgradeDialogFragment().buildProDialog(getActivity()).showDialog();
        } else {
            // Unknown ids go to the base class; every id handled above returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    static void showPrivacyPolicy(AlertDialogFragment source, int which) {
        // A missing preference counts as opted in (false).
        boolean optedOut = Prefs.getBoolean("optedOut", false);
        // The button label and the OptOutCallback both use the state read here, so one click
        // toggles it. For example, optedOut false shows the opt-out label, and a click then
        // disables collection and stores true.
        new AlertDialogFragment().withActivity(source.getActivity())
                .withTitle(R.string.dialog_privacyPolicy_title)
                .withMessage(HtmlFormat.getFormattedHtml(
                        source.getContext(),
                        R.string.dialog_privacyPolicy_message,
                        optedOut ? source.getString(R.string.dialog_privacyPolicy_status_optedOut)
                                : source.getString(R.string.dialog_privacyPolicy_status_optedIn)))
                .withPositiveButton(R.string.action_close, null)
                .withNegativeButton(
                        !optedOut ? R.string.dialog_privacyPolicy_optOut : R.string.dialog_privacyPolicy_optIn,
                        OptOutCallback.create(optedOut))
                .showDialog();
    }

    // optedOut is the state before the click, so the setting is toggled
    static void setAnalyticsOptOut(boolean optedOut, AlertDialogFragment source, int which) {
        // For example, optedOut true re-enables collection and stores false.
        FirebaseAnalytics
                .getInstance(source.getContext())
                .setAnalyticsCollectionEnabled(optedOut);
        Prefs.putBoolean("optedOut", !optedOut);
    }

    /**
     * Background loader whose rows feed appList's FileListAdapter. apps is filled in place, so a
     * cancel partway through the loop still leaves the rows gathered so far for handleResult.
     */
    class AppLoadTask extends BackgroundTask<Void, List<Row>> {
        /**
         * Integer tags for non-app rows, matched in onAppItemClick.
         */
        static final int ITEM_TAG_GET_PRO = 0;
        static final int ITEM_TAG_GET_ROOT = 1;
        /**
         * Native ad row, put at index 0 when the ads helper returns one.
         */
        ContentItem headerItem;
        List<Row> apps = new ArrayList<>();

        public AppLoadTask(Fragment fragment) {
            super(fragment);
            // Sets the message shown through BackgroundTask while loading starts.
            showMessage(getString(R.string.tasks_loadingApps));
        }

        @Override
        protected List<Row> doInBackground(Void... params) {
            // Of each PackageInfo, only applicationInfo and versionName are used below.
            final List<PackageInfo> packages =
                    getContext().getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);

            // An ad run needs all three conditions: no root access, no license, and more than 4 *
            // 60 * 1000 = 240000 ms (four minutes) since the last successful run. A missing
            // timestamp defaults to 0, so a first launch qualifies.
            boolean showStartupAd = !BaseActivity.isRootAccessGranted();
            new Logger("showStartupAd = " + showStartupAd).setEnabled(false).log();
            showStartupAd = showStartupAd && !BaseActivity.isLicensed();
            new Logger("showStartupAd = " + showStartupAd).setEnabled(false).log();
            showStartupAd = showStartupAd &&
                    (System.currentTimeMillis() - Prefs.getLong("lastStartupAd", 0L)) > (4 * 60 * 1000);
            new Logger("showStartupAd = " + showStartupAd).setEnabled(false).log();

            // Makes up to six interstitial attempts with messages and sleeps between them,
            // totalling 500+2250+3500+2500+2800+3250 = 14800 ms. After a success the ||
            // short-circuits the remaining attempts, but the messages and sleeps still run.
            if (showStartupAd) {
                boolean isSuccess = false;

                try {
                    showMessage(getString(R.string.showApps_firstLaunch_fp1));
                    Thread.sleep(500);
                    isSuccess = Ads.showInterstitial(Ads.defaultCodeC);
                    Thread.sleep(2250);
                    isSuccess = isSuccess || Ads.showInterstitial(Ads.defaultCodeC);

                    showMessage(getString(R.string.showApps_firstLaunch_fp2));
                    Thread.sleep(3500);
                    isSuccess = isSuccess || Ads.showInterstitial(Ads.defaultCodeC);

                    showMessage(getString(R.string.showApps_firstLaunch_fp3));
                    Thread.sleep(2500);
                    isSuccess = isSuccess || Ads.showInterstitial(Ads.defaultCodeC);

                    showMessage(getString(R.string.showApps_firstLaunch_fp4));
                    Thread.sleep(2800);
                    isSuccess = isSuccess || Ads.showInterstitial(Ads.defaultCodeC);

                    showMessage(getString(R.string.showApps_firstLaunch_fp5));
                    Thread.sleep(3250);
                    // The final attempt ORs all three default codes together.
                    isSuccess = isSuccess || Ads.showInterstitial(Ads.defaultCodeC | Ads.defaultCodeB | Ads.defaultCodeA);
                } catch (Exception ignore) {}

                // Only a successful run stores the time, so a failed run lets the next launch try
                // again. An exception ends the sequence early but keeps any earlier success,
                // because the catch sits inside this block.
                if (isSuccess) {
                    ((BaseActivity) getActivity()).setShowedStartupAd(isSuccess);
                    Prefs.putLong("lastStartupAd", System.currentTimeMillis());
                }
            }

            for (PackageInfo packageInfo : packages) {
                // Returning null here makes handleResult fall back to the partly filled apps
                // list.
                if (isCanceled()) {
                    return null;
                }
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                // Leaves this editor's own package out of the list.
                if (appInfo.packageName.equals(getContext().getPackageName())) {
                    new Logger("skipping " + appInfo.packageName)
                            .setLevel(Logger.LogLevel.VERBOSE).log();
                    continue;
                }
                // Apps whose dataDir is null or missing are logged and get no row.
                if (appInfo.dataDir != null && new File(appInfo.dataDir).exists()) {
                    // The row value is the package name, which onAppItemClick treats as an app
                    // row. The subtitle reads like "v1.0 - com.example.app".
                    ContentItem item = new ContentItem(
                            appInfo.loadLabel(getContext().getPackageManager()).toString(),
                            "v" + packageInfo.versionName + " - " + appInfo.packageName,
                            appInfo.loadIcon(getContext().getPackageManager()),
                            appInfo.packageName);
                    item.addAction(
                            getContext().getString(R.string.action_appDetails),
                            AppDetailsCallback.create(this, appInfo));
                    Intent launchIntent = getContext().getPackageManager()
                            .getLaunchIntentForPackage(appInfo.packageName);
                    // The launch action is added only for packages that have a launcher intent.
                    if (launchIntent != null) {
                        item.addAction(
                                getContext().getString(R.string.action_launchApp),
                                LaunchAppClickListener.create(this, launchIntent));
                    }
                    item.addAction(
                            getContext().getString(R.string.action_showFiles),
                            ShowFilesClickListener.getInstance());
                    apps.add(item);
                } else {
                    new Logger("skipping " + appInfo.packageName + ", no dataDir")
                            .setLevel(Logger.LogLevel.VERBOSE).log();
                }
            }

            // Sorting happens before the header is inserted, so the ad row stays at position 0.
            Collections.sort(apps, ItemComparator.getInstance());

            // A null return means no header row.
            headerItem = Ads.createNativeAdItemWithLoading(appList);
            if (headerItem != null) {
                apps.add(0, headerItem);
            }

            return apps;
        }

        void openAppDetails(ApplicationInfo appInfo, View v, ContentItem item) {
            final int SDK_VERSION = Build.VERSION.SDK_INT;
            Intent intent = new Intent();
            // API 9 and later use the public details screen with a package: URI. Older releases
            // start the settings component directly, and the extra key is "pkg" on API 8 and the
            // settings' own package-name key before.
            if (SDK_VERSION >= Build.VERSION_CODES.GINGERBREAD) {
                getActivity().startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + appInfo.packageName)));
            } else {
                final String appPkgName = (SDK_VERSION == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra(appPkgName, appInfo.packageName);
                getActivity().startActivity(intent);
            }
        }

        void launchApp(Intent launchIntent, View v, ContentItem item) {
            getActivity().startActivity(launchIntent);
        }

        static void performItemClick(View view, ContentItem item) {
            // The row's direct parent must be the CustomListView. The adapter position is looked
            // up from the item, and the item id passed is the one at that position.
            CustomListView listView = (CustomListView) view.getParent();
            listView.performItemClick(view, listView.getAdapter().getPosition(item), listView.getAdapter().getItemId(listView.getAdapter().getPosition(item)));
        }

        /**
         * When a's value is not a String the result is -1 whatever b is, so such rows sort first.
         * Otherwise titles compare after lower-casing, for example "alpha" before "Beta".
         */
        static int compareByLabel(Row a, Row b) {
            return !(((ContentItem) a).value instanceof String)
                    ? -1
                    : ((ContentItem) a).title.toLowerCase().compareTo(((ContentItem) b).title.toLowerCase());
        }

        @Override
        protected void handleResult(List<Row> result) {
            ((BaseActivity) getActivity()).showNoRootDialog();
            // A cancelled run returns null, so the partly filled apps list is used. An empty
            // result shows an error toast and marks the task to be destroyed instead of setting an
            // adapter.
            if (result == null) result = apps;
            if (result == null || result.size() == 0) {
                Toast.makeText(getActivity(), R.string.tasks_error, Toast.LENGTH_SHORT).show();
                setDestroyAfterComplete(true);
            } else {
                FileListAdapter adapter = new FileListAdapter(getActivity(), result);
                appList.setAdapter(adapter);
            }
            super.handleResult(result);
        }

        @Override
        protected void handleCancel(List<Row> result) {
            super.handleCancel(result);
            // Cancelling the load closes the whole activity.
            getActivity().finish();
        }
    }
}
