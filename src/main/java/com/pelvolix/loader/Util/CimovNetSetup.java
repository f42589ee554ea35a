/*
 * Keeps the device joined to a Wi-Fi network and passes the player host address to the CimovNet
 * object once the link is up. The constructor switches Wi-Fi on and applies the saved SSID and
 * password through NewWifiLink, which adds and enables a network config when they change and
 * resets the link state. Tick must be called repeatedly: it moves tWifiState from 0 (not linked)
 * to 1 (linked, address pending) to 2 (address handed on), and back to 0 on a drop. It also shows
 * a prompt after repeated unlinked ticks and, while the popup flag is set, rescans networks into
 * tMyWifiInfo. RetCurSignalImageId turns signal strength and the CimovNet connect flag into a
 * drawable id.
 */
package com.pelvolix.loader.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.R;

import java.util.List;

public class CimovNetSetup
{
	String s = "Ci1movNet" + "tnw_setup";
	
	Context tContext;													/** Context指定 Activity的上下文环境*/
	
	CimovCommon tCimovCom;
	int tWifiState = 0;													/** 已连接为2，未连接为0，重新设置连接时为1*/
	WifiManager tWifiManager;											/** 管理wifi连接*/		
	String tEditWifiSsid,tEditWifiPass,tEditHostIp;						/**  获取编辑框输入的信息 SSID 密码 和地址*/
	String tHostIp = System.getProperty("loader.player.host", "192.168.0.1");	/** 默认主机地址 (setting loader.player.host) */ 
	String tWifiSsid = "", tWifiCurSsid = "";							/** wifi的SSID  当前的SSID*/
	String tWifiPass = "", tWifiCurPass = "";							/** 密码 当前的密码*/
	int haveShowOrNot = 0;
	
	int tDecOrNot = 0;
	int tSrfType = 0;
	int tSpellCaption = 0;
	int tSrfSelect = 0;
	/**
	 * 0 when no test link runs; Tick moves it from 1 to 2 once Wi-Fi is in state 2 and CimovNet
	 * reports a connection, and Close sets it back to 0. While nonzero, Tick hands tEditHostIp to
	 * CimovNet instead of tHostIp.
	 */
	int tTestLinkFlag = 0;
	/**
	 * Network id that addNetwork returned for the config this class added, or -1 when none is
	 * held; TestLinkConfigRemove deletes that config by this id.
	 */
	int tTestLinkConfigLocate = -1;
	final int tBase_Exit = 100 ;
	final int tBase_Srf = 110 ;
	final int tBase_Digital = 120;
	final int tBase_Spell_Caption = 140 ;
	final int tBase_Spell_Special = 141 ;
	final int tBase_Spell = 150 ;
	
	CimovNet tCimovNet;
	
	View tPopupWindow_View;												/** PopupWindow的View*/
	PopupWindow tPopupWindow;											/** 功能类似对话框同时可以看到两个活动窗口*/
	NetTool netTool;
	
	/**加密方式串*/
	private final String[] pWifiDecTypeString = 
	{
		"WPA2", "WPA", "-PSK", "-EAP", "-TKIP", "-AES"
	};
	
	/**
	 * Counts Tick calls while the popup flag is set and no test link runs; every fifth call
	 * triggers a scan and the count returns to 0.
	 */
	int tTickVal = 0;
	/**
	 * Counts unlinked ticks in state 0. The sixth such tick finds 5, shows the prompt and sets 6,
	 * so later ticks count on past 6 and the prompt stays away until Sure, Show or a completed
	 * link sets it to 0.
	 */
	int tCheckNetwork = 0;
	
	/**
	 * Caps how many scan results Tick copies and sizes every MyWifiInfo array.
	 */
	private final int dWifiItemMax = 40;							 	/**  wifi最大的个数*/
	
	/**MyWifInfo内部类*/
	private class MyWifiInfo
	{
		int number = 0;									/** Wifi的数目*/
									
		public String[] pWifiSsid; 					   	/** Wifi的SSID*/
		public int[] pWifiLevel; 					   	/**  Wifi的等级*/
		public int[] pDecType; 							/**  0未加密 1 WEP加密 2 WPA2加密 3 WPA加密*/
		/**
		 * 1 when -PSK follows the matched WPA2 or WPA token, 2 for -EAP, 0 when neither does.
		 */
		public int[] pDec_PSK_EAP; 						/** wifi -PSK和-EAP的状态*/
		/**
		 * 1 for -TKIP, 2 for -AES after that token pair, 0 otherwise.
		 */
		public int[] pDec_TKIP_AES; 					/**  wifi -TKIP和-AES的状态*/
		public int[] pDec_WPS; 							/**  wifi WPS的状态*/
			
		int tMaxNum = 0;
		
