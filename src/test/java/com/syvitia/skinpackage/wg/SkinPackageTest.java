package com.syvitia.skinpackage.wg;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loads the built skin APK as a host app does, and reads its resources by name. */
@RunWith(RobolectricTestRunner.class)
public class SkinPackageTest {
    private static final String APK = new File("target/skin_night.apk").getAbsolutePath();

    private PackageInfo info;
    private Resources skin;

    @Before
    public void loadSkin() throws Exception {
        Resources host = RuntimeEnvironment.getApplication().getResources();
        info = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(APK, 0);
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, APK);
        skin = new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
    }

    @Test
    public void identityIsBuildConfigs() {
        assertEquals(BuildConfig.APPLICATION_ID, info.packageName);
        assertEquals(BuildConfig.VERSION_CODE, info.versionCode);
        assertEquals(BuildConfig.VERSION_NAME, info.versionName);
    }
}
