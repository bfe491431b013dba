/*
 * Checks the four-tab main screen: launched from the launcher intent, it starts on the light tab,
 * and clicking a tab shows only that tab's fragment and marks only that tab. assertChosen checks
 * each of the four indices for fragment visibility, the tab's selected flag and its label colour.
 * The test ends on the about tab, whose name and version are shown while a light-tab view is not.
 */
package com.quamerix.btlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quamerix.btlight.activity.TabActivity;

import host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Parallel arrays: index i gives the fragment tag, tab view and label of the same tab.
     */
    private static final String[] TAGS = {"light", "music", "timer", "about"};
    private static final int[] TABS = {R.id.layout_01, R.id.layout_02, R.id.layout_03, R.id.layout_04};
    private static final int[] TEXTS = {R.id.tv_01, R.id.tv_02, R.id.tv_03, R.id.tv_04};

    private void assertChosen(TabActivity activity, int chosen) {
        for (int i = 0; i < 4; i++) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            // The tag is the assertion message, so a failure names the tab.
            assertEquals(TAGS[i], i != chosen, fragment.isHidden());
            View tab = activity.findViewById(TABS[i]);
            assertEquals(i == chosen, tab.isSelected());
            // The light tab's mode labels reuse the ids tv_01..04, so the text is looked up in the tab.
            assertEquals(i == chosen ? Color.WHITE : Color.BLACK,
                    ((TextView) tab.findViewById(TEXTS[i])).getCurrentTextColor());
        }
    }

    @After
    public void closeAll() {
        StartApp.closeAll();
    }

    @Test
    public void launcherShowsLightTabAndEachTabShowsItsFragment() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quamerix.btlight");
        TabActivity activity = StartApp.setup(TabActivity.class, launch);
        assertChosen(activity, 0);
        // Ends back on the light tab to check it can be chosen again.
        for (int i : new int[]{1, 2, 3, 0}) {
            activity.findViewById(TABS[i]).performClick();
            // Runs work posted by the click before the state is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertChosen(activity, i);
        }
        activity.findViewById(TABS[3]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) activity.findViewById(R.id.tv_app_name);
        TextView version = (TextView) activity.findViewById(R.id.tv_version);
        assertEquals("BTLight", name.getText().toString());
        assertTrue(version.getText().toString().contains("1.0"));
        assertTrue(name.isShown());
        // pw_sw sits in a hidden fragment, so it must not count as shown.
        assertFalse(activity.findViewById(R.id.pw_sw).isShown());
    }
}
