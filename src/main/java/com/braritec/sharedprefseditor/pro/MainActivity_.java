/*
 * Keeps the root and license checkers alive across configuration changes and saves the startup
 * flags in the state bundle. Before super.onCreate, initInjections takes the checkers from the
 * retained holder and rebinds them to the new instance, or creates them; it then restores the
 * flags. retainState packs the checkers together with whatever the superclass itself retains.
 * getLastCustomNonConfigurationInstance unwraps that holder, so the superclass sees only its own
 * object. Each setContentView override notifies the view notifier after the content changes.
 */
package com.braritec.sharedprefseditor.pro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.braritec.sharedprefseditor.ContextRootChecker;
import com.braritec.sharedprefseditor.RootAccessChecker;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends LicensedActivity implements HasViews
{

    /**
     * Installed as the global notifier only for the span of onCreate.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return retainState();
    }

    /**
     * Holder kept across a configuration change: both checkers plus the superclass's own retained
     * object.
     */
    private static class RetainedState {
        public RootAccessChecker rootChecker;
        public Object lastNonConfigInstance;
        public LicenseChecker licenseChecker;
    }

    private void initInjections(Bundle savedInstanceState) {
        // Calls super's getter, because this class's override unwraps the holder and would return
        // only lastNonConfigInstance, failing the cast.
        RetainedState state = (RetainedState) super.getLastCustomNonConfigurationInstance();
        if(state != null) {
            // The retained checkers outlive the old instance; setContext and rebind point them at
            // this one, so a license result arriving later reaches the live activity's
            // onLicenseResult.
            rootChecker = state.rootChecker;
            ((ContextRootChecker) rootChecker).setContext(this);
            licenseChecker = state.licenseChecker;
            ((MainActivityLicenseChecker) licenseChecker).rebind(this);
        }
        // Fresh checkers are created on a first start or when nothing was retained.
        if (rootChecker == null) {
            rootChecker = ContextRootChecker.create(this);
        }
        if (rootChecker == null) {
            rootChecker = ContextRootChecker.create(this);
        }
        if (licenseChecker == null) {
            licenseChecker = MainActivityLicenseChecker.create(this);
        }
        if (licenseChecker == null) {
            licenseChecker = MainActivityLicenseChecker.create(this);
        }
        restoreFlags(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and restored after super.onCreate, so only the work done
        // during creation sees this activity's notifier.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        // Checkers and flags are set before super.onCreate, so the creation code in the superclass
        // already finds them.
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Hands callers only what the superclass retained, or null when nothing was retained.
        RetainedState retainedState = (RetainedState) super.getLastCustomNonConfigurationInstance();
        return (retainedState == null) ? null : retainedState.lastNonConfigInstance;
    }

    public RetainedState retainState() {
        RetainedState rf = new RetainedState();
        // Stored so the unwrapping getter can return it to the superclass after the change.
        rf.lastNonConfigInstance = super.onRetainCustomNonConfigurationInstance();
        rf.rootChecker = rootChecker;
        rf.licenseChecker = licenseChecker;
        return rf;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in restoreFlags; for example, licensed is stored as
        // "isLicensed" and rateDialogShown as "didDialogCount".
        outState.putBoolean("checkedForRoot", this.checkedForRoot);
        outState.putBoolean("showedStartupAd", this.showedStartupAd);
        outState.putBoolean("hasRootAccess", this.hasRootAccess);
        outState.putBoolean("showedNoRootDialog", this.showedNoRootDialog);
        outState.putBoolean("checkedForLicence", this.checkedForLicence);
        outState.putBoolean("isLicensed", this.licensed);
        outState.putBoolean("didDialogCount", this.rateDialogShown);
    }

    private void restoreFlags(Bundle savedInstanceState) {
        // A null bundle leaves every flag at its current value; getBoolean yields false for any
        // key that is missing.
        if (savedInstanceState != null) {
            this.checkedForRoot = savedInstanceState.getBoolean("checkedForRoot");
            this.showedStartupAd = savedInstanceState.getBoolean("showedStartupAd");
            this.hasRootAccess = savedInstanceState.getBoolean("hasRootAccess");
            this.showedNoRootDialog = savedInstanceState.getBoolean("showedNoRootDialog");
            this.checkedForLicence = savedInstanceState.getBoolean("checkedForLicence");
            this.licensed = savedInstanceState.getBoolean("isLicensed");
            this.rateDialogShown = savedInstanceState.getBoolean("didDialogCount");
        }
    }

}
