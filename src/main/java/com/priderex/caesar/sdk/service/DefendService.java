/*
 * One stub per service instance is returned to every client; each getDeviceId call reads the
 * stored id through SdkState, so clients see the latest saved value.
 */
package com.priderex.caesar.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priderex.caesar.sdk.IMyAidlInterface;
import com.priderex.caesar.sdk.common.SdkState;

/**
 * Keeps the device id reachable for other processes: binding gives the IMyAidlInterface stub,
 * whose getDeviceId answers with the id kept on this device. Restarted by the system if killed.
 */
public class DefendService extends Service {

	private final IMyAidlInterface.Stub binder = new IMyAidlInterface.Stub() {
		@Override
		public String getDeviceId() {
			return SdkState.getInstance(DefendService.this).getDeviceId(DefendService.this, SdkState.SOURCE_LOCAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starting does no work; START_STICKY only asks the system to recreate the service after
		// it is killed.
		return START_STICKY;
	}
}
