/*
 * Keeps a TCP link to the server at pServerIp on port 20234 and exchanges 16-byte frames with it:
 * byte 0 is a command, and bytes 4-7 and 8-11 hold two little-endian ints. The constructor starts
 * a background thread that reconnects whenever tSocketConnectFlag is zero or below, reads frames,
 * and posts ordinary commands through RcvMsgHandler to the CimovNetCallBack. Commands in the
 * file-data range drive a database download. A probe frame starts an update, and each data frame
 * is followed by a raw block that is written through CimovUpdate. Requests for the next block are
 * posted to the handler, which sends them back to the server.
 */
package com.pelvolix.loader.Util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class CimovNet {
	public	static	final byte dMyPadCmd_RcvConnectOk = -3;
	public	static	final byte dMyPadCmd_SndConnectOk = -4;
	public	static	final byte dMyPadCmd_WaitOver = -5;

	private	static	final byte dMyPadCmd_SndConnectError = -2;
	private static	final byte dMyPadCmd_RcvConnectError = -1;

	public	static	final byte dMyPadCmd_KeepAlive = -16;
	public	static	final byte dMyPadCmd_HWRet = -32;

	public	static	final byte dMyPadCmd_GetFlush = -128;
	public	static	final byte dMyPadCmd_BanChang = (byte)0x40;
	public	static	final byte dMyPadCmd_YuanChang = (byte)0x41;
	public	static	final byte dMyPadCmd_Mute = (byte)0x42;
	public	static	final byte dMyPadCmd_UnMute = (byte)0x43;
	public	static	final byte dMyPadCmd_SetVol = (byte)0x44;
	public	static	final byte dMyPadCmd_SetMicVol = (byte)0x45;
	public	static	final byte dMyPadCmd_SetTone = (byte)0x46;
	public	static	final byte dMyPadCmd_SetTempo = (byte)0x47;
	public	static	final byte dMyPadCmd_SetMelody = (byte)0x48;

	public	static	final byte dMyPadCmd_Next = 0x30;
	public	static	final byte dMyPadCmd_Repeat = 0x31;
	public	static	final byte dMyPadCmd_Pause = 0x32;
	public	static	final byte dMyPadCmd_Resume= 0x33;

	public	static	final byte dMyPadCmd_AddYidian = (byte)0x60;
	public	static	final byte dMyPadCmd_DelYidian = (byte)0x61;
	public	static	final byte dMyPadCmd_FirstYidian = (byte)0x62;
	public	static	final byte dMyPadCmd_ChangeYidianPos = (byte)0x63;
	public	static	final byte dMyPadCmd_DelAllYidianList = (byte)0x64;

	public	static	final byte dMyPadCmd_Playing = 0x70;
	public	static	final byte dMyPadCmd_SetScene = -0x6f;
	public	static	final byte dMyPadCmd_PlayVoice = -0x70;

	/**
	 * File-data commands run from -0x30 up to but not including -0x2b, and adding 0x30 gives
	 * database indices 0 to 4, which match the five-entry update arrays. FileData_Over equals the
	 * upper bound, so it falls outside this range and reaches the callback unchanged.
	 */
	public	static	final byte dMyPadCmd_FileData = -0x30;
	public	static	final byte dMyPadCmd_FileData_Over = -0x2b;
	public	static	final byte dMyPadCmd_FileData_Max = -0x2b;

	public	static	final byte dMyPadCmd_CheckUSBSongs = 0x50;
	public	static	final byte dMyPadCmd_CheckNOUSBSongs = 0x51;
	public	static	final byte dMyPadCmd_CheckYUNSongs1 = 0x52;
	public	static	final byte dMyPadCmd_CheckNOYUNSongs1 = 0x53;
	public	static	final byte dMyPadCmd_CheckYUNSongs2 = 0x54;
	public	static	final byte dMyPadCmd_CheckNOYUNSongs2 = 0x55;

	public	static	final byte RemoteCmd_Stop = -0x60;
	public	static	final byte RemoteCmd_Power = -0x61;
	public	static	final byte RemoteCmd_Number = -0x62;
	public	static	final byte RemoteCmd_USBMode= -0x63;
	public	static	final byte RemoteCmd_ResList= -0x64;
	public	static	final byte RemoteCmd_Ok = -0x65;
	public	static	final byte RemoteCmd_Down = -0x68;
	public	static	final byte RemoteCmd_Left = -0x67;
	public	static	final byte RemoteCmd_Right = -0x66;
	public	static	final byte RemoteCmd_RecList = -0x6c;
	public	static	final byte RemoteCmd_Rec = -0x6b;
	public	static	final byte RemoteCmd_Return = -0x6a;
	public	static	final byte RemoteCmd_Up = -0x69;
	public	static	final byte RemoteCmd_Artist = -0x6d;
	public	static	final byte RemoteCmd_Title = -0x6e;
	public	static Boolean netBool=true;

	CimovCallBack tCimovCallBack;
	private CimovNetCallBack tCallBack;
	private Context tContext;
	/**
	 * While this is empty, the receive thread never tries to connect.
	 */
	public	static String pServerIp = "";
	// Shared by the receive thread and the callers, so volatile; the socket and its streams are
	// set, closed and written to under this object's lock (see CloseSocket).
	public	static volatile	int	tSocketConnectFlag = 0;
	private	int tServerPort = 20234;
	private	volatile Socket tSocket = null;
	volatile BufferedOutputStream tSocketWriter = null;
	volatile BufferedInputStream tSocketReader = null;
	int tRawDumpCnt=0;	// blocks of file data copied to hobby.raw

	private MyRcvThread myRcvThread = new MyRcvThread();
	/**
	 * The Handler is created with no Looper argument, so it runs on the thread that constructed
	 * CimovNet, and that thread needs a Looper. Both connect-error codes are dropped here and
	 * never reach the callback.
	 */
	Handler RcvMsgHandler = new Handler(){
		public void handleMessage(Message msg) {
			System.out.println();
			switch(msg.what){
			case dMyPadCmd_SndConnectError:
			case dMyPadCmd_RcvConnectError:
				break;
			default :
				// File-data messages are block requests from DbUpdateRequire, and each is first
				// sent to the server. Then, for databases 0 and 1 only, arg1 is turned from a byte
				// position into a percent before the callback sees it. Other indices stop here.
				if(msg.what >= dMyPadCmd_FileData&&msg.what < dMyPadCmd_FileData_Max){
					SendMsg((byte)msg.what,msg.arg1,msg.arg2);
					System.out.println("msg.arg2" + msg.arg2);
					int tTempFlag = msg.what+0x30;
					if(tTempFlag >= 2||pDbUpdateSize[tTempFlag] == 0||pDbUpdateFlag[tTempFlag] == 0)
						break;
					int tTempLocate = msg.arg1;
					// Small files multiply first for precision, while large ones divide the size
					// first so that position*100 cannot overflow. For example, size 8000 and
					// position 5000 give 62, and size 1,000,000 and position 250,000 give
					// 250000/10000 = 25.
					if(pDbUpdateSize [tTempFlag] < 10*1024)
						msg.arg1 = tTempLocate*100/pDbUpdateSize [tTempFlag];
					else
						msg.arg1 = tTempLocate/(pDbUpdateSize[tTempFlag]/100);
				}
				tCallBack.NetHandler(msg);
				break;
			}
		}
	};

	private	void SendRcvMsg(byte tInputCmd,int tInputArg1,int tInputArg2){
		Message tTempMsg = new Message();
		tTempMsg.what = tInputCmd;
		tTempMsg.arg1 = tInputArg1;
		tTempMsg.arg2 = tInputArg2;
		RcvMsgHandler.sendMessage(tTempMsg);
	}

	public	int RetConnectFlag(){
		return tSocketConnectFlag;
	}
	public	CimovNet(Context tInputContext,CimovNetCallBack pInputCallBack){
		tContext = tInputContext;
		tCallBack =pInputCallBack;
		tCimovUpdate = new CimovUpdate(tInputContext);
		tCimovCom = new CimovCommon(0);
		myRcvThread.start();
	}

	private	class MyRcvThread extends Thread{
		public	void run(){
			// pTempArray collects one 16-byte frame, and tTempRcvLen counts the bytes gathered so
			// far, since one read may return fewer bytes than asked. tTempRcvDataFlag is zero
			// while frames are read, and database index plus one while a raw block of
			// tTempRcvDataLen bytes is read.
			byte	pTempArray[] = new byte[16];
			int		tTempRcvLen = 0;
			int 	tTempRcvDataFlag = 0;
			int     tTempRcvDataOffset = 0;
			int		tTempRcvDataLen = 16;
			int		tTempConnectCnt = 0;
			while(tExitFlag == 0){
				// Sleep mode suspends connecting and reading, checking again every 2 s.
				if(tEnterSleepMode != 0){
					try {
						Thread.sleep(2000);
						continue;
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						continue;
					}
				}
				if(tSocketConnectFlag <=0){
					if(pServerIp.length() >0){
						// Drops any leftover socket before dialling a fresh one.
						CloseSocket();
						try {
							Socket tTempSocket = new Socket(InetAddress.getByName(pServerIp),tServerPort);
							if(tTempSocket.isConnected()){
								// The socket and its streams are published under the same lock the
								// senders take, so a sender never sees a socket without its
								// streams.
								synchronized(CimovNet.this){
									tSocket = tTempSocket;
									tSocketReader = new BufferedInputStream(tSocket.getInputStream());
									tSocketWriter = new BufferedOutputStream(tSocket.getOutputStream());
									tSocketConnectFlag = 1;
								}
								Log.i("tag", "socket连接成功" + pServerIp);
							} else{
								Log.i("tag", "socket连接失败" + pServerIp);
							}
						} catch (UnknownHostException e) {
							e.printStackTrace();
							Log.i("tag", "socket连接失败" + pServerIp);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(tSocketConnectFlag > 0){
							tTempRcvLen = 0;
							tTempConnectCnt = 0;
							// A fresh link restarts frame assembly and resets the retry back-off.
							SendRcvMsg(dMyPadCmd_RcvConnectOk,0,0);
						} else
							SendRcvMsg(dMyPadCmd_RcvConnectError,tSocketConnectFlag,0);
					}
				}
				int tTempSleepTick = 50;
				if(tSocketConnectFlag > 0&&tSocket != null){
					int tTempRcv;
					if(tTempRcvDataFlag > 0){
						tTempRcv =RcvData(pDbUpdateRcvBuffer,tTempRcvLen,tTempRcvDataLen - tTempRcvLen,"tTempRcvDataFlag > 0");
					}
					else
						tTempRcv =RcvData(pTempArray,tTempRcvLen,16 - tTempRcvLen,"");
					// A negative result from RcvData (no socket, or the read threw) marks the link
					// as lost. A result of 0 (end of stream) only abandons a pending data block.
					if(tTempRcv < 0){
						tTempRcvDataFlag = 0;
						tSocketConnectFlag = -4;
					}
					else if(tTempRcv == 0){
						tTempRcvDataFlag = 0;
					} else{
						tTempRcvLen += tTempRcv;
						// Data arrived, so the loop reads again without sleeping and resets the
						// keep-alive miss count.
						tTempSleepTick = 0;
						tCimovRcvKeeperAlive = 0;
						if(tTempRcvDataFlag > 0){
							if(tTempRcvLen >= tTempRcvDataLen){
								DbUpdateHaveData(tTempRcvDataFlag - 1, tTempRcvDataOffset, tTempRcvDataLen, pDbUpdateRcvBuffer);
								tTempRcvDataFlag = 0;
								tTempRcvLen = 0;
							}
						} else if(tTempRcvLen >= 16){
							int tTempArg1 = byteToint(pTempArray,4);
							int tTempArg2 = byteToint(pTempArray,8);
							if(pTempArray[0] >= dMyPadCmd_FileData&&pTempArray[0] < dMyPadCmd_FileData_Max){
								// Byte 1 selects the sub-type. 0 is a probe carrying the file size
								// in arg1, and 1 announces a block of arg2 bytes at offset arg1
								// that follows this frame. The index is stored plus one so that
								// zero can mean no block is pending.
								switch(pTempArray[1]% 256){
								case 0:
									DbUpdateProbe(pTempArray[0]+0x30,tTempArg1);
									break;
								case 1:
									tTempRcvDataFlag = pTempArray[0]+0x30+1;
									tTempRcvDataOffset = tTempArg1;
									tTempRcvDataLen = tTempArg2;
									break;
								}
							} else {
								SendRcvMsg(pTempArray[0],tTempArg1,tTempArg2);
							}

							tTempRcvLen = 0;
						}
					}
				}
				if(tSocketConnectFlag > 0){

				} else{
					// While disconnected, the first six retries wait 1 s each and later ones wait
					// 5 s. A connected link with nothing read polls every 50 ms.
					if(tTempConnectCnt <=5){
						tTempSleepTick = 1000;
						tTempConnectCnt++;
					} else
						tTempSleepTick = 5000;
				}
				if(tTempSleepTick > 0){
					try {
						Thread.sleep(tTempSleepTick);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		/**
		 * Returns the bytes read, 0 at end of stream, or -2 when the socket is gone or the read
		 * throws.
		 */
		private int RcvData(byte pInputArray[],int tInputOffset,int tInputCnt,String tInputTag){
			int tTempRcv = -2;
			// Read once: a disconnect on another thread may clear the fields meanwhile.
			Socket tTempSocket = tSocket;
			BufferedInputStream tTempReader = tSocketReader;
			if(tTempSocket != null&&tTempReader != null&&tTempSocket.isConnected()&&!tTempSocket.isInputShutdown()){
				try{
					tTempRcv= tTempReader.read(pInputArray, tInputOffset, tInputCnt);
					if(tTempRcv < 0)
						if(tTempRcv == -1) tTempRcv = 0;
				}catch(Exception e){

				}

				// Each read into the 128 KiB update buffer also writes the whole buffer to
				// hobby.raw in external storage, block n at offset n*128 KiB, for the first 18
				// such reads.
				if((18>tRawDumpCnt)&&dDbUpdateEverySize==pInputArray.length){
					try {
						File path = Environment.getExternalStorageDirectory();
						RandomAccessFile af= new RandomAccessFile(new File(path+"/hobby.raw"), "rw");
						try {
							af.seek((long)tRawDumpCnt*dDbUpdateEverySize);
							af.write(pInputArray, 0, dDbUpdateEverySize);
						} finally {
							af.close();
						}
						tRawDumpCnt++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


			}
			return tTempRcv;
		}
	}

	/**
	 * Writes little-endian: 0x12345678 at offset 4 gives bytes 78 56 34 12 in positions 4 to 7.
	 */
	private	void intTobyte(byte pInputArray[],int tInputInt,int tInputOffset){
		pInputArray[tInputOffset+3] = (byte) (tInputInt >> 24);
		pInputArray[tInputOffset+2] = (byte) (tInputInt >> 16);
		pInputArray[tInputOffset+1] = (byte) (tInputInt >> 8);
		pInputArray[tInputOffset] = (byte) (tInputInt);
	}

	/**
	 * Reverses intTobyte, and masking each byte with 0xff stops sign extension.
	 */
	private	int	byteToint(byte pInputArray[],int tInputOffset){
		int tTempRet = pInputArray[tInputOffset]&0xff;
		int tTempVal = (pInputArray[tInputOffset+1]&0xff)<<8;
		tTempRet |= tTempVal;
		tTempVal = (pInputArray[tInputOffset+2]&0xff)<<16;
		tTempRet |= tTempVal;
		tTempVal = (pInputArray[tInputOffset+3]&0xff)<<24;
		tTempRet |= tTempVal;

		return tTempRet;
	}

	/**
	 * Closes the reader, the writer and then the socket under the senders' lock. The connect flag
	 * is left for the caller to set.
	 */
	private	void CloseSocket(){
		try {
			synchronized(this){
				if(tSocketReader != null) tSocketReader.close();
				tSocketReader = null;
				if(tSocketWriter != null) tSocketWriter.close();
				tSocketWriter =  null;
				if(tSocket != null) tSocket.close();
				tSocket = null;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int SendMsg(byte tInputCmd){
		return SendMsgToClient(tInputCmd,0,0);
	}

	public int SendMsg(byte tInputCmd,int tInputParam){
		return SendMsgToClient(tInputCmd,tInputParam,0);
	}

	public int SendMsg(byte tInputCmd,int tInputParam1,int tInputParam2){
		return SendMsgToClient(tInputCmd,tInputParam1,tInputParam2);
	}
	/**
	 * Writes raw bytes with no framing. Returns 0 on success and -1 when not connected. On a write
	 * failure it drops the link and returns -2.
	 */
	public synchronized int SendMsg(int tInputCnt,byte[] pInputArray){
		int tTempRet = 0;

		if(tSocketConnectFlag > 0&&tSocket !=null&&tSocket.isConnected()&&!tSocket.isOutputShutdown()){
			try {
				tSocketWriter.write(pInputArray,0,tInputCnt);
				tSocketWriter.flush();
			} catch (IOException e) {
				tSocketConnectFlag = -1;
				System.out.println("Snd Error " + tSocket);
				e.printStackTrace();
				CloseSocket();
				tTempRet = dMyPadCmd_SndConnectError;
			}
		} else
			tTempRet = -1;
		return tTempRet;
	}

	/**
	 * Returns 1 on success, -1 when the flag shows no link, and -2 when the socket is closed or
	 * the write fails.
	 */
	private synchronized int SendMsgToClient(byte tInputCmd,int tInputParam1,int tInputParam2){
		int tTempRet = 1;
		byte pTempMsg[] = new byte[16];

		if(tSocketConnectFlag > 0&&tSocket !=null){
			if(tSocket.isConnected()&&!tSocket.isOutputShutdown()){
				pTempMsg[0] = tInputCmd;
				pTempMsg[3] = 0x00;
				pTempMsg[2] = 0x00;
				pTempMsg[1] = 0x00;
				intTobyte(pTempMsg,tInputParam1,4);
				intTobyte(pTempMsg,tInputParam2,8);
				// Lifts StrictMode limits for the calling thread so that the socket write is
				// allowed there, including on the handler's thread.
				StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
		        StrictMode.setThreadPolicy(policy);
				try {
					tSocketWriter.write(pTempMsg,0,pTempMsg.length);
					tSocketWriter.flush();
				} catch (IOException e) {
					tSocketConnectFlag = -2;
					System.out.println("sjdingy net Snd Error " + tSocket + "," + (int)tInputCmd);
					CloseSocket();
					tTempRet = dMyPadCmd_SndConnectError;
				}
			}
			else
				tTempRet = dMyPadCmd_SndConnectError;

		}else
			tTempRet = -1;
		return tTempRet;
	}

	public static final byte oxd2=-0x2e;
	public static final byte oxd3=-0x2d;
	private final int dDbUpdateEverySize = 128*1024;
	private byte[] pDbUpdateRcvBuffer = new byte[dDbUpdateEverySize];
	CimovUpdate tCimovUpdate;
	CimovCommon tCimovCom;

	/**
	 * Runs once every database block has arrived. It replaces each fully downloaded database with
	 * its new copy through CimovUpdate and clears that database's new flag.
	 */
	public	void DbUpdateFile(){
		System.out.println("sjdingy net Update DbUpdateFile ");
		Log.i("DbUpdateFile","CimovUpdate.dDbNumMax = "+CimovUpdate.dDbNumMax);
		for(int tDbFlagIndex = 0;tDbFlagIndex < pDbNewFlag.length;tDbFlagIndex++){
			Log.i("DbUpdateFile","pDbNewFlag"+tDbFlagIndex+" = "+pDbNewFlag [tDbFlagIndex]);
			if(pDbNewFlag [tDbFlagIndex] != 0){

				tCimovUpdate.FileOverrideByNew(tDbFlagIndex);
				pDbNewFlag [tDbFlagIndex] = 0;
			}
		}
		System.out.println("sjdingy net Update DbUpdateFile over ");
	}
	/**
	 * Per-database state, indexed 0 to 4. NewFlag marks a finished download not yet installed,
	 * UpdateFlag a download in progress or queued, Locate the next expected offset, and Size the
	 * total length.
	 */
	private	int pDbNewFlag[]={0,0,0,0,0};
	private	int pDbUpdateFlag[] = {0,0,0,0,0};
	private	int pDbUpdateLocate[] = {0,0,0,0,0};
	private	int pDbUpdateSize[] = {0,0,0,0,0};

	/**
	 * Returns 0 without sending when this database is not updating. Otherwise the request goes
	 * through the handler, which sends the server a file-data frame asking for 128 KiB at the
	 * current position.
	 */
	private	int DbUpdateRequire(int tInputFlag){
		int tTempRet = 1;
		if(pDbUpdateFlag[tInputFlag] != 1)
			tTempRet = 0;
		else{
			System.out.println("Require "+(byte)(tInputFlag-0x30)+"  tInputFlag  "+tInputFlag);
			SendRcvMsg((byte)(tInputFlag-0x30),pDbUpdateLocate[tInputFlag],dDbUpdateEverySize);
		}

		return tTempRet;
	}

	private	void DbUpdateHaveData(int tInputFlag,int tInputOffset,int tInputLength,byte pInputBuffer[]){
		if(pDbUpdateFlag[tInputFlag] !=0){
			// A block at an unexpected offset aborts this database's download.
			if(tInputOffset != pDbUpdateLocate[tInputFlag]){
				pDbUpdateFlag[tInputFlag] = 0;
			}
			else{
				// Trims the last block to the end of the file: size 300 KiB, offset 256 KiB and
				// length 128 KiB give 44 KiB.
				if((tInputOffset+tInputLength) >= pDbUpdateSize [tInputFlag])
					tInputLength = pDbUpdateSize [tInputFlag]- tInputOffset;
				pDbUpdateLocate[tInputFlag] += tInputLength;
				if(tCimovUpdate.FileUpdate(tInputFlag,tInputOffset,tInputLength,pInputBuffer) < 0)
					pDbUpdateFlag[tInputFlag] = 0;
				else{
					Log.i("DbUpdateHaveData","tInputFlag = "+tInputFlag+" , "+pDbUpdateLocate[tInputFlag]+" >= "+pDbUpdateSize [tInputFlag]);
					if(pDbUpdateLocate[tInputFlag] >= pDbUpdateSize [tInputFlag]){
						pDbUpdateFlag[tInputFlag] = 0;
						pDbNewFlag [tInputFlag] = 1;
						Log.i("DbUpdateHaveData","pDbNewFlag"+tInputFlag+" = 1");
						int tDbIndex;
						// Only one database downloads at a time, and after one finishes, the
						// lowest-indexed queued one is requested next.
						for(tDbIndex = 0;tDbIndex < CimovUpdate.dDbNumMax;tDbIndex++){
							if(pDbUpdateFlag[tDbIndex] != 0){
								DbUpdateRequire(tDbIndex);
								break;
							}
						}
						if(tDbIndex >= CimovUpdate.dDbNumMax){	//最后一个文件更新完毕
							// When none remain, the finish notice is sent and the receive thread
							// pauses 1 s. Then the new files are installed and WaitOver follows.
							SendRcvMsg(dMyPadCmd_FileData_Over,0,0);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							DbUpdateFile();
							SendRcvMsg(dMyPadCmd_WaitOver,0,0);
						}
					} else
						DbUpdateRequire(tInputFlag);	//请求本数据库下一包数据
				}
			}
		}
	}

	/**
	 * CimovUpdate.Probe decides whether this size calls for an update, and a zero result leaves
	 * the database idle.
	 */
	private	void DbUpdateProbe(int tInputFlag,int tInputFileSize){
		if(tInputFlag <= CimovUpdate.dDbNumMax-1){
			if((pDbUpdateFlag[tInputFlag] = tCimovUpdate.Probe(tInputFlag,tInputFileSize))!=0){
				pDbUpdateSize [tInputFlag] = tInputFileSize;
				pDbUpdateLocate[tInputFlag] = 0;
				pDbUpdateFlag[tInputFlag] = 1;
				pDbNewFlag [tInputFlag] = 0;
				Log.i("DbUpdateProbe","pDbNewFlag"+tInputFlag+" = 0");
				int tDbIndex;
				// If another database is already downloading, this one stays queued until
				// DbUpdateHaveData picks it.
				for(tDbIndex = 0;tDbIndex < CimovUpdate.dDbNumMax;tDbIndex++){
					if(pDbUpdateFlag[tDbIndex] != 0&&tDbIndex != tInputFlag)
					break;
				}
				if(tDbIndex >= CimovUpdate.dDbNumMax){	//没有其他数据库正在更新，开始请求本数据库
					DbUpdateRequire(tInputFlag);
				}
			}
		}
	}

	private	int	tCimovRcvKeeperAlive = 0;
	/**
	 * Returns 1 on every third call with no data received in between, then starts counting again.
	 * The receive thread resets the count on each successful read.
	 */
	public	int	CimovRcvKeeperAliveCheck(){
		int	tTempRet = 0;

		tCimovRcvKeeperAlive++;
		if(tCimovRcvKeeperAlive >= 3){
			tCimovRcvKeeperAlive = 0;
			tTempRet = 1;
		}
		return	tTempRet;
	}

	/**
	 * Closing the socket also ends a read blocked on the receive thread, which lets that thread
	 * see the exit flag.
	 */
	public synchronized void Exit() {
		tExitFlag = 1;	// ends the receive thread
		try {
			if(tSocketReader != null) tSocketReader.close();
			tSocketReader = null;
			if(tSocketWriter != null) tSocketWriter.close();
			tSocketWriter =  null;
			if(tSocket != null) tSocket.close();
			tSocket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		tCimovUpdate.Exit();
	}

	private	int tEnterSleepMode = 0;
	private	volatile int tExitFlag = 0;
	/**
	 * Closes any link and sets the flag to -3. Passing 0 later resumes the thread, which then
	 * reconnects because the flag is below one.
	 */
	public void EnterSleepMode(int tInputEnterOrNot) {
		tEnterSleepMode = tInputEnterOrNot;
		tSocketConnectFlag = -3;
		CloseSocket();
	}

	/**
	 * Only a changed address forces a reconnect, and an empty address stops further attempts.
	 */
	public	void SetServerIp(String tInputServerIp){
		if(pServerIp.compareTo(tInputServerIp) != 0){
			pServerIp = tInputServerIp;
			tSocketConnectFlag = -5;
			CloseSocket();
		}
	}
	
	/**
	 * If an address is set, the receive thread reconnects on its next pass, because -6 is below
	 * one.
	 */
	public	void	SetNetDisconnect(){
		CloseSocket();
		tSocketConnectFlag = -6;
	}
}
