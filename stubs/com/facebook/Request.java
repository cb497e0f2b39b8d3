/*
 * Stand-in for the Facebook SDK (sign-in and upload service, not served here): a photo upload,
 * run by RequestAsyncTask, which answers its Callback.
 */
package com.facebook;

import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;

public class Request {

	public interface Callback {
		public void onCompleted(Response response);
	}

	final File photo;
	final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(File photo, Callback callback) {
		this.photo = photo;
		this.callback = callback;
	}

	/**
	 * The session is ignored here, unlike the SDK, which sends the upload under it.
	 */
	public static Request newUploadPhotoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
		if (!file.canRead()) {
			throw new FileNotFoundException(file.getPath());
		}
		return new Request(file, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}
}
