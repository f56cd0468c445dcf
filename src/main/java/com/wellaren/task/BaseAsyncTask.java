/*
 * Wraps a platform AsyncTask, so subclasses implement four hooks without arguments and callers can
 * watch a status that moves from PENDING to RUNNING to FINISHED.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A task in three steps: onPreExecute on the caller's thread, doInBackground off the main thread, then
 * onPostExecute (or onCancelled) on the main thread, after which status is FINISHED.
 */
public abstract class BaseAsyncTask
{
	public enum TaskState
	{
		PENDING, RUNNING, FINISHED
	}

	public volatile TaskState status = TaskState.PENDING;

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	public final void execute(Void... params)
	{
		// Set before the inner task starts, so callers see RUNNING even before onPreExecute has
		// run.
		status = TaskState.RUNNING;
		// Creates a new inner AsyncTask on each call, so one BaseAsyncTask can run more than once;
		// the platform throws on a second execute of the same AsyncTask.
		new AsyncTask<Void, Void, Object>()
		{
			@Override
			protected void onPreExecute()
			{
				BaseAsyncTask.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... unused)
			{
				return BaseAsyncTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result)
			{
				BaseAsyncTask.this.onPostExecute(result);
				status = TaskState.FINISHED;
			}

			@Override
			protected void onCancelled()
			{
				BaseAsyncTask.this.onCancelled();
				status = TaskState.FINISHED;
			}
		}.execute(params);
	}
}
