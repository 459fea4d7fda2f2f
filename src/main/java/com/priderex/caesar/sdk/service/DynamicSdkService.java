/*
 * Each start records an event and queues a flush on SessionManager's worker, then asks to stop at
 * once; the upload finishes on that worker even after the service has stopped.
 */
package com.priderex.caesar.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priderex.caesar.sdk.common.SessionManager;
import com.priderex.caesar.sdk.events.EventTracker;

/**
 * Started with an init against the SDK's default server: sends the events tracked so far in the
 * background and stops.
 */
public class DynamicSdkService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Tracked before the flush, so this event is included in the upload it starts.
		EventTracker.getInstance().track("service start");
		SessionManager.getInstance().flush();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
