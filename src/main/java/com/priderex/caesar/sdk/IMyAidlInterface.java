/*
 * Binder interface with one call that returns a device id string across process boundaries. Stub
 * is the service side: it registers itself under DESCRIPTOR and unpacks incoming transactions in
 * onTransact. asInterface gives callers either the local Stub or a Proxy that writes the call into
 * Parcels and sends it through transact. Both sides must use the same DESCRIPTOR and transaction
 * code for a call to be dispatched.
 */
package com.priderex.caesar.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMyAidlInterface extends IInterface {
	public abstract String getDeviceId() throws RemoteException;

	abstract class Stub extends Binder implements IMyAidlInterface {

		private static final String DESCRIPTOR = "com.priderex.caesar.sdk.IMyAidlInterface";

		/**
		 * Codes below FIRST_CALL_TRANSACTION are reserved by the framework, so the only user call
		 * takes the first free value, and the Proxy sends this same code.
		 */
		static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION;

		/**
		 * 构造函数 身份识别码
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 *
		 * 描述：将IBinder类型的远程调用(remote)对象转换为IMyAidlInterface类型的对象
		 */
		public static IMyAidlInterface asInterface(IBinder remote) {
			if (remote == null) {
				return null;
			}
			IInterface localInterface = remote.queryLocalInterface(DESCRIPTOR);
			if (localInterface != null && localInterface instanceof IMyAidlInterface) {
				// 本地进程调用返回
				return (IMyAidlInterface) localInterface;
			}
			// 跨进程调用返回
			return new Proxy(remote);
		}

		/**
		 *
		 * 描述：返回自身的远程调用对象 注意：这里实现了IInterface类中的asBinder()
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 *
		 * 描述：真正的远程调用的地方 这个方法运行在 服务器端的Binder线程池中 其中code是这个方法的编号，
		 * data中存储调用此方法时传递的参数，reply用于存储该方法调用后的返回结果
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		    switch (code) {
		        // 接口描述符，代表了Binder，当传输数据是Binder对象时可以根据这个描述符查找到Binder对象对应的本地对象
		        case INTERFACE_TRANSACTION: {
		            reply.writeString(DESCRIPTOR);
		            return true;
		        }
		        // 相当于IBinder中的FIRST_CALL_TRANSACTION，通过发送命令来执行相应的操作
		        case TRANSACTION_getDeviceId: {
		            // Throws SecurityException if the interface token the caller wrote differs
		            // from DESCRIPTOR; the Proxy writes that token first.
		            data.enforceInterface(DESCRIPTOR);
		            String _result = this.getDeviceId();
		            reply.writeNoException();
		            reply.writeString(_result);
		            return true;
		        }
		    }
		    return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMyAidlInterface {

			private IBinder remote;

			Proxy(IBinder remote) {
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
					remote.transact(TRANSACTION_getDeviceId, _data, _reply, 0);

					// Reads the status the service wrote with writeNoException; an exception
					// recorded by the service is rethrown here before the string is read.
					_reply.readException();
					result = _reply.readString();
				} finally {
					// Both Parcels go back to the pool even when transact or readException throws.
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
	}
}
