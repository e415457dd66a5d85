/*
 * A tracking URL waiting to be resent, together with its type, timestamp and retry count; entries
 * hash and compare by URL only. scheduleRetry raises the count and either posts a resend through
 * CacheStore after a growing delay or, once past three retries, removes the URL from CacheStore
 * and RetryStore.
 */
package org.galvalor.stark.core.task;

import android.content.Context;

import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.task.store.RetryStore;

public final class RetryEntry {
	private String url;
	private String type;
	private long timestamp;
	private int retryCount;

	public RetryEntry(String url, String type, long timestamp) {
		this.url = url;
		this.type = type;
		this.timestamp = timestamp;
	}

	public final String getUrl() {
		return this.url;
	}
	public final String getType() {
		return this.type;
	}

	public final long getTimestamp() {
		return this.timestamp;
	}
	public final int getRetryCount() {
		return this.retryCount;
	}
	public final void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public int hashCode() {
		// A null url throws here, so entries must have a URL before they are put in a hashed
		// collection.
		return this.url.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// If this entry's url is null, the exception is caught and printed and the check falls
		// back to identity. A null url in the other entry is compared as "".
		try {
			if (other instanceof RetryEntry) {
				RetryEntry entry = (RetryEntry) other;
				String otherUrl = entry.url;
				return this.url.equals(otherUrl == null ? "" : otherUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.equals(other);
	}

	public final void scheduleRetry() {
		this.retryCount++;
		// The delay follows the new count: 1 waits 10000 ms, 2 waits 60000 ms and 3 waits 300000
		// ms. For example, a count going from 1 to 2 schedules the resend after 60000 ms.
		long delay = 10000L;
		switch(this.retryCount) {
			case 1:
				delay = 10000L;
				break;
			case 2:
				delay = 60000L;
				break;
			case 3:
				delay = 300000L;
				break;
		}

		// Without a global context nothing is scheduled or removed, but the count has already been
		// raised.
		final Context context = StarkGlobalParameter.getStarkContext();
		if (context != null) {
			if (this.retryCount > 3) {
				// Give up after three retries and drop the entry from both stores
				CacheStore.instance.getInstance(context).getAll().remove(this.url);
				RetryStore.instance.getInstance(context).remove(this.url);
			} else {
				final long retryDelay = delay;
				CacheStore.instance.getInstance(context).schedule((Runnable)(new Runnable() {
					public final void run() {
						TrackingSender.instance.send(getUrl(), context, null, getType(), retryDelay);
					}
				}), retryDelay);
			}
		}
	}
}
