/*
 * Dialog listing the devices DLNAContainer holds and letting the user pick one. mDevices and the
 * adapter are rebuilt together by refresh(), so a list position indexes the matching device.
 * refresh() runs when the view is built and on the device events, and search() runs the control
 * point's search on a fresh thread. setPostMsgType and setInputData must be called before a device
 * is chosen.
 */
package com.quamevan.player.app_clink.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.player.app_clink.R;
import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.app_clink.comm.NetworkUtils;
import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppConstant;
import com.quamevan.player.common.widget.BaseDialogFragment;
import com.quamevan.player.paly.ControlInputData;

import org.cybergarage.upnp.Device;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 投屏设备列表: the TVs the control point has found (DeviceEvent 1601/1602 refresh it), or the
 * empty state. Choosing one selects it, posts the caller's message type with the input data and
 * opens the control page.
 */
public class DevicesFragment extends BaseDialogFragment {
    /**
     * Chosen by the caller and posted unchanged together with mInputData.
     */
    private int mPostMsgType;
    private ControlInputData mInputData;
    /**
     * Parallel to the adapter's rows: index i names the same device in both.
     */
    private final List<Device> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView lvDevices;
    private TextView tvNoDevice;

    public void setPostMsgType(int msgType) {
        mPostMsgType = msgType;
    }

    public void setInputData(ControlInputData data) {
        mInputData = data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clink_devices, container, false);
        ((TextView) view.findViewById(R.id.tv_clink_wifi)).setText(
                getString(R.string.clink_wifi, NetworkUtils.getConnectedWifiName(getContext())));
        tvNoDevice = (TextView) view.findViewById(R.id.tv_clink_no_device);
        lvDevices = (ListView) view.findViewById(R.id.lv_clink_devices);
        // Starts empty; refresh() fills it.
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvDevices.setAdapter(mAdapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position maps straight into mDevices because refresh() adds to both lists in
                // the same order.
                onDeviceChosen(mDevices.get(position));
            }
        });
        view.findViewById(R.id.btn_clink_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Shows the devices already known before the new search starts.
        refresh();
        search();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceEvent(DeviceEvent event) {
        if (event.mMsgType == 1601 || event.mMsgType == 1602) {
            refresh();
        }
    }

    private void search() {
        // The search runs off the main thread on each call; devices it finds arrive later as
        // events that call refresh().
        new Thread(new Runnable() {
            @Override
            public void run() {
                ControlPointWrap.getInstance().search();
            }
        }).start();
    }

    private void refresh() {
        DLNAContainer container = DLNAContainer.getInstance();
        mDevices.clear();
        mAdapter.clear();
        for (int i = 0; i < container.getCount(); i++) {
            Device device = container.getDevice(i);
            // Null entries are skipped in both lists, keeping them aligned; e.g. three entries
            // with a null in the middle give rows 0 and 1.
            if (device != null) {
                mDevices.add(device);
                mAdapter.add(device.getFriendlyName());
            }
        }
        tvNoDevice.setVisibility(mDevices.isEmpty() ? View.VISIBLE : View.GONE);
        lvDevices.setVisibility(mDevices.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void onDeviceChosen(Device device) {
        // Selected before the activity starts, so the control page finds this device when it
        // builds its view.
        DLNAContainer.getInstance().setSelectedDevice(device);
        EventBus.getDefault().post(new DeviceEvent(mPostMsgType, mInputData));
        Intent intent = new Intent(getContext(), UtilBase.getClinkActivityClass());
        intent.putExtra(AppConstant.INTENT_PARAM_CONTROL_INPUT_DATA, mInputData);
        startActivity(intent);
        // Allows state loss because this may run after the host's state is saved.
        dismissAllowingStateLoss();
    }
}
