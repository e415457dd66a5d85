/*
 * When start is called, a dedicated handler thread merges the entries saved in RetryStore into the
 * in-memory CacheStore map. It then resends each URL through TrackingSender with a delay chosen
 * from the entry's raised retry count. The singleton keeps the application context, and start only
 * posts a message, so the flush runs off the caller's thread.
 */
package org.galvalor.stark.core.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.core.loader.StrategyDbHelper;
import org.galvalor.stark.core.task.store.RetryStore;

public class TrackingInitializer {

	private static volatile TrackingInitializer instance;

	public static TrackingInitializer getInstance(final Context context) {
		if (instance == null) {
			// The double check on the volatile field lets only one instance be created, even under
			// concurrent first calls.
			synchronized (StrategyDbHelper.class) {
				if (instance == null) {
					instance = new TrackingInitializer(context.getApplicationContext());
				}
			}
		}

		return instance;
	}

	private Context context;

	private HandlerThread thread;

	private Handler handler;

	private TrackingInitializer(Context context) {
		this.context = context;
		thread = new HandlerThread("Tracking_Init");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				flushPending();
			}
		};
	}

	private void flushPending() {
		HashMap<String, RetryEntry> mFetched =
				RetryStore.instance.getInstance(context).getAll();
		ConcurrentHashMap<String, RetryEntry> mStore =
				CacheStore.instance.getInstance(context).getAll();
		// Stored entries overwrite in-memory entries that share the same key before the flush
		// starts.
		mStore.putAll(mFetched);
		if (mStore.isEmpty()) return;

		for (Map.Entry<String, RetryEntry> entry : mStore.entrySet()) {
			RetryEntry value = entry.getValue();
			ArrayList<String> list = new ArrayList<>();
			list.add(value.getUrl());
			// The count is raised before the delay is chosen. A stored count of 1 becomes 2 and
			// waits 60000 ms; a count of 0 becomes 1, and a count of 3 becomes 4, and both fall
			// back to the 10000 ms default.
			value.setRetryCount(value.getRetryCount() + 1);

			int delay = 10000;
			switch(value.getRetryCount()) {
				case 2:
					delay = 60000;
					break;
				case 3:
					delay = 300000;
					break;
			}

			TrackingSender.instance.sendBatch(list, context, null, value.getType(), delay);
		}
	}

	public void start() {
		// The message's what value is ignored; any message triggers a full flush on the handler
		// thread.
		this.handler.sendEmptyMessage(0);
	}
}
