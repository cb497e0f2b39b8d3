/*
 * Resolves file names against the app's private cache directory, creating that directory up front
 * so files can be written there at once.
 */
package us.elrotro.colormatch.android.tools;

import android.content.Context;

import java.io.File;

/**
 * Gives files in the app's cache folder.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
		cacheDir.mkdirs();
	}

	public File getFile(String name) {
		return new File(cacheDir, name);
	}
}
