/*
 * Subclasses turn each event into an Event lambda and pass it to post. Registering, removing and
 * delivering are all queued on one main-thread handler, so they take effect in call order: a
 * listener registered before an event is posted hears it, and one unregistered afterwards still
 * hears events posted before the removal.
 */
package com.qualerex.cloudroomvideosdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The fan-out shared by MgrCallback and QueueCallback: as in HttpFileMgrCallback, the listener list
 * is only touched inside Runnables posted to the main handler, so every listener hears every event
 * on the main thread, in the order the SDK reported it.
 */
abstract class CallbackFanOut<T> {

	interface Event<T> {
		/**
		 * One event already bound to its arguments, applied to each listener in turn.
		 */
		void fire(T cb);
	}

	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * No lock is needed, since only Runnables on the main thread touch it.
	 */
	private LinkedList<T> mCallbacks = new LinkedList<T>();

	/**
	 * Adding is deferred to the main thread; a listener already present is not added twice.
	 */
	public void registerCallback(final T cb)
	{
		mMainHandler.post(() -> {
			if(!mCallbacks.contains(cb))
				mCallbacks.add(cb);
		});
	}

	public void unregisterCallback(final T cb)
	{
		// Removing a listener that is not in the list changes nothing.
		mMainHandler.post(() -> mCallbacks.remove(cb));
	}

	/**
	 * A listener that throws is skipped, so the rest still get the event. The loop runs over a copy
	 * so a listener may unregister while it is called.
	 */
	protected void post(final Event<T> event)
	{
		mMainHandler.post(() -> {
			// Only Exception is swallowed; an Error from a listener leaves the loop, and the
			// remaining listeners miss that event.
			for(T cb : new ArrayList<T>(mCallbacks)) {
				try {
					event.fire(cb);
				} catch(Exception ex) {
				}
			}
		});
	}
}
