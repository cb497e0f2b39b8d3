/*
 * Reads only files[0], so further files are ignored, and execute with no file throws on the array
 * access.
 */
package us.elrotro.colormatch.android.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

/**
 * Decodes the given file to a Bitmap off the UI thread; the result is null when it cannot be
 * decoded. Callers override onPostExecute to use it.
 */
public class PhotoTask extends AsyncTask<File, Object, Bitmap> {

	@Override
	protected Bitmap doInBackground(File... files) {
		return BitmapFactory.decodeFile(files[0].getAbsolutePath());
	}
}
