/*
 * Callback taking a command code, a data length and a byte buffer.
 */
package com.pelvolix.loader.Util;

public interface CimovCallBack
{
	void CallBack(int tInputCmd,int tInputLen,byte[] pInputDataBuf);
}
