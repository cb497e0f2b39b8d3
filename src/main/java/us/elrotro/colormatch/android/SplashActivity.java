/*
 * Shows a splash screen while the local database is filled with a shop list and eight colour
 * palettes, then opens the next screen. When no DatabasePrefs are stored, LoadToDBTask resets the
 * database, imports the bundled JSON assets in the background and stores an ETag per data set. If
 * the device is online, one SyncManager request per id follows, and each changed reply is parsed
 * by a ParseTask. Every outcome marks its id in finishedIds, and once all nine ids are done
 * SplashRunnable is posted. onStop cancels all pending work and closes the activity.
 */
package us.elrotro.colormatch.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.bugsense.trace.BugSenseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.model.DatabasePrefs;
import us.elrotro.colormatch.android.model.FinishedIds;
import us.elrotro.colormatch.android.sync.SyncManager;
import us.elrotro.colormatch.android.tools.ConnectivityTools;
import us.elrotro.colormatch.android.tools.HelpOverlayManager;
import us.elrotro.colormatch.android.tools.JsonParser;

public class SplashActivity extends Activity implements SyncManager.SyncCallback {
	
	/**
	 * These ids key the sync requests, the ETags kept in DatabasePrefs and the flags in
	 * finishedIds; palette ids 1 to 8 also serve as the palette number passed to
	 * JsonParser.parseColors.
	 */
	private static final int ID_SHOPS = 0;
	private static final int ID_PALETTE_1 = 1;
	private static final int ID_PALETTE_2 = 2;
	private static final int ID_PALETTE_3 = 3;
	private static final int ID_PALETTE_4 = 4;
	private static final int ID_PALETTE_5 = 5;
	private static final int ID_PALETTE_6 = 6;
	private static final int ID_PALETTE_7 = 7;
	private static final int ID_PALETTE_8 = 8;
	
	private Handler mHandler;
	private Runnable mRunnable;
	
	private ProgressBar progressBar;

	/**
	 * Delay in milliseconds before SplashRunnable runs: 10 after a sync, raised to 1000 when
	 * offline so the splash stays visible for a moment.
	 */
	private int splashTime = 10;
	
	private DatabaseManager db;
	private DatabasePrefs dbPrefs;
	private SyncManager syncManager;
	/**
	 * Kept so onStop can detach and cancel parse tasks that are still running.
	 */
	private ArrayList<ParseTask> parseTasks;
	
	/**
	 * Holds one flag per id, set on any outcome: not modified, parsed, parse canceled or sync
	 * error.
	 */
	private FinishedIds finishedIds;
	
	private LoadToDBTask loadToDBTask;
	
	private String pushMessage;
	
