package LR

import android.net.ConnectivityManager

/**
 * Registers a network callback for the default network.
 *
 * @param networkCallback The callback to receive network events
 */
fun ConnectivityManager.registerDefaultCallback(
    networkCallback: ConnectivityManager.NetworkCallback,
) {
    // The callback stays registered until it is unregistered through the same ConnectivityManager.
    registerDefaultNetworkCallback(networkCallback)
}
