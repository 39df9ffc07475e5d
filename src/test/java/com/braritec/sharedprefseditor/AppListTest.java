package com.braritec.sharedprefseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.braritec.sharedprefseditor.fragments.EditFragment;
import com.braritec.sharedprefseditor.gui.FileListAdapter;
import com.braritec.sharedprefseditor.pro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 2 and 3: behind the licence, the root check and the app list. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final AppRule app = new AppRule();

    private void install(String packageName, String label, boolean withDataDir) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        File dir = new File(data.getRoot(), packageName);
        if (withDataDir)
            dir.mkdirs();
        info.applicationInfo.dataDir = dir.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void withRootTheAppListShows() throws Exception {
        install("com.example.zeta", "Zeta", true);
        install("com.example.alpha", "alpha", true);
        install("com.example.gone", "Gone", false);
        app.launch();
        app.activity.onLicenseResult(null, true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppRule.idleUntil(() -> app.activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditFragment);
        EditFragment list = (EditFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.container);
        AppRule.idleUntil(() -> ((ListView) list.getView()).getAdapter() != null);
        FileListAdapter adapter = (FileListAdapter) ((ListView) list.getView()).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("alpha", ((FileListAdapter.ContentItem) adapter.getItem(0)).title);
        assertEquals("v1.0 - com.example.zeta", ((FileListAdapter.ContentItem) adapter.getItem(1)).description);
        assertTrue(BaseActivity.isRootAccessGranted());
    }
}
