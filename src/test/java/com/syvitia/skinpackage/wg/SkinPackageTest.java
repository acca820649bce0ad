/*
 * Loads the built skin APK into its own Resources, as a host app does, and checks that everything
 * it declares can be found and read by name. The @Before step runs before every test and fills the
 * shared package info and skin resources. The tests then compare the package identity with
 * BuildConfig, resolve each R constant by name and type, and check that colour and drawable
 * selectors change with the state their name implies.
 */
package com.syvitia.skinpackage.wg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loads the built skin APK as a host app does, and reads its resources by name. */
@RunWith(RobolectricTestRunner.class)
public class SkinPackageTest {
    /**
     * Resolved against the working directory of the test run, so the APK must already be built
     * there.
     */
    private static final String APK = new File("target/skin_night.apk").getAbsolutePath();

    /** A name that ends in two colours of the palette: the one in the selector's state, then the default. */
    private static final Pattern TWO_COLOURS = Pattern.compile("_([ct]\\d+)_([ct]\\d+)(_selector)?$");

    private PackageInfo info;
    private Resources skin;

    @Before
    public void loadSkin() throws Exception {
        Resources host = RuntimeEnvironment.getApplication().getResources();
        // Flags 0 are enough because only the package name and the version fields are read.
        info = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(APK, 0);
        // The public SDK exposes neither a constructor for AssetManager nor addAssetPath, so both
        // are reached by reflection.
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, APK);
        // Using the host's metrics and configuration makes resource qualifiers resolve as they
        // would inside the host.
        skin = new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
    }

    @Test
    public void identityIsBuildConfigs() {
        assertEquals(BuildConfig.APPLICATION_ID, info.packageName);
        assertEquals(BuildConfig.VERSION_CODE, info.versionCode);
        assertEquals(BuildConfig.VERSION_NAME, info.versionName);
    }

    private int id(String name, String type) {
        // getIdentifier returns 0 for an unknown name, which then fails the id comparison in
        // served.
        return skin.getIdentifier(name, type, info.packageName);
    }

    /** The constants of an R class, each checked to be served under its name and type at its id. */
    private Map<String, Integer> served(Class<?> type) throws IllegalAccessException {
        // A TreeMap keeps names sorted, so each test visits resources in the same order.
        Map<String, Integer> ids = new TreeMap<>();
        for (Field field : type.getFields()) {
            String name = field.getName();
            // The field name is the failure message, and the simple class name, such as "color",
            // is the resource type string.
            assertEquals(name, field.getInt(null), id(name, type.getSimpleName()));
            ids.put(name, field.getInt(null));
        }
        return ids;
    }

    /** The state a selector answers, by its name: a tab or tag is selected, a choice or switch checked,
     *  an input or edit line focused, the rest pressed. */
    private static int stateOf(String name) {
        // The checks run in this order, so a name such as "live_tab_switch" is treated as selected
        // rather than checked.
        if (name.contains("tab") || name.contains("tag")) {
            return android.R.attr.state_selected;
        }
        if (name.contains("choice") || name.contains("switch")) {
            return android.R.attr.state_checked;
        }
        if (name.contains("input") || name.contains("edit")) {
            return android.R.attr.state_focused;
        }
        return android.R.attr.state_pressed;
    }

    @Test
    public void paletteColoursResolveByName() throws Exception {
        int values = 0;
        for (int id : served(R.color.class).values()) {
            if (!skin.getColorStateList(id, null).isStateful()) {
                values++;
            }
        }
        // Counts only plain colours; the palette size is fixed here and must change with it.
        assertEquals(41, values);
    }

    @Test
    public void stateColoursChangeWithTheirState() throws Exception {
        int lists = 0;
        for (Map.Entry<String, Integer> entry : served(R.color.class).entrySet()) {
            String name = entry.getKey();
            ColorStateList colours = skin.getColorStateList(entry.getValue(), null);
            if (!colours.isStateful()) {
                continue;
            }
            lists++;
            // A state not named by any item falls back to the list's default, which the next
            // assertion rejects.
            int inState = colours.getColorForState(new int[] {stateOf(name)}, 0);
            assertNotEquals(name, colours.getDefaultColor(), inState);
            Matcher named = TWO_COLOURS.matcher(name);
            if (named.find()) {
                // For "x_c2_t5_selector", the in-state colour must equal palette colour c2 and the
                // default must equal t5.
                assertEquals(name, skin.getColor(id(named.group(1), "color"), null), inState);
                assertEquals(name, skin.getColor(id(named.group(2), "color"), null), colours.getDefaultColor());
            }
        }
        // All 55 colour entries are either one of the 41 plain colours or one of these 14 lists.
        assertEquals(14, lists);
    }

    @Test
    public void drawablesLoadAndSelectorsChangeWithTheirState() throws Exception {
        for (Map.Entry<String, Integer> entry : served(R.drawable.class).entrySet()) {
            String name = entry.getKey();
            int state = stateOf(name);
            // These two entries are served under drawable but are colour selectors, so they are
            // read as colour state lists.
            if (name.equals("skinning_text_color_b_selector") || name.equals("skinning_color_live_tab_text")) {
                ColorStateList colours = skin.getColorStateList(entry.getValue(), null);
                assertNotEquals(name, colours.getDefaultColor(), colours.getColorForState(new int[] {state}, 0));
                continue;
            }
            Drawable drawable = skin.getDrawable(entry.getValue(), null);
            assertNotNull(name, drawable);
            if (name.endsWith("_selector")) {
                // Captured before setState, because a selector swaps its current child when the
                // state changes.
                Drawable normal = drawable.getCurrent();
                drawable.setState(new int[] {state});
                assertNotSame(name, normal, drawable.getCurrent());
            }
        }
    }

    @Test
    public void dimensionsAndFlagResolveByName() throws Exception {
        for (int id : served(R.dimen.class).values()) {
            assertTrue(skin.getDimension(id) > 0);
        }
        for (int id : served(R.bool.class).values()) {
            // A bool only needs to load, because served already checked that it is found by name
            // and type.
            skin.getBoolean(id);
        }
    }
}
