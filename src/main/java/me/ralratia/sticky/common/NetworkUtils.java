/*
 * Reports whether the active network can reach the internet: from Android M on it checks the
 * network's capabilities for INTERNET, and below M it asks the older NetworkInfo whether it is
 * connected.
 */
package me.ralratia.sticky.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    /**
     * Whether the active network has internet.
     */
    public static boolean checkInternetConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the answer is false instead of an exception.
        if (cm == null) {
            return false;
        }
        // From M on, a network only counts when it has the INTERNET capability, not just when it
        // is there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
