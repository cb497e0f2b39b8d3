/*
 * Builds a cancelable dialog, styled with the app's dialog theme, whose content is the inflated
 * progress layout. It returns null when no inflater is obtained for the context.
 */
package us.elrotro.colormatch.android;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class CustomProgressDialogFactory {
	public static Dialog makeDialogCancelable(Context context){
		Dialog customDialog = null;
		LayoutInflater factory = LayoutInflater.from(context);
		
        if (factory != null) {
			View progressBar = factory.inflate(R.layout.dialog_progress, null);

			customDialog = new Dialog(context,R.style.MyDialogTheme);
			customDialog.setCancelable(true);
			customDialog.setContentView(progressBar);
        }
        return customDialog;
	}
}
