package com.dravolor.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs {@link #load()} in the background as soon as it is made and hands its result to
 * {@link #result(Object)} on the main thread.
 */
public abstract class XmppLoadThread {

	public XmppLoadThread(Context context) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return load();
			}

			@Override
			protected void onPostExecute(Object object) {
				result(object);
			}
		}.execute();
	}

	protected abstract Object load();

	protected abstract void result(Object object);
}
