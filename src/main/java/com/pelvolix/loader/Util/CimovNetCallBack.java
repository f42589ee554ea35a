/*
 * Receives each non-error message that CimovNet's handler forwards.
 */
package com.pelvolix.loader.Util;

import android.os.Message;

public abstract interface CimovNetCallBack {
	public	abstract	int	NetHandler(Message msg);
}
