/*
 * Static front for a single AdProvider. It shows interstitials, counts triggers per key in Prefs
 * so an ad appears only every Nth trigger, and builds a placeholder list item for native ads.
 * showInterstitial, showAdForTrigger and createNativeAdItemWithLoading give false or null while no
 * provider is set. shouldShowAd reads the same counter without touching the provider.
 */
package com.braritec.sharedprefseditor.gui.ads;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.braritec.sharedprefseditor.BaseActivity;
import com.braritec.sharedprefseditor.Logger;
import com.braritec.sharedprefseditor.Prefs;
import com.braritec.sharedprefseditor.gui.CustomListView;
import com.braritec.sharedprefseditor.gui.FileListAdapter;
import com.braritec.sharedprefseditor.pro.R;
import com.google.firebase.crash.FirebaseCrash;

public abstract class Ads {
    public static int defaultCodeA = -1;
    public static int defaultCodeB = -1;
    public static int defaultCodeC = -1;

    public static void initialize(Activity activity) {}

    /**
     * Does nothing without a provider, so it is harmless to call before one is set.
     */
    public static void attachActivity(Activity activity) {
        if (provider != null)
            provider.setActivity(activity);
    }

    /**
     * Package-private, so it is assigned from inside this package.
     */
    static AdProvider provider;

    public static boolean showInterstitial(int code) {
        // Short-circuits, so showInterstitial runs only when a provider exists and reports that it
        // can show this code.
        return provider != null && provider.canShowInterstitial(code) && provider.showInterstitial(code);
    }

    public static boolean showAdForTrigger(String triggerKey, int triggerCount, int code) {
        boolean didShowAd = false;
        if (provider != null) {
            // One counter per trigger key, stored under "ad_" plus the key, starting at 1 when
            // never written.
            int c = Prefs.getInt("ad_" + triggerKey, 1);
            // stored counter wraps around after 100000; the check below uses the value read before incrementing
            if (triggerCount > 1) Prefs.putInt("ad_" + triggerKey, c < 100000 ? c + 1 : 1);

            // Example with triggerCount 3 and a fresh counter: successive calls read 1, 2, 3 and
            // store 2, 3, 4. Only the third call passes this check. With triggerCount 1 the
            // counter is not stored, and c % 1 is 0, so every call passes.
            if (c % triggerCount == 0) {
                new Logger("showing ad for triggerKey=" + triggerKey + " with c=" + c + ", triggerCount=" + triggerCount)
                        .setLevel(Logger.LogLevel.INFO)
                        .setReportToCrash(false)
                        .setEnabled(false)
                        .log();
                // The result still depends on the provider, so a passed trigger can return false
                // when no interstitial is available.
                didShowAd = showInterstitial(code);
            }
        }
        return didShowAd;
    }

    /**
     * Reads the counter without incrementing it. It answers whether the next showAdForTrigger call
     * with the same count would pass its modulo check.
     */
    public static boolean shouldShowAd(String triggerKey, int triggerCount) {
        int c = Prefs.getInt("ad_" + triggerKey, 1);
        return c % triggerCount == 0;
    }

    public static FileListAdapter.ContentItem createNativeAdItemWithLoading(CustomListView adapterView) {
        FileListAdapter.ContentItem contentItem = null;
        if (provider != null) {
            // Title, message and the final int depend on root access. Without root the item uses
            // the not-rooted texts and 1; with root it uses the go-pro texts and 0.
            contentItem = new FileListAdapter.ContentItem<>(
                    !BaseActivity.isRootAccessGranted() ? provider.getActivity().getString(R.string.showApps_adListItem_notRooted_title) : provider.getActivity().getString(R.string.action_goPro),
                    !BaseActivity.isRootAccessGranted() ? provider.getActivity().getString(R.string.showApps_adListItem_notRooted_message) : provider.getActivity().getString(R.string.showApps_adListItem_goPro_description),
                    ContextCompat.getDrawable(provider.getActivity(), R.drawable.ic_go_pro),
                    !BaseActivity.isRootAccessGranted() ? 1 : 0);
            // A load failure is logged and reported, but the placeholder item is still returned so
            // the caller can list it.
            try {
                provider.loadNativeAd(adapterView, contentItem);
            } catch (Exception e) {
                new Logger("error loading native ad").log();
                FirebaseCrash.report(e);
            }
        }
        return contentItem;
    }
}
