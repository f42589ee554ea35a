package com.pelvolix.loader.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public class NetTool {
	private Runtime run = Runtime.getRuntime();  
	private Process proc = null; 
	private String ping = "ping -c 3 -w 0.5 ";  
	private int SERVERPORT = 20234;
	private String locAddress = "";
	private Context ctx;
	private int scanIndex;
	public IpScanThread ipThread = new IpScanThread();
	
	public NetTool(Context context){
		ctx = context;
		ipThread.start();
	}
	
	class IpScanThread extends Thread{
		
		@Override
		public void run() {
			// scan checks pServerIp again, so it does nothing if the direct attempt already found
			// the server.
			if ("".equals(CimovNet.pServerIp)) {
				try {
					sleep(1000);
					sendMsg(System.getProperty("loader.player.host", "192.168.0.1"));
					scan();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		
	}
	
	/**
	 * Set by whichever probe connects; the scan loop checks it only before starting each new
	 * probe, so probes already started keep running.
	 */
	boolean connected = false;
	/**
	 * 尝试连接服务器
	 * @param ip 服务器Ip地址
	 * @return 连接成功时返回ip，否则返回null
	 */
	public String sendMsg(final String ip){
		String ret = null;
        Socket socket = null;
		try {
            // The Socket constructor connects or throws. A failure goes to the catch block and
            // returns null, and a success is closed at once, because only reachability is being
            // tested.
            socket = new Socket(ip, SERVERPORT);
            Log.i("tag", "try socket :" + ip);
            if(socket.isConnected()){
            	ret = ip;
            	CimovNet.pServerIp = ip;
            	connected = true;
                Log.i("tag", "success socket :" + ip);
            }
        } catch (Exception e) {
            Log.i("tag", "You are trying to connect to an unknown host:" + ip);
        } finally {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
		return ret;
	}
	
	/**
	 * 扫描局域网内ip，找到服务器的ip
	 */
	public void scan() {
		locAddress = getLocAddrIndex();
		if (!locAddress.equals("") && "".equals(CimovNet.pServerIp)) {
			Log.i("tag", "IpScan Start");
			// 256 probes 150 ms apart take about 38 seconds when nothing answers.
			for (int i = 0; i < 256; i++) {
				if (connected) {
					break;
				}
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// scanIndex is a shared field that the loop moves on, so each thread probes its own
				// copy of i.
				scanIndex = i;
				final int index = i;
				new Thread(new Runnable() {
					@Override
					public void run() {
						String ret = sendMsg(locAddress + index);
						if (ret != null) {		//扫描到服务器
							Log.i("tag", "服务器IP：" + ret);
						}
					}
				}).start();
			}

		}
		
	}
	
    /**
     * Walks every interface and keeps the last non-loopback address seen, which can be IPv6.
     */
    public String getLocAddress(){
    	String ipaddress = "";
    	try {
    		Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        	while (en.hasMoreElements()) {
        		NetworkInterface nif = en.nextElement();
        		Enumeration<InetAddress> inet = nif.getInetAddresses();
        		while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()) {
						ipaddress = ip.getHostAddress();
					}
				}
        	}
		} catch (SocketException e) {
			Log.e("", "获取本地ip地址失败");
			e.printStackTrace();
		}
    	Log.i("tag", "本机IP:" + ipaddress);
    	
    	return ipaddress; 	
    }
    
	/**
	 * Wi-Fi only: returns "" when Wi-Fi isn't connected.
	 */
	public String getLocAddress2() {
		String ipaddress = "";
		ConnectivityManager conMann = (ConnectivityManager) this.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		@SuppressWarnings("unused")
		NetworkInfo mobileNetworkInfo = conMann.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = conMann.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			WifiManager wifiManager = (WifiManager) this.ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ipaddress = intToIp(ipAddress);
			Log.i("tag", "ip" + ipaddress);
		}
		return ipaddress;
	}
	
	/**
	 * The int holds its octets low byte first: 0x0101A8C0 gives 192.168.1.1. Masking with 0xFF
	 * discards the sign bits that >> copies in.
	 */
	public String intToIp(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
    
    public String getLocAddrIndex(){
    	String addr = getLocAddress2();
    	if (!addr.equals("")) {
        	addr = addr.substring(0, addr.lastIndexOf(".") + 1);
		}
    	return addr;
    }
    
    public String getLocDeviceName(){
    	return Build.MODEL;
    }
}
