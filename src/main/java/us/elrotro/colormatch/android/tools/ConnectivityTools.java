package us.elrotro.colormatch.android.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class for use services connected to network connections
 */
public class ConnectivityTools {

	/**
	 * Method check if internet connection is available
	 * 
	 * @param context
	 *            is context of current activity from which we want to check
	 *            access to internet
	 * @return boolean true if device has access to the internet, false otherwise.
	 */
	public static boolean isOnline(Context context) {
		// init variable
		boolean result = false;
		// android connectivity manager class
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// if available connectivity service
		if (conMgr != null) {
			// wifi state
			NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// mobile internet state
			NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// if access is okay
			if ((wifi != null && wifi.isConnected())
					|| (mobile != null && mobile.isConnected())) {
				// Only Wi-Fi or mobile counts. Any other network type, or a missing connectivity
				// service, gives false.
				result = true;
			}
		}
		return result;
	}
	
}
