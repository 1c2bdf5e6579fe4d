/*
 * Binds to the Play Store in-app billing service only when first needed, and passes the bound
 * interface to callers once it is ready. Callers queue callbacks through runWhenConnected. The
 * first call without a binding creates a ServiceBinder and binds with the intent from
 * createBindIntent. On connect, every queued callback gets the interface and the queue is dropped.
 * On disconnect, all state resets so the next call binds again, and any still-queued callbacks get
 * a "service_disconnected" error.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import net.vallara.internal.service.support.ResultCallback;
import net.vallara.internal.service.support.ServiceBinder;
import net.vallara.service.error.AcbError;

import java.util.ArrayList;

final class BillingServiceConnector
{
	private final Context context;
	/**
	 * Null until onConnected runs; while it is set, runWhenConnected answers callers at once
	 * without queueing.
	 */
	private IInAppBillingService billingService;
	/**
	 * Non-null means a bind has been started, so later calls made while waiting only join the
	 * queue.
	 */
	private ServiceBinder connection;
	private ArrayList<ResultCallback<IInAppBillingService>> pendingCallbacks;
	
	BillingServiceConnector(Context context)
	{
		this.context = context;
	}
	
	Context getContext()
	{
		return context;
	}
	
	Intent createBindIntent()
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		return serviceIntent;
	}
	
	// Schedules a callback to be invoked when the in-app billing service
	// is connected and ready to process requests.
	synchronized void runWhenConnected(ResultCallback<IInAppBillingService> when)
	{
		if (when != null) {
			if (billingService != null) {
				when.onResult(billingService, null);
			}
			else {
				if (pendingCallbacks == null) {
					pendingCallbacks = new ArrayList<>();
				}
				pendingCallbacks.add(when);
				if (connection == null) { // launch service binding if not started
					connection = new ServiceBinder(context);
					connection.bind(createBindIntent(), new ServiceBinder.BinderCallback() {
						@Override
						public void onConnected(IBinder service)
						{
							billingService = IInAppBillingService.Stub.asInterface(service);
							if (pendingCallbacks != null) {
								// Loops over a copy so the loop is not disturbed if the list
								// changes while callbacks run.
								for (ResultCallback<IInAppBillingService> pending : new ArrayList<>(pendingCallbacks)) {
									pending.onResult(billingService, null);
								}
								pendingCallbacks = null;
							}
						}
						
						@Override
						public void onDisconnected()
						{
							billingService = null;
							// Clearing the binder lets the next runWhenConnected call start a
							// fresh bind.
							connection = null;
							if (pendingCallbacks != null && !pendingCallbacks.isEmpty()) {
								AcbError error = new AcbError("service_disconnected", null, null);
								for (ResultCallback<IInAppBillingService> pending : new ArrayList<>(pendingCallbacks)) {
									pending.onResult(null, error);
								}
							}
							pendingCallbacks = null;
						}
					});
				}
			}
		}
	}
}
