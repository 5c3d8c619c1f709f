/*
 * Hosts GuideFragment in a plain FragmentActivity, clicks its enter button, and checks that the
 * AuditScreen class registered with UtilBase is started and that the host is finishing.
 */
package com.quamevan.player.discovery.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.discovery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The audit guide (shown when the audit answer allows no play) leads on to the audit screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {
    /** Stands for the local-only audit screen that SuperPlayerAPP registers. */
    public static class AuditScreen extends Activity {
    }

    @Test
    public void enterOpensTheAuditScreenAndLeavesTheSplash() {
        // Registered before the fragment is added, so the click resolves to this class.
        UtilBase.setAuditActivityClass(AuditScreen.class);
        FragmentActivity splash = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment and builds its view at once, so its button can be found
        // on the next line.
        splash.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GuideFragment(), "GUIDE").commitNow();

        splash.findViewById(R.id.btn_guide_enter).performClick();
        // Runs the main-looper work the click posted before the started activity and the finishing
        // state are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(AuditScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