		/**
		 * Allocates all parallel arrays at the given size and fills the SSIDs with empty strings,
		 * so Tick's compareTo against a slot never meets null; number starts at 0.
		 */
		public MyWifiInfo(int tInputMax)
		{
			System.out.println(s + "MyWifiInfo");
			tMaxNum = tInputMax;
			
			pWifiSsid = new String[tMaxNum];
			pWifiLevel =  new int[tMaxNum];
			pDecType =  new int[tMaxNum];
			pDec_PSK_EAP =  new int[tMaxNum];
			pDec_TKIP_AES =  new int[tMaxNum];
			pDec_WPS =  new int[tMaxNum];
			
			for (int i = 0 ; i < tMaxNum ; i++)
			{
					pWifiSsid[i] = "";
			}
		
			number = 0;
		}
	};
	
	/**
	 * Filled by Tick's scan; slot i matches entry i of the scan result list.
	 */
	MyWifiInfo tMyWifiInfo = new MyWifiInfo(dWifiItemMax);
	
	public CimovNetSetup(Context tInputContext,CimovNet tInputNet)
	{
		tContext      = tInputContext;
		tCimovNet = tInputNet;
		
		tWifiState = 0;
		
		/**初始化wifi*/
		tWifiManager = (WifiManager) tContext.getSystemService(Context.WIFI_SERVICE);
		tWifiManager.setWifiEnabled(true);
		tWifiSsid = "";
		tWifiPass = "";
		// tWifiCurSsid and tWifiCurPass also start empty, so this call sees no change, adds no
		// network and leaves tWifiState at 0.
		NewWifiLink(tWifiSsid, tWifiPass);
		
		/**为netTool赋值*/
		netTool = new NetTool(tInputContext);
	}
	
	/**
	 * Index 0 (closed icon) when Wi-Fi is off, else 1 plus a 0-3 level from the connection RSSI;
	 * the connected set applies when CimovNet reports a link. Example: level 2 with a link gives
	 * index 3, sys_wifi_2.
	 */
	public int RetCurSignalImageId()
	{
		int[] pTempImgArray = { R.drawable.sys_wifi_close,R.drawable.sys_wifi_no_0,R.drawable.sys_wifi_1,R.drawable.sys_wifi_2,R.drawable.sys_wifi_3,R.drawable.sys_wifi_4};
		int[] pTempNoImgArray = { R.drawable.sys_wifi_close,R.drawable.sys_wifi_no_0,R.drawable.sys_wifi_no_1,R.drawable.sys_wifi_no_2,R.drawable.sys_wifi_no_3,R.drawable.sys_wifi_no_4};
		
		int tTempLevel,tTempImageId;
		
		WifiInfo tTempWifiInfo= tWifiManager.getConnectionInfo();
		if(tWifiManager.isWifiEnabled())//已打开wifi
		{
			tTempLevel = WifiManager.calculateSignalLevel(tTempWifiInfo.getRssi(), 4);
			// Caps the level at 3, so the index after adding 1 is at most 4.
			if(tTempLevel>=4)
			tTempLevel=3;
			tTempLevel+=1;
		}
		else
		{
			tTempLevel=0;
		}
		
		if(tCimovNet.RetConnectFlag() > 0)
		{
			tTempImageId = pTempImgArray[tTempLevel];
		}
		else
		{
			tTempImageId = pTempNoImgArray[tTempLevel];
		}
		
		return tTempImageId;
	}

