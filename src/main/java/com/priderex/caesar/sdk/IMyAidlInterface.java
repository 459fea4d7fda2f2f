package com.priderex.caesar.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface with one call, which returns a device id string from the other side.
 */
public interface IMyAidlInterface extends IInterface {
	public abstract String getDeviceId() throws RemoteException;
}
