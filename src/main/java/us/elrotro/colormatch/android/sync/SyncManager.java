package us.elrotro.colormatch.android.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.model.DatabasePrefs;
import us.elrotro.colormatch.android.tools.RestClient;

/**
 * Runs each download as its own AsyncTask and keeps every started task in this list until cancel()
 * clears it, so cancel() reaches all requests started so far, including finished ones.
 */
public class SyncManager {

	// members
	private Context context;
	private ArrayList<ConnectionTask> tasks;
	private DatabaseManager db;

	/**
	 * Constructor.
	 */
	public SyncManager(Context context) {
		// init members
		this.context = context;
		this.tasks = new ArrayList<ConnectionTask>();

		// database instance
		db = DatabaseManager.getInstance(context);
	}

	/**
	 * Cancel all synchronization tasks and remove callbacks.
	 */
	public void cancel() {
		for (ConnectionTask task : tasks) {
			// Detach the listener before cancelling, so a task that is already finishing cannot
			// call back into a caller that is going away.
			task.removeCallback();
			task.cancel(true);
		}
		tasks.clear();
	}

	/**
	 * Synchronize shop list
	 */
	public void getShopsList(int id, SyncCallback callback) {
		String url = context.getResources().getString(R.string.url_main);
		url += "lista_sklepow.json";
		DatabasePrefs dbPrefs = db.getDBPrefs();
		// Shop list and palettes read their ETag by the same integer id, so callers must use ids
		// that do not collide between the two.
		String eTag = dbPrefs.getETag(id);
		// The stored ETag lets the server answer 304 when the file is unchanged.
		RestClient client = new RestClient(url, eTag);
		ConnectionTask task = new ConnectionTask(id, callback, client);

		// execute task
		// this must be here because of old devices API problems
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, execute() runs tasks one at a time; the thread pool lets shop and
			// palette downloads run side by side. Older platforms lack executeOnExecutor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

		// add to tasks array list
		tasks.add(task);
	}

	/**
	 * Synchronize colors table for palette with id = idPalette
	 */
	public void getPalette(int idPalette, SyncCallback callback) {
		String url = context.getResources().getString(R.string.url_main);
		// For example, idPalette 3 gives the main URL followed by "palette3.json".
		url += "palette" + idPalette + ".json";
		DatabasePrefs dbPrefs = db.getDBPrefs();
		String eTag = dbPrefs.getETag(idPalette);
		RestClient client = new RestClient(url, eTag);
		ConnectionTask task = new ConnectionTask(idPalette, callback, client);

		// execute task
		// this must be here because of old devices API problems
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

		// add to tasks array
		tasks.add(task);
	}

	/**
	 * Extension of AsyncTask class. Does work in background. Sets reference to
	 * RestClient object and returns it on finish.
	 */
	private class ConnectionTask extends AsyncTask<String, Object, RestClient> {

		// members
		private SyncCallback mListener;
		private RestClient mClient;
		private int mId;

		/**
		 * Constructor.
		 */
		public ConnectionTask(int id, SyncCallback listener, RestClient client) {
			mListener = listener;
			mClient = client;
			mId = id;
		}

		/**
		 * Set listener to null to avoid memory leaks.
		 */
		public void removeCallback() {
			mListener = null;
		}

		@Override
		protected RestClient doInBackground(String... params) {
			// Errors are only logged and the client is still returned, so onPostExecute judges the
			// outcome by the response code alone.
			try {
				// execute GET
				mClient.execute(RestClient.RequestMethod.GET);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mClient;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (mListener != null) {
				mListener = null;
			}
		}

		@Override
		protected void onPostExecute(RestClient result) {
			super.onPostExecute(result);

			// check response code
			int code = result.getResponseCode();

			// success (codes between 200 and 299)
			if (code >= 200 && code < 300) {
				// The listener is cleared after one call, so each task reports at most once.
				if (mListener != null) {
					mListener.onSyncConnectionEnd(mId, result.getResponse(), result.getResponseETag(), true);
					mListener = null;
				}
			} else if (code == 304) {
				if (mListener != null) {
					mListener.onSyncConnectionEnd(mId, "", result.getResponseETag(), false);
					mListener = null;
				}
			} else {
				if (mListener != null) {
					mListener.onSyncError(mId, result.getErrorMessage());
					mListener = null;
				}
			}
		}
	}

	/**
	 * SyncManager callback.
	 */
	public interface SyncCallback {
		/**
		 * updated is true for a 2xx body with a new ETag, and false for 304 with an empty
		 * response. Any other code goes to onSyncError.
		 */
		public void onSyncConnectionEnd(int id, String response, String eTag, boolean updated);

		public void onSyncError(int id, String response);
	}
}