	/**
	 * Each call advances the link state by at most one step, so a new link needs two calls from
	 * first seeing COMPLETED to the address being set.
	 */
	public void Tick()
	{
		WifiInfo tTempWifiInfo= tWifiManager.getConnectionInfo();	
		if(tTempWifiInfo != null)
		{
			switch (tWifiState)
			{
				case 0:		//未连接
				{
						// Any supplicant state other than COMPLETED counts as unlinked, including
						// a handshake still in progress.
						if(tTempWifiInfo.getSupplicantState() != SupplicantState.COMPLETED)
						{
							if(tCheckNetwork == 5)
							{
								tCheckNetwork = 6;
								
								AlertDialog.Builder tTempDialog = new AlertDialog.Builder(tContext);
								tTempDialog.setTitle("No network detected. Please check Wi-Fi setting.");
								tTempDialog.setMessage("On your remote control, press SETUP, then switch on Wi-Fi Setup.\nContinue to connect?");
								tTempDialog.setCancelable(false);
								// Sure clears the counter so the prompt can return after six more
								// unlinked ticks; Cancel leaves it above 5.
								tTempDialog.setPositiveButton("Sure", 
										new DialogInterface.OnClickListener() 
											{
												@Override
												public void onClick(DialogInterface dialog, int which) 
												{
													dialog.cancel();
													tCheckNetwork = 0;
												}
											});
								tTempDialog.setNegativeButton("Cancel", 
										new DialogInterface.OnClickListener() 
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													dialog.cancel();
												}
											});
								tTempDialog.show();						
							}
							else
							{
								tCheckNetwork++;
							}
						}
						else tWifiState = 1;	// linked: the next tick hands the player's address on
					break;
				}
				case 1:		//wifi连接上
				{
								// A running test link sends the host address typed by the user;
								// otherwise the default from the loader.player.host property.
								if(tTestLinkFlag != 0)
								{
									tCimovNet.SetServerIp(tEditHostIp);
								}
								else
								{
									tCimovNet.SetServerIp(tHostIp);
								}
								
								// Clearing the counter lets a later drop restart the prompt
								// countdown from zero.
								tCheckNetwork = 0;
								
								Log.i("tag", "Wifi Connected ");
								tWifiState = 2;
					break;				
				}
				case 2:
				{
						//已连接 断开则回到0
						if(tTempWifiInfo.getSupplicantState() != SupplicantState.COMPLETED)
						{
							// An empty address is handed on while the link is down; state 0 then
							// waits for COMPLETED again.
							tCimovNet.SetServerIp("");
							System.out.println("Wifi DisConnect ");
							tWifiState = 0;
						}
					break;
				}
			}
		}
		
		/**当窗口打开时*/
		if(haveShowOrNot != 0)
		{
			//测试连接中
			if(tTestLinkFlag != 0)
			{
				// Test state 1 becomes 2 only when both the Wi-Fi link and CimovNet's own
				// connection are up; other values are left as they are.
				if(tTestLinkFlag == 1)
				{
					if(tWifiState == 2 && tCimovNet.RetConnectFlag() > 0)
					{
						Log.i("tag", "Ok Host Connected. ");
						tTestLinkFlag = 2;
					}
				}
			}
			else
			{
	    		tTickVal++;
	    		// Scans only on every fifth qualifying tick and only while tSrfSelect is 2.
	    		if(tTickVal >= 5)
	    		{
	    			tTickVal = 0;	
		    		
		    		/**获取当前选择*/
		    		if(tSrfSelect == 2)					/** 选择MyWifiInfo时*/
					{
						// startScan only requests a scan, so getScanResults returns the latest
						// finished results, which may come from an earlier scan.
						tWifiManager.startScan();
						List<ScanResult> tTempResult = tWifiManager.getScanResults();
						int tTempNum;
						
						if(tTempResult == null)
						{
							tTempNum = 0;
						}
						else
						{
							// Keeps at most dWifiItemMax results; later entries are ignored.
							if(tTempResult.size() > dWifiItemMax)
							{
								tTempNum = dWifiItemMax;
							}
							else
							{
								tTempNum = tTempResult.size();
							}
						}
						
						if(tTempNum != tMyWifiInfo.number)
						{
							tMyWifiInfo.number = tTempNum;
						}	
						
						int tTempLevel;
						
						for(int i = 0 ; i < tMyWifiInfo.number ; i++)
						{
			    			// A slot is reparsed only when its SSID differs from the one stored at
			    			// the same index, so an unchanged slot keeps its old level and cipher
			    			// data.
			    			if(tTempResult.get(i).SSID.compareTo(tMyWifiInfo.pWifiSsid[i]) != 0)
			    			{
				    			String tTempDecType = tTempResult.get(i).capabilities;
								int tACpos,tPos1,tPos2;
								
								tMyWifiInfo.pDec_PSK_EAP[i] = 0;
								tMyWifiInfo.pDec_TKIP_AES[i] = 0;
								
								// WPA2 is tried before WPA because "WPA" is also found inside
								// "WPA2". A match sets pDecType to 2 or 3, then looks for
								// -PSK/-EAP and then -TKIP/-AES joined directly to that token.
								// Example: capabilities holding WPA2-PSK-CCMP give pDecType 2,
								// PSK_EAP 1, TKIP_AES 0.
								for( tACpos = 0 ; tACpos < 2 ; tACpos ++)
								{
									if(tTempDecType.lastIndexOf(pWifiDecTypeString[tACpos]) >= 0)
									{
										tMyWifiInfo.pDecType[i] = tACpos + 2;
										for( tPos1 = 0 ; tPos1 < 2 ; tPos1++)
										{
											if(tTempDecType.lastIndexOf( pWifiDecTypeString[tACpos] + pWifiDecTypeString[tPos1+2] ) >= 0)
											{
												tMyWifiInfo.pDec_PSK_EAP[i] = tPos1+1;
												for( tPos2 = 0 ; tPos2 < 2 ; tPos2 ++)
												{
													if(tTempDecType.lastIndexOf( pWifiDecTypeString[tACpos] + pWifiDecTypeString[tPos1 + 2] + pWifiDecTypeString[tPos2 + 4]) >= 0)
													{
														tMyWifiInfo.pDec_TKIP_AES[i] = tPos2 + 1;
														break;
													}
												}
												break;
											}		
										}
										break;
									}			
								}
								
								// The loop ends at 2 only when neither WPA2 nor WPA matched; then
								// WEP gives 1 and anything else counts as open, 0.
								if(tACpos >= 2)
								{
									if(tTempDecType.lastIndexOf( "WEP" ) >= 0)
									{
										tMyWifiInfo.pDecType[i] = 1;
									}
									else
									{
										tMyWifiInfo.pDecType[i] = 0;
									}
								}
								
								tMyWifiInfo.pWifiSsid[i] = tTempResult.get(i).SSID;
								// Clamped to 0-3 like the connection level, but stored without the
								// +1 used for icon indices.
								tTempLevel = WifiManager.calculateSignalLevel(tTempResult.get(i).level, 4);
								if(tTempLevel>=4)
									tTempLevel=3;
								tMyWifiInfo.pWifiLevel[i] = tTempLevel;
							}
						}  				
					}
	    		}
			}
		}
	}
	
	/**
	 * Builds and enables a network config only when the SSID or password differs from the last one
	 * applied. Any earlier test config is removed first so that added networks do not pile up. An
	 * empty password selects key management NONE (open); otherwise WPA-PSK is used with the password
	 * in quotes, as WifiConfiguration requires.
	 */
	private void NewWifiLink(String tInputWifiSsid,String tInputWifiPass)
	{
		if(tWifiCurSsid.compareTo(tInputWifiSsid) != 0 || tWifiCurPass.compareTo(tInputWifiPass) != 0)
		{
			tWifiCurSsid = tInputWifiSsid;
			tWifiCurPass = tInputWifiPass;
			
			TestLinkConfigRemove();
			
			WifiConfiguration tTempConfig = new WifiConfiguration();			
			tTempConfig.SSID = "\"" + tInputWifiSsid + "\"";                    //ssid
			tTempConfig.hiddenSSID = false;
			tTempConfig.status = WifiConfiguration.Status.ENABLED;
			tTempConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			tTempConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			tTempConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			tTempConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

			if(tInputWifiPass.length() > 0)//WPA加密
			{
				tTempConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				tTempConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				tTempConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				tTempConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				tTempConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				tTempConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				
	            tTempConfig.preSharedKey = "\"" + tInputWifiPass + "\"";    
	            tTempConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			}
			else
			{
				tTempConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}

			// addNetwork gives a negative id on failure; then the link state is not reset and
			// nothing is held for later removal.
			tTestLinkConfigLocate = tWifiManager.addNetwork(tTempConfig);
			
			if(tTestLinkConfigLocate >= 0)
			{	
				// A newly added network restarts the link state machine and clears the server
				// address until Tick sees the new link complete.
				tWifiState = 0;
				tCimovNet.SetServerIp("");
				
				// A config that cannot be enabled is removed at once, returning
				// tTestLinkConfigLocate to -1.
				if(!tWifiManager.enableNetwork(tTestLinkConfigLocate, true))
				{
					TestLinkConfigRemove();
				}
			}	
		}
		
		// When no new network was enabled here, a state of 2 falls back to 1 so the next Tick
		// sends the host address again; after Close cleared tTestLinkFlag, that sends tHostIp in
		// place of tEditHostIp.
		if(tWifiState == 2)
		{
			tWifiState = 1;
		}
	}
	
	/**
	 * Removes only the config this class added and marks none held, so a second call does nothing.
	 */
	private void TestLinkConfigRemove()
	{
		System.out.println( s + "TestLinkConfigRemove");
		
		if(tTestLinkConfigLocate >= 0)
		{
			tWifiManager.removeNetwork(tTestLinkConfigLocate);
			tTestLinkConfigLocate = -1;
		}
	}
	
	/**
	 * Restarts the no-network countdown; when already fully linked it dismisses
	 * MainActivity.MyDialog.
	 */
	public void Show()
	{
		tCheckNetwork = 0;
		if(tWifiState == 2)
		{
			MainActivity.MyDialog.dismiss();
		}		
		System.out.println( s + "Show");
	}
	
	/**
	 * Only while the popup flag is set: dismisses the popup, ends any test link and reapplies
	 * tWifiSsid and tWifiPass. The flag is cleared in every case.
	 */
	public void Close()
	{
		System.out.println( s + "Close");
		
		if(haveShowOrNot != 0)
		{
			tPopupWindow.dismiss();
			tTestLinkFlag = 0;
			NewWifiLink(tWifiSsid, tWifiPass);
		}
		
		haveShowOrNot = 0;
	}
}