	/**
	 * Used only by SplashRunnable to log the elapsed time.
	 */
	private long start;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_splash);
		
		progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
		
		mHandler = new Handler();
		mRunnable = new SplashRunnable();
		syncManager = new SyncManager(this);
		parseTasks = new ArrayList<ParseTask>();
		finishedIds = new FinishedIds();
		// Each id is registered as unfinished before any request goes out, so the screen waits for
		// all nine replies.
		finishedIds.put(ID_SHOPS, false);
		finishedIds.put(ID_PALETTE_1, false);
		finishedIds.put(ID_PALETTE_2, false);
		finishedIds.put(ID_PALETTE_3, false);
		finishedIds.put(ID_PALETTE_4, false);
		finishedIds.put(ID_PALETTE_5, false);
		finishedIds.put(ID_PALETTE_6, false);
		finishedIds.put(ID_PALETTE_7, false);
		finishedIds.put(ID_PALETTE_8, false);
		
		// Kept so it can be forwarded to whichever activity opens next.
		pushMessage = this.getIntent().getStringExtra("push_message");
		
		loadData(new onLoadTaskListener() {
			
			@Override public void loadToDBFinished() {
				// Online, nine requests are sent and their replies arrive through
				// onSyncConnectionEnd or onSyncError; offline, the sync is skipped and the app
				// moves on after one second.
				if (ConnectivityTools.isOnline(SplashActivity.this)) {
					progressBar.setVisibility(View.VISIBLE);
					syncManager.getShopsList(ID_SHOPS, SplashActivity.this);
					syncManager.getPalette(ID_PALETTE_1, SplashActivity.this);
					syncManager.getPalette(ID_PALETTE_2, SplashActivity.this);
					syncManager.getPalette(ID_PALETTE_3, SplashActivity.this);
					syncManager.getPalette(ID_PALETTE_4, SplashActivity.this);
					syncManager.getPalette(ID_PALETTE_5, SplashActivity.this);
					syncManager.getPalette(ID_PALETTE_6, SplashActivity.this);
					syncManager.getPalette(ID_PALETTE_7, SplashActivity.this);
					syncManager.getPalette(ID_PALETTE_8, SplashActivity.this);
				} else {
					splashTime = 1000;
					mHandler.postDelayed(mRunnable, splashTime);
				}
			}
			
			@Override public void loadCanceled() {
			}
		});
		
		start = System.currentTimeMillis();
		
		
	}
	
	/**
	 * A missing DatabasePrefs is read as an empty database, so the asset import runs off the main
	 * thread; otherwise the listener is called at once, on this thread.
	 */
	private void loadData(final onLoadTaskListener listener) {
		db = DatabaseManager.getInstance(this);
		dbPrefs = db.getDBPrefs();
		if (dbPrefs == null) {
			db.resetDatabase();
			loadToDBTask = new LoadToDBTask(listener);
			loadToDBTask.execute();
		} else {
			listener.loadToDBFinished();
		}
	}
	
	/**
	 * Reads a whole asset as UTF-8 text, 1024 chars at a time; the stream is closed in finally
	 * even if reading throws, and the IOException then reaches the caller.
	 */
	private String openFile(String fileName) throws IOException {
		InputStream stream = null;
		Writer writer = null;
		try {
			stream = getAssets().open(fileName);
			writer = new StringWriter();

			char[] buffer = new char[1024];
			Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return writer != null ? writer.toString() : null;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Removing the posted runnable stops a later jump to the next screen after the user has
		// left.
		mHandler.removeCallbacks(mRunnable);
		if (loadToDBTask != null) {
			loadToDBTask.cancel(true);
		}
		syncManager.cancel();
		for (ParseTask task : parseTasks) {
			// The listener is dropped before cancelling so that onCancelled does not report back
			// into finishedIds.
			task.removeCallback();
			task.cancel(true);
		}
		parseTasks.clear();
		finish();
	}

	private class SplashRunnable implements Runnable {

		@Override public void run() {
			long now = System.currentTimeMillis() - start;
			Log.v("SPLASH_TIME", "time: " + now);
			Intent intent;
			// HelpOverlayManager decides whether the help screen is shown before the main screen.
			if (HelpOverlayManager.showOverlay(HelpOverlayManager.Overlay.MAIN_HELP))
				intent = new Intent(SplashActivity.this, HelpMainActivity.class);
			else
				intent = new Intent(SplashActivity.this, MainActivity.class);
			if (pushMessage != null) {
				intent.putExtra("push_message", pushMessage);
			}
			startActivity(intent);
			// Finishing keeps the splash out of the back stack.
			finish();
		}
	}
	
	public static interface onLoadTaskListener {
		public void loadToDBFinished();
		public void loadCanceled();
	}
	
	public static interface onParseJsonListener {
		public void parseFinished();
		public void parseCanceled();
	}
	
	private enum ParseType {
		SHOPS, COLORS
	}
	
	/**
	 * Imports the bundled assets on first run; the returned string carries no data.
	 */
	private class LoadToDBTask extends AsyncTask<String, Object, String> {
		
		private onLoadTaskListener mListener;

		public LoadToDBTask(onLoadTaskListener listener) {
			mListener = listener;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String shopsJson = null;
			try {
				// A missing or unreadable asset is only logged; the import goes on with the other
				// files.
				shopsJson = openFile("lista_sklepow.json");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (shopsJson != null) {
				JsonParser.parseShops(SplashActivity.this, shopsJson);
			}
			
			// i runs from 1 to 8, loading palette1.json to palette8.json and passing i as the
			// palette number, matching ID_PALETTE_1 to ID_PALETTE_8.
			for (int i = 1; i < 9; i++) {
				String colorsJson = null;
				try {
					colorsJson = openFile("palette"+i+".json");
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (colorsJson != null) {
					JsonParser.parseColors(SplashActivity.this, colorsJson, i);
				}
			}
			return "";
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mListener != null) {
				mListener.loadCanceled();
				mListener = null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// ETags matching the data bundled in the assets
			dbPrefs = new DatabasePrefs();
			dbPrefs.setETag(ID_SHOPS, "\"ffa8c5-521e7-4d7f36a94bd00\"");
			dbPrefs.setETag(ID_PALETTE_1, "\"ffa752-2afe3-4dc5839df2240\"");
			dbPrefs.setETag(ID_PALETTE_2, "\"ffa74d-3dec4-4dc5839df2240\"");
			dbPrefs.setETag(ID_PALETTE_3, "\"ffa750-2404-4dc5839df2240\"");
			dbPrefs.setETag(ID_PALETTE_4, "\"ffa74e-38c86-4dc5839df2240\"");
			dbPrefs.setETag(ID_PALETTE_5, "\"ffa74f-46f94-4dc5839df2240\"");
			dbPrefs.setETag(ID_PALETTE_6, "\"ffa753-5ff8-4dc5839df2240\"");
			dbPrefs.setETag(ID_PALETTE_7, "\"ffa754-7a8b-4dc5839df2240\"");
			dbPrefs.setETag(ID_PALETTE_8, "\"ffa755-a4d-4dc5839df2240\"");
			// With prefs stored, later launches skip the import; sync replaces each ETag only
			// after its new data is parsed.
			db.createOrUpdateDBPrefs(dbPrefs);
			// The listener is cleared after one call, so each listener fires at most once.
			if (mListener != null) {
				mListener.loadToDBFinished();
				mListener = null;
			}
		}
		
	}
	
	/**
	 * Parses one downloaded response; a true result reports parseFinished, while a false result or
	 * null JSON reports parseCanceled.
	 */
	private class ParseTask extends AsyncTask<String, Object, Boolean> {
		
		private onParseJsonListener mListener;
		private String mJsonString;
		private ParseType mType;
		private int mNr;

		public ParseTask(onParseJsonListener listener, ParseType type, String jsonString, int nr) {
			mListener = listener;
			mType = type;
			mJsonString = jsonString;
			mNr = nr;
		}
		
		public ParseTask(onParseJsonListener listener, ParseType type, String jsonString) {
			mListener = listener;
			mType = type;
			mJsonString = jsonString;
			// -1 marks the shops case, where no palette number applies.
			mNr = -1;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// With null JSON the result stays false, so onPostExecute reports parseCanceled.
			boolean result = false;
			switch (mType) {
			case SHOPS:
				if (mJsonString != null) {
					result = JsonParser.parseShops(SplashActivity.this, mJsonString);
				}
				break;
			case COLORS:
				if (mJsonString != null) {
					result = JsonParser.parseColors(SplashActivity.this, mJsonString, mNr);
				}
				break;
			}
			return result;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mListener != null) {
				mListener.parseCanceled();
				mListener = null;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (mListener != null) {
					mListener.parseFinished();
					mListener = null;
				}
			} else {
				if (mListener != null) {
					mListener.parseCanceled();
					mListener = null;
				}
			}
		}
		
		public void removeCallback() {
			if (mListener != null) {
				mListener = null;
			}
		}
		
	}

	@Override
	public void onSyncConnectionEnd(final int id, final String response, final String eTag, boolean modification) {
		// Called once per request. A modified body is parsed first, and the new ETag is saved only
		// when that parse succeeds, so a failed parse keeps the old ETag; an unmodified reply is
		// marked finished at once.
		switch (id) {
		case ID_SHOPS:
			if (modification) {
				Log.v("RESPONSE_"+id, "modified");
				ParseTask task = new ParseTask(new onParseJsonListener() {
					
					@Override public void parseFinished() {
						dbPrefs.setETag(id, eTag);
						db.createOrUpdateDBPrefs(dbPrefs);
						// The completion check is repeated here because parsing ends after
						// onSyncConnectionEnd has returned.
						finishedIds.put(id, true);
						if (finishedIds.allFinished()) {
							mHandler.postDelayed(mRunnable, splashTime);
						}
					}

					@Override public void parseCanceled() {
						finishedIds.put(id, true);
						if (finishedIds.allFinished()) {
							mHandler.postDelayed(mRunnable, splashTime);
						}
					}
				}, ParseType.SHOPS, response);
				task.execute();
				parseTasks.add(task);
				
			} else {
				Log.v("RESPONSE_"+id, "not_modified");
				finishedIds.put(id, true);
			}
			break;
		case ID_PALETTE_1:
		case ID_PALETTE_2:
		case ID_PALETTE_3:
		case ID_PALETTE_4:
		case ID_PALETTE_5:
		case ID_PALETTE_6:
		case ID_PALETTE_7:
		case ID_PALETTE_8:
			if (modification) {
				Log.v("RESPONSE_"+id, "modified");
				ParseTask task = new ParseTask(new onParseJsonListener() {
					
					@Override public void parseFinished() {
						dbPrefs.setETag(id, eTag);
						db.createOrUpdateDBPrefs(dbPrefs);
						finishedIds.put(id, true);
						if (finishedIds.allFinished()) {
							mHandler.postDelayed(mRunnable, splashTime);
						}
					}

					@Override public void parseCanceled() {
						finishedIds.put(id, true);
						if (finishedIds.allFinished()) {
							mHandler.postDelayed(mRunnable, splashTime);
						}
					}
				}, ParseType.COLORS, response, id);
				task.execute();
				parseTasks.add(task);
			} else {
				Log.v("RESPONSE_"+id, "not_modified");
				finishedIds.put(id, true);
			}
			break;
		}
		
		// Covers unmodified replies: if the last reply to arrive is unmodified and the other eight
		// ids are done, navigation is posted here. For a modified reply its id is still unfinished
		// at this point, so the post comes from the parse listener instead.
		if (finishedIds.allFinished()) {
			mHandler.postDelayed(mRunnable, splashTime);
		}
		
	}

	@Override
	public void onSyncError(int id, String response) {
		Log.v("RESPONSE_"+id, "error");
		// An error counts as finished, so one failed request cannot hold the splash screen; the
		// stored data and ETag for that id are left untouched.
		finishedIds.put(id, true);
		if (finishedIds.allFinished()) {
			mHandler.postDelayed(mRunnable, splashTime);
		}
	}

}
