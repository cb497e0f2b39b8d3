/*
 * Stand-in for the Facebook SDK (sign-in and upload service, not served here): runs a photo
 * upload in the background. The service is this task: it reads the photo, and the Response has no
 * error when the file decodes as a picture, or an error when it cannot be read. A cancelled task
 * answers nothing.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		Bitmap photo = BitmapFactory.decodeFile(request.photo.getPath());
		if (photo == null) {
			return new Response(new FacebookRequestError());
		}
		photo.recycle();
		return new Response(null);
	}

	@Override
	protected void onPostExecute(Response response) {
		request.callback.onCompleted(response);
	}
}
