/*
 * Static checks for an active network connection, for a mounted external storage volume, and for
 * whether the active network is Wi-Fi.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

final class NetworkUtil {
    private NetworkUtil() {
    }

    static boolean isAvailable(Context c) {
        NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // When there is no active network the info is null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isWifiConnected(Context c) {
        // isAvailable is checked first, so the second lookup is skipped when there is no active
        // network.
        return isAvailable(c) && ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }
}
