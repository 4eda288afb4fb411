/*
 * Wraps an AsyncTask so subclasses can write a doInBackground that throws. A thrown exception is
 * stored and the task returns null. onPostExecute calls onSuccess only when nothing was thrown,
 * and hands either the stored exception or one from onSuccess to onException on the main thread.
 */
package com.bririfen.cartech.common;

import android.os.AsyncTask;

/**
 * 后台处理。doInBackground或onSuccess中的异常都交给onException（主线程）。
 */
public abstract class SafeAsyncTask<Params, Progress, Result> {

	private final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {

		// Written on the worker thread and read in onPostExecute; AsyncTask orders these two
		// steps.
		private Exception exception;

		@Override
		protected Result doInBackground(Params... params) {
			try {
				return SafeAsyncTask.this.doInBackground(params);
			} catch (Exception e) {
				exception = e;
				return null;
			}
		}

		// A cancelled AsyncTask gets onCancelled instead of this method, so neither onSuccess nor
		// onException runs.
		@Override
		protected void onPostExecute(Result result) {
			if (exception == null) {
				try {
					onSuccess(result);
				} catch (Exception e) {
					exception = e;
				}
			}
			if (exception != null) {
				onException(exception);
			}
		}
	};

	protected abstract Result doInBackground(Params... params) throws Exception;

	protected void onSuccess(Result result) throws Exception {
	}

	protected void onException(Exception e) {
	}

	public void execute(Params... params) {
		task.execute(params);
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		return task.cancel(mayInterruptIfRunning);
	}

	/**
	 * 处理（含回调）是否已结束
	 */
	public boolean isDone() {
		return task.getStatus() == AsyncTask.Status.FINISHED;
	}
}
