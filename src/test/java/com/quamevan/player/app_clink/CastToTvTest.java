package com.quamevan.player.app_clink;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.app_clink.fragment.DevicesFragment;
import com.quamevan.player.common.UtilBase;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubtv.StandInTv;

/**
 * Job 28: the control point started at the app's start finds the stand-in TV on this machine and
 * the device list shows it; with no TV the list shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class CastToTvTest {
    private StandInTv tv;
    private ActivityController<FragmentActivity> host;

    @BeforeClass
    public static void ssdpPortOfThisRun() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("upnp.ssdp.port", String.valueOf(socket.getLocalPort()));
        }
    }

    @After
    public void stopTv() {
        // no subscriber left for the events the control point may still post from its thread
        host.destroy();
        if (tv != null) {
            tv.stop();
        }
        ControlPointWrap.getInstance().stop();
        DLNAContainer.getInstance().clear();
    }

    private DevicesFragment showDevices() {
        UtilBase.setAppContext(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        DevicesFragment devices = new DevicesFragment();
        devices.setPostMsgType(1603);
        devices.showAllowingStateLoss(activity.getSupportFragmentManager(), "CLink_Devices");
        activity.getSupportFragmentManager().executePendingTransactions();
        return devices;
    }

    @Test
    public void findsTheTvAndListsIt() throws Exception {
        assertTrue(ControlPointWrap.getInstance().start());
        tv = new StandInTv("Living room TV");
        tv.start();
        final DevicesFragment devices = showDevices();
        final ListView list = devices.getView().findViewById(R.id.lv_clink_devices);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Living room TV", list.getAdapter().getItem(0));
        assertEquals(View.GONE, devices.getView().findViewById(R.id.tv_clink_no_device).getVisibility());
    }

    @Test
    public void noTvShowsTheEmptyState() throws Exception {
        assertTrue(ControlPointWrap.getInstance().start());
        DevicesFragment devices = showDevices();
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, devices.getView().findViewById(R.id.tv_clink_no_device).getVisibility());
        assertEquals(View.GONE, devices.getView().findViewById(R.id.lv_clink_devices).getVisibility());
    }
}
