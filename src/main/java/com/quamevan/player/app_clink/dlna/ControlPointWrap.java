/*
 * Process-wide singleton wrapping a UPnP ControlPoint that discovers devices on the network. It
 * stores MediaRenderer devices in DLNAContainer and posts a DeviceEvent on EventBus: 1601 when a
 * renderer is added, 1602 when one is removed. It also serves a single local file over HTTP with
 * SimpleWebServer on a free port, so a renderer can fetch it by URL. Callers start() and then
 * search() for discovery. They call startPlay to get a URL and stopPlay to shut the server down.
 */
package com.quamevan.player.app_clink.dlna;

import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.app_clink.comm.SysFreePort;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("deprecation")
public class ControlPointWrap {

	private static final String TAG = "ControlPointWrap";
	private ControlPoint mControlPoint = null;
	private SimpleWebServer mWebServer = null;
	private boolean mStarted = false;
	/**
	 * Static and resolved on the first startPlay that finds it empty, then reused by all later
	 * calls and by getLocalIPAddr.
	 */
	private static String mLocalIPAddr = "";
	/**
	 * Eagerly built, so the listeners below are registered exactly once.
	 */
	private static final ControlPointWrap mControlPointWrap = new ControlPointWrap();
	
	private ControlPointWrap(){
		mControlPoint = new ControlPoint();

		mControlPoint.addDeviceChangeListener(new DeviceChangeListener() {
			@Override
			public void deviceRemoved(Device dev) {
				LogUtil.d(TAG, "deviceRemoved " + dev.getDeviceType() + " "+ dev.getFriendlyName());

				// Every device is passed to the container, which itself ignores non-renderers.
				DLNAContainer.getInstance().removeDevice(dev);
				
				// Only MediaRenderer devices produce an event; 1602 marks removal.
				if(!"urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(dev.getDeviceType()))
				{
					return;
				}
				
				postEvent(1602, dev);
			}
			
			@Override
			public void deviceAdded(Device dev) {
				
				LogUtil.d(TAG, "deviceAdded " + dev.getDeviceType() + " "+ dev.getFriendlyName());
				
				DLNAContainer.getInstance().addDevice(dev);
				
				if(!"urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(dev.getDeviceType()))
				{
					return;
				}

				// 1601 marks an added renderer, the same code readContainerData replays.
				postEvent(1601, dev);
			}
		});
		
		// The notify, event and search-response listeners are registered with empty bodies.
		mControlPoint.addNotifyListener(new NotifyListener() {
			@Override
			public void deviceNotifyReceived(SSDPPacket ssdpPacket) {
			}			
		});
		
		mControlPoint.addEventListener(new EventListener(){

			@Override
			public void eventNotifyReceived(String uuid, long consequence, String strVar, String value) {				
			}
			
		});
		
		mControlPoint.addSearchResponseListener(new SearchResponseListener() {

			@Override
			public void deviceSearchResponseReceived(SSDPPacket res) {}
		});
	}	

	public static ControlPointWrap getInstance() {
		return mControlPointWrap;
	}
	
	public void readContainerData(){
		// Replays 1601 for each device already in the container, on a background thread, so a
		// newly subscribed receiver sees the current list. The count is read again on each pass,
		// and getDevice can return null if the list shrank in between, hence the skip.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final DLNAContainer dlnaContainer = DLNAContainer.getInstance();
				
				for(int i = 0; i < dlnaContainer.getCount(); i++) {
					Device dev = dlnaContainer.getDevice(i);
					if (dev == null){
						continue;
					}
					
					postEvent(1601, dev);
				}
				
			}
			
		});
		thread.start();
	}	
	
	public boolean start()
	{
		// Stores the result of the most recent start for isStarted.
		mStarted = mControlPoint.start();
		return mStarted;
	}
	
	public boolean isStarted()
	{
		return mStarted;
	}

	public void search() {
		mControlPoint.search();
	}
	
	public synchronized boolean stop()
	{		
		return mControlPoint.stop();
	}
	
	public boolean isStartWebServer(){
		boolean isStart = false;
		
		if (mWebServer!=null){
			isStart = mWebServer.isAlive();
		}
		
		return isStart;
	}
	
	public String startPlay(String playPath){
		String playUrl = "";

		//先停止在启动
		stopPlay();

		// If no upnp.host property is set and getLocalIPAddress returns null, the field stays null
		// and the lookup is retried on the next call.
		if (mLocalIPAddr == null || mLocalIPAddr.length() <= 0){
			// the setting -Dupnp.host=ADDRESS names the address given to the TV
			mLocalIPAddr = System.getProperty("upnp.host", getLocalIPAddress());
		}
		
		String localIPaddr = mLocalIPAddr;
		
		String folder = FileUtils.getParentPath(playPath);
		
		int port = getFreePort();
		
		File dir = new File(folder);
		mWebServer = new SimpleWebServer(localIPaddr, port, dir, true);
		//启动web服务器，如果有异常，返回空地址
		try {
			mWebServer.start();
			playUrl = "http://" + localIPaddr + ":" +  port;
			playUrl = playUrl+ "/" + URLEncoder.encode(FileUtils.getFileName(playPath), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e(e, e.getMessage());
			// An empty string tells the caller the server could not start.
			playUrl = "";
		}
		
		return playUrl;
	}

	public static String getLocalIPAddr(){
		return mLocalIPAddr;
	}
	
	public void stopPlay(){
		// The server is stopped only while it reports alive.
		if (isStartWebServer()){
			if (mWebServer != null){
                mWebServer.stop();
            }
		}
	}

	private void postEvent(int type, Object obj){
		DeviceEvent devEvent = new DeviceEvent(type, obj);
		EventBus.getDefault().post(devEvent);
	}

	public static String getLocalIPAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order. It
			// returns null when there is none or when listing throws SocketException.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();){
					InetAddress inetAddress = enumIpAddr.nextElement();
					LogUtil.d("ControlPointWrap->getLocalIPAddress:", inetAddress.getHostAddress());
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			System.err.print("error");
		}
		return null;
	}

	public static int getFreePort(){
		int port = 0;
		// The random value is a fallback. The port from SysFreePort.custom().getPortAndFree()
		// replaces it unless that call throws IOException.
		port = SysFreePort.random(1024, 65535);
		try {
			//随机获取系统空闲端口
			port = SysFreePort.custom().getPortAndFree();
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e(e, e.getMessage());
		}

		return port;
	}

    
}
