/*
 * ServiceConnection that keeps BillingManager.service in step with the billing binding. It wraps
 * the binder on connect, at once refreshes stored purchases through queryPurchases, and clears the
 * reference on disconnect.
 */
package uk.co.beltavex.androidlibrary.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

final class BillingConnection implements ServiceConnection {

    private BillingManager manager;


    BillingConnection(BillingManager manager) {
        this.manager = manager;
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.manager.service = null;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {

        // queryPurchases below calls through this reference, so it must be set first.
        this.manager.service = IInAppBillingService.Stub.asInterface(service);

        try {
            this.manager.queryPurchases();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
