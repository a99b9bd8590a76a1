package uk.co.beltavex.androidlibrary.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

/**
 * Brings up the connection MMS traffic goes over. startConnection asks ConnectivityManager for the
 * carrier's MMS network (cellular, NET_CAPABILITY_MMS) and binds the process to it, or, when told to
 * or when MMS_WIFI is 1, goes ahead on the active network. Either way the callback's handleMessage
 * then runs once on a background thread (Message.what: 1 on the MMS network, 0 on the active one).
 * restoreNetwork undoes everything.
 */
public class NetworkConnector {

    private static final String TAG = "NetworkConnector";
    private static final long REQUEST_TIMEOUT = 60000L;

    private final ConnectivityManager connectivity;
    private final WifiManager wifi;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MmsNetworkCallback networkCallback;
    private boolean wifiWasEnabled;
    private boolean wifiDisabled;

    public NetworkConnector(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Reads the current Wi-Fi state, the state restoreNetwork returns to.
     */
    public void refreshState() {
        wifiWasEnabled = wifi != null && wifi.isWifiEnabled();
    }

    /**
     * @param useMobileData false to use the active network as it is
     * @param onConnected   called once the connection is ready (or after the request timed out or
     *                      failed, so the caller's own error handling sees the transfer fail)
     */
    public void startConnection(boolean useMobileData, Handler.Callback onConnected) {
        releaseRequest();
        if (!useMobileData || SecurePreferences.getInt("MMS_WIFI", 0) == 1
                || Build.VERSION.SDK_INT < 21 || connectivity == null) {
            dispatch(onConnected, 0);
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_MMS)
                .build();
        MmsNetworkCallback callback = new MmsNetworkCallback(onConnected);
        synchronized (this) {
            networkCallback = callback;
        }
        try {
            connectivity.requestNetwork(request, callback);
        } catch (RuntimeException e) {
            // e.g. SecurityException without CHANGE_NETWORK_STATE
            Log.w(TAG, "MMS network request refused", e);
            synchronized (this) {
                networkCallback = null;
            }
            callback.fire(null);
            return;
        }
        mainHandler.postDelayed(callback, REQUEST_TIMEOUT);
    }

    /**
     * Turns Wi-Fi off, so that traffic goes over mobile data. Only older Android lets an app do this.
     */
    @SuppressWarnings("deprecation")
    public void disableWifi() {
        if (wifi != null && wifi.isWifiEnabled()) {
            wifiDisabled = wifi.setWifiEnabled(false);
        }
    }

    /**
     * Releases the MMS network, unbinds the process from it and turns Wi-Fi back on if disableWifi
     * turned it off.
     */
    @SuppressWarnings("deprecation")
    public void restoreNetwork() {
        releaseRequest();
        if (wifiDisabled && wifiWasEnabled && wifi != null) {
            wifi.setWifiEnabled(true);
        }
        wifiDisabled = false;
    }

    private void releaseRequest() {
        MmsNetworkCallback callback;
        synchronized (this) {
            callback = networkCallback;
            networkCallback = null;
        }
        if (callback == null) {
            return;
        }
        mainHandler.removeCallbacks(callback);
        try {
            connectivity.unregisterNetworkCallback(callback);
        } catch (RuntimeException e) {
            Log.w(TAG, "MMS network callback was not registered", e);
        }
        bindProcess(null);
    }

    @SuppressWarnings("deprecation")
    private void bindProcess(Network network) {
        if (Build.VERSION.SDK_INT >= 23) {
            connectivity.bindProcessToNetwork(network);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }

    /**
     * Runs the callback on a thread of its own through a Handler, so a callback that returns false
     * leaves the message to the Handler as well.
     */
    private static void dispatch(Handler.Callback onConnected, int what) {
        final HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        Handler handler = new Handler(thread.getLooper(), onConnected);
        handler.sendEmptyMessage(what);
        handler.post(new Runnable() {
            @Override
            public void run() {
                thread.quit();
            }
        });
    }

    /**
     * Waits for the MMS network; as a Runnable it is the timeout.
     */
    private final class MmsNetworkCallback extends ConnectivityManager.NetworkCallback implements Runnable {

        private final Handler.Callback onConnected;
        private boolean fired;

        MmsNetworkCallback(Handler.Callback onConnected) {
            this.onConnected = onConnected;
        }

        @Override
        public void onAvailable(Network network) {
            synchronized (NetworkConnector.this) {
                if (networkCallback != this) {
                    // released by restoreNetwork before the network came up
                    return;
                }
            }
            fire(network);
        }

        @Override
        public void run() {
            Log.w(TAG, "no MMS network after " + REQUEST_TIMEOUT + " ms, going ahead on the active network");
            releaseRequest();
            fire(null);
        }

        void fire(Network network) {
            synchronized (this) {
                if (fired) {
                    return;
                }
                fired = true;
            }
            mainHandler.removeCallbacks(this);
            if (network != null) {
                bindProcess(network);
            }
            dispatch(onConnected, network != null ? 1 : 0);
        }
    }
}
