/*
 * One shared tracker: track appends a timestamped event under the object's lock, and drain hands
 * the whole list to SessionManager.flush and starts over.
 */
package com.priderex.caesar.sdk.events;

import com.priderex.caesar.sdk.PriderexBaseContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the SDK's events (what happened, when, in which session) until the session manager
 * sends them to the server.
 */
public class EventTracker {
	private static final int MAX_EVENTS = 200;
	private static EventTracker instance;

	private PriderexBaseContext context;
	private JSONArray events = new JSONArray();

	public static synchronized EventTracker getInstance() {
		if (instance == null) {
			instance = new EventTracker();
		}
		return instance;
	}

	public synchronized void setContext(PriderexBaseContext context) {
		this.context = context;
	}

	public synchronized PriderexBaseContext getContext() {
		return context;
	}

	public synchronized void track(String event) {
		// Once 200 events are stored, new ones are dropped until the next drain empties the list.
		if (events.length() >= MAX_EVENTS) {
			return;
		}
		try {
			JSONObject item = new JSONObject();
			item.put("event", event);
			item.put("time", System.currentTimeMillis());
			// Events tracked before a context is set carry no session id.
			if (context != null) {
				item.put("sessionId", context.getSessionId());
			}
			events.put(item);
		} catch (Exception e) {
			// an event that cannot be written is dropped
		}
	}

	/** The events so far; the tracker starts a new list. */
	public synchronized JSONArray drain() {
		JSONArray out = events;
		// Uses a new array rather than clearing the old one, because the caller keeps the old one.
		events = new JSONArray();
		return out;
	}
}
