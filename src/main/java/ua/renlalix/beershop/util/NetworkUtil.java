/*
 * Reports whether the device's active network exists and is connected, logging the result under
 * the "status" tag.
 */
package ua.renlalix.beershop.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtil {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        if (nInfo != null && nInfo.isConnected()) {
            Log.v("status", "ONLINE");
            return true;
        } else {
            Log.v("status", "OFFLINE");
            return false;
        }
    }

}
