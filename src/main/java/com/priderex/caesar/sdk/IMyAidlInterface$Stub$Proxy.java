package com.priderex.caesar.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side, used when the binder lives in another process. It marshals getDeviceId into one
 * transaction.
 */
class IMyAidlInterface$Stub$Proxy implements IMyAidlInterface {

	private IBinder remote;

	IMyAidlInterface$Stub$Proxy(IBinder remote) {
		this.remote = remote;
	}
	@Override
	public String getDeviceId() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		String result = null;

		try {
			_data.writeInterfaceToken("com.priderex.caesar.sdk.IMyAidlInterface");

			// 开始进行远程调用方法
			remote.transact(IMyAidlInterface$Stub.TRANSACTION_getDeviceId, _data, _reply, 0);

			// Rethrows any exception the remote side wrote, before the string is read.
			_reply.readException();
			result = _reply.readString();
		} finally {
			// Both parcels are recycled even when transact throws.
			_reply.recycle();
			_data.recycle();
		}

		return result;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	public String getDescriptor() {
		return "com.priderex.caesar.sdk.IMyAidlInterface";
	}
}
