package com.melnolio.app.gpslogger;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask whose unfinished instances are kept by a Tracker, so a screen can cancel them all.
 * Subclasses put their main-thread result handling in onSuccess, which runs only for a task that
 * was not cancelled.
 */
abstract class GPSLoggerAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private final Tracker mTracker;

	/**
	 * Keeps the unfinished tasks of one screen.
	 */
	static final class Tracker {
		private final List<GPSLoggerAsyncTask<?, ?, ?>> mTasks = new ArrayList<GPSLoggerAsyncTask<?, ?, ?>>();

		private synchronized void add(final GPSLoggerAsyncTask<?, ?, ?> task) {
			mTasks.add(task);
		}

		private synchronized void remove(final GPSLoggerAsyncTask<?, ?, ?> task) {
			mTasks.remove(task);
		}

		/**
		 * Cancels every unfinished task, interrupting those that are running.
		 */
		synchronized void cancellAllInterrupt() {
			for (GPSLoggerAsyncTask<?, ?, ?> task : mTasks) {
				task.cancel(true);
			}
			mTasks.clear();
		}
	}

	GPSLoggerAsyncTask(final Tracker tracker) {
		super();
		mTracker = tracker;
		mTracker.add(this);
	}

	/**
	 * Runs the task on the shared pool, beside the other tasks.
	 */
	@SafeVarargs
	final void executeParallel(final Params... params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	@Override
	protected final void onPostExecute(final Result result) {
		mTracker.remove(this);
		onSuccess(result);
	}

	@Override
	protected final void onCancelled() {
		mTracker.remove(this);
	}

	protected void onSuccess(final Result result) {
	}
}
