/*
 * Adapts a Runnable to GPSLoggerAsyncTask: the tracker goes to the superclass, and doInBackground
 * runs the Runnable with no parameters and no result.
 */
package com.melnolio.app.gpslogger;

class GPSLoggerRunnableTask extends GPSLoggerAsyncTask<Void, Void, Void> {
	private final Runnable runnable;
	
	GPSLoggerRunnableTask(
			final GPSLoggerAsyncTask.Tracker tracker,
			final Runnable runnable) {
		
		super(tracker);
		this.runnable = runnable;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		this.runnable.run();
		return null;
	}
}
