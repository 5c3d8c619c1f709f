package com.quamevan.player.activity;

import com.quamevan.player.common.UtilBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The first back only asks for a second; a second one soon after leaves. */
    @Test
    public void doubleBackExits() {
        UtilBase.setAppContext(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(com.quamevan.player.R.string.home_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(home.isFinishedByBackPressed());
    }
}
