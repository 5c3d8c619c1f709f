/*
 * Process-wide list of MediaRenderer devices, identified by UDN, plus the device the user
 * selected. A ReentrantLock guards changes to the list and to the selection. Adds ignore
 * non-renderers and UDNs already present. A removal also clears the selection when it matches. The
 * single listener is told only about real adds and removals, and it runs while the lock is held.
 */
package com.quamevan.player.app_clink.dlna;

import com.quamevan.player.common.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.cybergarage.upnp.Device;

@SuppressWarnings("deprecation")
public class DLNAContainer {
	private static final String TAG = "DLNAContainer";
	private static final DLNAContainer mDLNAContainer = new DLNAContainer();
	/**
	 * Guards mDevices and writes to mSelectedDevice; getSelectedDevice reads without it.
	 */
	private Lock lockDevice = new ReentrantLock();
	private List<Device> mDevices = new ArrayList<Device>();
	private Device mSelectedDevice;
	private DeviceChangeListener mDeviceChangeListener;
	
	public interface DeviceChangeListener{
		void onDeviceChange(Device device);
	}
	
	private DLNAContainer() {
	}
	
	public static DLNAContainer getInstance() {
		return mDLNAContainer;
	}
	
	/**
	 * Takes no lock itself and is called from addDevice and removeDevice while they hold the lock.
	 * UDNs compare case-insensitively, and the method returns -1 when there is no match.
	 */
	public int findDevice(Device dev){
		int pos = -1;
		int count = mDevices.size();
		for (int i = 0; i<count;i++){
			String udn = mDevices.get(i).getUDN();
			if (dev.getUDN().equalsIgnoreCase(udn)){
				pos = i;
				break;
			}
		}
		
		return pos;
	}
	
	public void addDevice(Device dev) {
		lockDevice.lock();
		
		try {
			// The early return still releases the lock through finally.
			if(!"urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(dev.getDeviceType()))
			{
				return;
			}
			
			if (findDevice(dev)<0){
				mDevices.add(dev);
				if (mDeviceChangeListener != null){
					// The listener is called with the lock held. Because the lock is reentrant,
					// the listener may call getCount or getDevice on the same thread.
					mDeviceChangeListener.onDeviceChange(dev);
				}
				
				LogUtil.d(TAG, "Devices add a device " + dev.getDeviceType());
			}else{
				LogUtil.d(TAG, "Devices is exist " + dev.getDeviceType());
			}
		} finally {
			lockDevice.unlock();
		}
	}
	
	public void removeDevice(Device dev) {
		lockDevice.lock();
		
		try {
			if(!"urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(dev.getDeviceType()))
			{
				return;
			}
			
			int pos = findDevice(dev);
			if (pos>=0){
				Device findDev = mDevices.get(pos);
				mDevices.remove(pos);
				
				// The selection is matched by UDN, not by object identity.
				if (mSelectedDevice != null && mSelectedDevice.getUDN().equalsIgnoreCase(findDev.getUDN())) {
					mSelectedDevice = null;
				}
				
				if (mDeviceChangeListener != null){
					// Passes the caller's dev, not the stored instance findDev.
					mDeviceChangeListener.onDeviceChange(dev);
				}
			}
		} finally {
			lockDevice.unlock();
		}
	}
	
	public void clear(){
		
		lockDevice.lock();
		
		try {
			// Clears without notifying the listener.
			if (mDevices != null) {
				mDevices.clear();
				mSelectedDevice = null;
			}
		} finally {
			lockDevice.unlock();
		}
	}
	
	public Device getSelectedDevice() {
		return mSelectedDevice;
	}
	
	public void setSelectedDevice(Device dev) {
		lockDevice.lock();
		try {
			mSelectedDevice = dev;
		} finally {
			lockDevice.unlock();
		}
	}
	
	public void setDeviceChangeListener(DeviceChangeListener listener){
		// Only one listener is kept, and each call replaces the previous one. This write is not
		// guarded by the lock.
		this.mDeviceChangeListener = listener;
	}
	
	public int getCount() {
		int count = 0;
		
		lockDevice.lock();
		try {
			count = mDevices.size();
		} catch (Throwable e) {
			// Any Throwable is reported as an empty list.
			count = 0;
		} finally {
			lockDevice.unlock();
		}
		
		return count;
	}
	
	public Device getDevice(int position) {
		Device dev = null;
		
		lockDevice.lock();
		try {
			// An out-of-range position yields null instead of throwing.
			if (position >= 0 && position < mDevices.size()) {
				dev = mDevices.get(position);
			}
		} catch (Throwable e) {
			dev = null;
		} finally {
			lockDevice.unlock();
		}
		return dev;
	}
}
